/*
 * Singleton SWT transfer. javaToNative stores the array in the instance and puts only the bytes of
 * the type name into the native data. nativeToJava returns the stored array only when those bytes
 * read back as the same name.
 */
package hiro.yoshioka.sql.resource;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * エクスプローラーからドラッグしたDBリソース(DBResource[])を、同じプログラム内のドロップ先(図の編集など)に渡す転送型です。<br>
 * リソースはDBRootにつながったまま渡すため、ネイティブ側には型名だけを置き、リソースそのものはこの転送型が保持します。
 */
public class DBResourceTransfer extends ByteArrayTransfer {

	/**
	 * The current-time suffix gives each run its own name, so data written under another run's
	 * name does not match in nativeToJava.
	 */
	private static final String TYPE_NAME = "hiro.yoshioka.sql.resource.DBResourceTransfer" //$NON-NLS-1$
			+ System.currentTimeMillis();

	/**
	 * Static fields initialise in order, so TYPE_NAME is set before registerType uses it and
	 * before INSTANCE is created.
	 */
	private static final int TYPE_ID = registerType(TYPE_NAME);

	private static final DBResourceTransfer INSTANCE = new DBResourceTransfer();

	/** ドラッグ中のリソース */
	private DBResource[] fResources;

	private DBResourceTransfer() {
	}

	public static DBResourceTransfer getInstance() {
		return INSTANCE;
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	@Override
	protected boolean validate(Object object) {
		return object instanceof DBResource[];
	}

	@Override
	public void javaToNative(Object object, TransferData transferData) {
		// Each drag overwrites the stored array; only the latest one is kept.
		fResources = (DBResource[]) object;
		super.javaToNative(TYPE_NAME.getBytes(), transferData);
	}

	/**
	 * @return ドラッグ中のリソース。この転送型のデータでなければnull
	 */
	@Override
	public Object nativeToJava(TransferData transferData) {
		Object bytes = super.nativeToJava(transferData);
		// getBytes and new String both use the default charset, so the name round-trips within one
		// process.
		if (bytes instanceof byte[] && TYPE_NAME.equals(new String((byte[]) bytes))) {
			return fResources;
		}
		return null;
	}
}
