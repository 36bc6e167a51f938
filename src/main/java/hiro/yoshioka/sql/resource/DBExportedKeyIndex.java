/*
 * Foreign-key constraint: it registers in its root under getUName and prints as its name with
 * comment.
 */
package hiro.yoshioka.sql.resource;

/**
 * 外部キー(エクスポートされたキー)を表す制約です。名前は外部キー名です。
 */
public class DBExportedKeyIndex extends DBConstraint {
	private static final long serialVersionUID = 999965846457L;

	public DBExportedKeyIndex(DBConstraintRoot root) {
		super(root);
	}

	/**
	 * DBConstraintRootに登録するキー(大文字の外部キー名)。
	 */
	public String getResourceKey() {
		return getUName();
	}

	public String toString() {
		return getNameWithComment();
	}
}
