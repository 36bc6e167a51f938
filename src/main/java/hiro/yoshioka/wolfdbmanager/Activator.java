package hiro.yoshioka.wolfdbmanager;

import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.util.SQLHistoryManager;
import hiro.yoshioka.wolfdbmanager.resource.ImageManager;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;

import java.io.File;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.internal.util.BundleUtility;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Activatorクラス
 * 
 * The activator class controls the plug-in life cycle
 * プラグインライフサイクルを制御する
 */
public class Activator extends AbstractUIPlugin {

	protected static Log fLogger = LogFactory.getLog(Activator.class.getClass());
	SQLServerThread fSingle;

	final static File configDir = new File("w_config");

	/** プラグインのID */
	public static final String PLUGIN_ID = "WolfDBManagerID";

	/** プラグイン */
	private static Activator plugin;

	/**
	 * プラグインのIDを返す
	 * 
	 * @return プラグインのID
	 */
	public static String getPluginId() {
		return PLUGIN_ID;
	}

	/**
	 * プラグイン内のパスからURLを取得する
	 * 
	 * @param addString プラグイン内のパス
	 * @return URL
	 */
	public static URL getURL(String addString) {
		Bundle bundle = Platform.getBundle(PLUGIN_ID);
		// Returns null when the bundle is not ready; callers must handle null, which is also
		// returned, and only logged, when the path is not found in the bundle.
		if (!BundleUtility.isReady(bundle)) {
			fLogger.error("BundleUtility.is not Ready[" + bundle + "]");
			return null;
		}
		URL fullPathString = BundleUtility.find(bundle, addString);
		if (fullPathString == null) {
			fLogger.error("fullPathString is null");
		}
		return fullPathString;
	}

	/**
	 * The constructor
	 */
	public Activator() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set after super.start and cleared first in stop, so getDefault returns null outside the
		// plug-in's active lifetime.
		plugin = this;

		fLogger.trace("start... " + context);
		fSingle = SQLServerThread.getSQLServer();
		// The config directory is a relative path, so it resolves against the process working
		// directory, not the bundle location.
		fSingle.init(Activator.configDir);

		System.out.println("loader~=" + Thread.currentThread().getContextClassLoader());
		SQLHistoryManager.getInstance();
		ResourceMarker.createThema();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Stop order: history is saved before super.stop, and the server is disposed after it.
		plugin = null;

		System.out.println("loader~=" + Thread.currentThread().getContextClassLoader());

		SQLHistoryManager.getInstance().save();
		super.stop(context);
		fSingle.dispose();

		// Image disposal failures are caught so that stop still completes normally.
		try {
			ImageManager.dispose();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return プラグイン
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
