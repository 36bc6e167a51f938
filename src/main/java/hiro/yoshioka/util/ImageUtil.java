/*
 * Loads images from the plugin's icons folder through the Activator and keeps one Image per path.
 * A lookup that finds nothing falls back to the missing-image descriptor.
 */
package hiro.yoshioka.util;

import hiro.yoshioka.wolfdbmanager.Activator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * プラグインの icons フォルダにある画像(例: action/43go.gif)を読み込んで使い回します。
 */
public class ImageUtil {

	private static final Map<String, Image> fImages = new HashMap<String, Image>();

	private ImageUtil() {
	}

	/**
	 * @param path
	 *            icons フォルダからのパス。見つからない場合は「画像なし」の画像
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// The path is relative to icons/, so "action/32connect.gif" is looked up as
		// "icons/action/32connect.gif".
		ImageDescriptor d = Activator.getImageDescriptor("icons/" + path);
		return d == null ? ImageDescriptor.getMissingImageDescriptor() : d;
	}

	/**
	 * 画面スレッドから呼びます。
	 */
	public static synchronized Image getImage(String path) {
		Image image = fImages.get(path);
		// A disposed image is created again from the descriptor and stored under the same path.
		if (image == null || image.isDisposed()) {
			image = getImageDescriptor(path).createImage();
			fImages.put(path, image);
		}
		return image;
	}
}
