/*
 * Holds the localized display titles used by the inspect enums. When the class initializes,
 * Eclipse NLS loads the properties bundle named by BUNDLE_NAME and assigns each value to the
 * public static field of the same name. An enum constant that reads one of these fields triggers
 * this class's initialization first, so its title is already loaded when the constant is built.
 */
package hiro.yoshioka.selenium.inspect;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the properties files; locale variants are resolved from it.
	 */
	private static final String BUNDLE_NAME = "hiro.yoshioka.selenium.inspect.messages"; //$NON-NLS-1$

	/**
	 * Filled by NLS from the bundle key with the exact same name, so renaming a field requires
	 * renaming its key too.
	 */
	public static String BrowserAction_dialog_text;
	public static String BrowserAction_element_count;
	public static String BrowserAction_element_text;
	public static String BrowserAction_element_value;
	public static String BrowserAction_window_name;
	public static String DatabaseAction_count_query;
	public static String DatabaseAction_count_table;
	public static String DatabaseAction_select_query;
	public static String ExpectionType_contain;
	public static String ExpectionType_decrease;
	public static String ExpectionType_equals;
	public static String ExpectionType_greater_equal;
	public static String ExpectionType_greater_than;
	public static String ExpectionType_increase;
	public static String ExpectionType_IssueCreateUpdateDelete;
	public static String ExpectionType_less_equal;
	public static String ExpectionType_less_than;
	public static String ExpectionType_match;
	public static String ExpectionType_same_as_before;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private because all state is static.
	 */
	private Messages() {
	}
}
