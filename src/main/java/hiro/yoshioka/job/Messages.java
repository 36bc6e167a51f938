package hiro.yoshioka.job;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "hiro.yoshioka.job.messages"; //$NON-NLS-1$

	/**
	 * A missing bundle makes getBundle throw here, during class initialization, so getString's
	 * fallback never applies to that case.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * A missing key comes back as the key between '!', so gaps show in the UI.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
