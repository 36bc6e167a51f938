/*
 * Holds the menu and toolbar strings as static fields that NLS fills from the messages bundle when
 * the class is first loaded. NLS assigns the values by field name, so each public field name must
 * match a key in the bundle.
 */
package hiro.yoshioka.wolfdbmanager;

import org.eclipse.osgi.util.NLS;

/**
 * メニュー・ツールバーの文言(ApplicationActionBarAdvisor)
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved on the class path as
	 * hiro/yoshioka/wolfdbmanager/messages.
	 */
	private static final String BUNDLE_NAME = "hiro.yoshioka.wolfdbmanager.messages"; //$NON-NLS-1$
	public static String ApplicationActionBarAdvisor_24;
	public static String ApplicationActionBarAdvisor_33;
	public static String ApplicationActionBarAdvisor_34;
	public static String ApplicationActionBarAdvisor_36;
	public static String ApplicationActionBarAdvisor_37;
	public static String ApplicationActionBarAdvisor_38;
	public static String ApplicationActionBarAdvisor_39;
	public static String ApplicationActionBarAdvisor_Cansel;
	public static String ApplicationActionBarAdvisor_Commit;
	public static String ApplicationActionBarAdvisor_Config;
	public static String ApplicationActionBarAdvisor_Connect;
	public static String ApplicationActionBarAdvisor_Connection;
	public static String ApplicationActionBarAdvisor_Connections;
	public static String ApplicationActionBarAdvisor_DisConnect;
	public static String ApplicationActionBarAdvisor_ExcelWriter;
	public static String ApplicationActionBarAdvisor_layout;
	public static String ApplicationActionBarAdvisor_OpenANewEditor;
	public static String ApplicationActionBarAdvisor_OpenANewWizard;
	public static String ApplicationActionBarAdvisor_Rollback;
	public static String ApplicationActionBarAdvisor_SQLFormatter;
	public static String ApplicationActionBarAdvisor_sqlPerformanceMeasurement;
	public static String ApplicationActionBarAdvisor_sqlStatementEditor;
	public static String ApplicationActionBarAdvisor_Start;
	public static String ApplicationActionBarAdvisor_SwitchLayout;
	public static String ApplicationActionBarAdvisor_tableDumpInformationEditor;
	static {
		// Runs once when the class is loaded, so the fields are filled before any code can read
		// them.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private because the class only carries static fields and is never instantiated.
	 */
	private Messages() {
	}
}
