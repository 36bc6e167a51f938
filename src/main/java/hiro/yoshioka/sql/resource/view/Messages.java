/*
 * Looks up localized strings for this package from the messages bundle, which is loaded once when
 * the class initializes.
 */
package hiro.yoshioka.sql.resource.view;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "hiro.yoshioka.sql.resource.view.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key is returned wrapped in exclamation marks instead of throwing, e.g.
			// "title" becomes "!title!".
			return '!' + key + '!';
		}
	}
}
