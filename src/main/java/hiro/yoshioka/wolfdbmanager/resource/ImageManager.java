/*
 * Supplies icons and theme images, letting a file in the skin folder override a bundled icon at
 * the same relative path. Images read from files share one cache keyed by absolute path: skin
 * icons, status bar images and the editor background. dispose frees only the cached images; images
 * obtained from ImageUtil are not tracked here.
 */
package hiro.yoshioka.wolfdbmanager.resource;

import hiro.yoshioka.preferences.PreferenceUtil;
import hiro.yoshioka.util.ImageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 画像の管理。<br>
 * アイコンはプラグインの icons フォルダから、テーマ画像(ステータスバー・エディタ背景)は作業ディレクトリの thema
 * フォルダから読み込む。作った画像は dispose でまとめて破棄する。
 */
public class ImageManager {

	protected static Log fLogger = LogFactory.getLog(ImageManager.class);

	/** スキン(上書き用アイコン)のフォルダ。icons と同じ構成で置いたファイルが優先される */
	public static final File ICON_File = new File(ResourceMarker.THEMA_DIR, "icons");

	/** SQLエディタの背景画像 */
	static final File SQL_EDITOR_IMAGE = new File(ResourceMarker.THEMA_DIR, "sqleditor.gif");

	/** ウィンドウのアイコン(小・大) */
	static final String[] SHELL_ICONS = { "view/00wolf16.gif", "view/00wolf32.gif" };

	/**
	 * Cache from absolute file path to image, guarded by the class lock through the synchronized
	 * methods getFileImage and dispose.
	 */
	private static final Map<String, Image> fImages = new HashMap<String, Image>();

	private ImageManager() {
	}

	/**
	 * @param path
	 *            icons フォルダからのパス(例: action/43go.gif)
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		File skin = new File(ICON_File, path);
		// The skin wins only when a regular file exists at the same relative path; otherwise the
		// bundled descriptor is used.
		if (skin.isFile()) {
			return ImageDescriptor.createFromFile(null, skin.getAbsolutePath());
		}
		return ImageUtil.getImageDescriptor(path);
	}

	/**
	 * 使い回す画像(破棄しないこと)。スキンに同じパスのファイルがあればそれを使う
	 *
	 * @param path
	 *            icons フォルダからのパス(例: action/43go.gif)
	 */
	public static Image getImage(String path) {
		File skin = new File(ICON_File, path);
		// Skin images come from the cache and are freed by dispose; bundled ones come from
		// ImageUtil and are not.
		return skin.isFile() ? getFileImage(skin) : ImageUtil.getImage(path);
	}

	/**
	 * 設定(STATUS_IMAGE)で選ばれているステータスバーの画像。選ばれていない・無い場合は null(画像なし)
	 */
	public static Image getStatusImage() {
		return getStatusImage(PreferenceUtil.getString("STATUS_IMAGE"));
	}

	/**
	 * @param name
	 *            thema/images 内のファイル名
	 * @return 画像。ファイルが無い場合は null
	 */
	public static Image getStatusImage(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		return getFileImage(new File(ResourceMarker.getThemaImageFolder(), name));
	}

	/**
	 * @return thema/sqleditor.gif があればその画像、無ければ null(背景なし)
	 */
	public static Image getSQLEditorImage() {
		return getFileImage(SQL_EDITOR_IMAGE);
	}

	/**
	 * ウィンドウのアイコンを設定する
	 */
	public static void setShellImages(Shell shell) {
		Image[] images = new Image[SHELL_ICONS.length];
		for (int i = 0; i < images.length; i++) {
			// Shell icons are always taken from ImageUtil, so skin files do not replace them.
			images[i] = ImageUtil.getImage(SHELL_ICONS[i]);
		}
		shell.setImages(images);
	}

	private static synchronized Image getFileImage(File file) {
		if (!file.isFile()) {
			return null;
		}
		String key = file.getAbsolutePath();
		Image image = fImages.get(key);
		// A cached image that was disposed elsewhere is loaded again instead of being returned.
		if (image == null || image.isDisposed()) {
			try {
				// Display.getCurrent() is non-null only on a UI thread, so file images must be
				// requested from there.
				image = new Image(Display.getCurrent(), key);
			} catch (RuntimeException e) {
				fLogger.warn(key, e);
				// A file that cannot be read as an image is logged and not cached, so a later call
				// tries again.
				return null;
			}
			fImages.put(key, image);
		}
		return image;
	}

	/**
	 * 作った画像をすべて破棄する
	 */
	public static synchronized void dispose() {
		for (Image image : fImages.values()) {
			if (!image.isDisposed()) {
				image.dispose();
			}
		}
		// Clearing the map lets later calls load fresh images after dispose.
		fImages.clear();
	}
}
