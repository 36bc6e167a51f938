/*
 * Holds the YAML test wizard's localized strings as public static fields. NLS fills them from this
 * package's messages bundle when the class is first loaded. The name of each field is the key in
 * the properties file, so a new key needs a field with the same name here, and renaming a field
 * changes which key it reads.
 */
package hiro.yoshioka.sql.yaml;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * The bundle is found like a class path, as messages*.properties under hiro/yoshioka/sql/yaml.
	 */
	private static final String BUNDLE_NAME = "hiro.yoshioka.sql.yaml.messages"; //$NON-NLS-1$

	public static String YamlTestWizard_24;
	public static String YamlTestWizard_25;
	public static String YamlTestWizard_Basic;
	public static String YamlTestWizard_CaseSetting;
	public static String YamlTestWizard_ConditionSetting;
	public static String YamlTestWizard_ConnectionDef;
	public static String YamlTestWizard_ExecuteTiming;
	public static String YamlTestWizard_InputProjectTitle_message;
	public static String YamlTestWizard_InputTestCaseTitle_message;
	public static String YamlTestWizard_Inputsqlstatement_message;
	public static String YamlTestWizard_PleaseChooseATestPattern;
	public static String YamlTestWizard_PleaseInputProjectTitle;
	public static String YamlTestWizard_PleaseInputTestCaseTitle;
	public static String YamlTestWizard_PleaseSelectComparisionOperator;
	public static String YamlTestWizard_PleaseSelectConnectionDef;
	public static String YamlTestWizard_ProjectSetting;
	public static String YamlTestWizard_SQLStatement;
	public static String YamlTestWizard_TestCaseSetting;
	public static String YamlTestWizard_Title;
	public static String YamlTestWizard_Type;
	public static String YamlTestWizard_totalTimeLimit;
	public static String YamlTestWizard_use_con_disp;

	static {
		// Runs once when the class loads and sets each field to the value of its same-named key.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
