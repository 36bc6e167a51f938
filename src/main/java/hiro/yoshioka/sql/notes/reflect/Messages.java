/*
 * Looks up localized strings from a resource bundle that is loaded once when the class is first
 * used.
 */
package hiro.yoshioka.sql.notes.reflect;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "hiro.yoshioka.sql.notes.reflect.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(final String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (final MissingResourceException e) {
            // A missing key comes back wrapped in exclamation marks, so "title" yields "!title!"
            // instead of throwing.
            return '!' + key + '!';
        }
    }
}
