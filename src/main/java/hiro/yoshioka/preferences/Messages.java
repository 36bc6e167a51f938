/*
 * Holds the texts of the preference pages and dialogs as public static String fields that
 * Eclipse's NLS fills once, when the class initialises. The static block passes BUNDLE_NAME and
 * this class to NLS.initializeMessages, which sets each field from the bundle entry whose key is
 * the field's exact name. A field renamed here therefore needs its key renamed in the properties
 * file, and names such as DataGenerateDialog_CANSEL must match letter for letter. Callers read the
 * fields directly, e.g. Messages.ConsolePreferencePage_Title.
 */
package hiro.yoshioka.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the preference pages and dialogs of this package. Each field is filled from the bundle
 * key with the same name.
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties file on the class path; NLS also looks for locale-specific
	 * variants of it, such as one ending in _ja, for the default locale.
	 */
	private static final String BUNDLE_NAME = "hiro.yoshioka.preferences.messages"; //$NON-NLS-1$
	/**
	 * The fields are public, static and not final, because NLS assigns them by reflection and a
	 * final field could not be filled.
	 */
	public static String CompareDialog_CheckKey;
	public static String CompareDialog_CompareFrom;
	public static String CompareDialog_ComprareTo;
	public static String ConsolePreferencePage_Bg;
	public static String ConsolePreferencePage_Fg;
	public static String ConsolePreferencePage_FgBg;
	public static String ConsolePreferencePage_Level;
	public static String ConsolePreferencePage_RestartMessage;
	public static String ConsolePreferencePage_Style;
	public static String ConsolePreferencePage_Title;
	/**
	 * Fields are read like any static String. The first access to the class runs the static block,
	 * so a field already holds its bundle text when it is read.
	 */
	public static String DataGenerateDialog_BtnSAVE;
	public static String DataGenerateDialog_Btn_GenerateInsertStatement;
	public static String DataGenerateDialog_CANSEL;
	public static String DataGenerateDialog_ChangeGenerateType;
	public static String DataGenerateDialog_GENERATE_RECOREDS;
	public static String DataGenerateDialog_GenerateRecordsCounter;
	public static String DataGenerateDialog_LbGenerateMode;
	public static String DataGenerateDialog_LbGenerator;
	public static String DataGenerateDialog_MessageOfDoubleClick;
	public static String DataGenerateDialog_NumOfGroupCount;
	public static String DataGenerateDialog_NumOfTotalCount;
	public static String DataGenerateDialog_TH_Column;
	public static String DataGenerateDialog_TH_ExtFormat;
	public static String DataGenerateDialog_TH_Format;
	public static String DataGenerateDialog_TH_GenerateType;
	public static String DataGenerateDialog_TH_Size;
	/**
	 * A name may end in words or in numbers; either way the whole name, e.g.
	 * EXCELPreferencePage_15, is the key that is looked up.
	 */
	public static String EXCELPreferencePage_15;
	public static String EXCELPreferencePage_ADD_DELETE;
	public static String EXCELPreferencePage_Backgroundcolorissettoevery1line;
	public static String EXCELPreferencePage_CHECK;
	public static String EXCELPreferencePage_ColorPatternSample;
	public static String EXCELPreferencePage_EXCELWriterPreference;
	public static String EXCELPreferencePage_General;
	public static String EXCELPreferencePage_LineWidth;
	public static String EXCELPreferencePage_OneSheetOneTable;
	public static String EXCELPreferencePage_UPDATE;
	public static String EXCELPreferencePage_WriteROWColumn;
	public static String FormatPreferencePage_0;
	public static String FormatPreferencePage_1;
	public static String FormatPreferencePage_39;
	public static String FormatPreferencePage_41;
	public static String FormatPreferencePage_44;
	public static String FormatPreferencePage_46;
	public static String FormatPreferencePage_48;
	public static String FormatPreferencePage_51;
	public static String FormatPreferencePage_52;
	public static String FormatPreferencePage_53;
	public static String FormatPreferencePage_54;
	public static String GenerateType_Random;
	public static String GenerateType_SelectedRows;
	public static String GenerateType_Sequence;
	public static String GenerateType_XXX;
	public static String ReadExcelDefinitionDialog_ALL_TABLE_ONE_SHEET;
	public static String ReadExcelDefinitionDialog_CREATE_COMMENT;
	public static String ReadExcelDefinitionDialog_CREATE_TABLE;
	public static String ReadExcelDefinitionDialog_DataType;
	public static String ReadExcelDefinitionDialog_Definition_Document;
	public static String ReadExcelDefinitionDialog_Document_Condition;
	public static String ReadExcelDefinitionDialog_Import_DBResource_Definition_From_Excel_Document;
	public static String ReadExcelDefinitionDialog_LogicalColumnName;
	public static String ReadExcelDefinitionDialog_LogicalTableName;
	public static String ReadExcelDefinitionDialog_ONE_TABLE_ONE_SHEET;
	public static String ReadExcelDefinitionDialog_PhysicalColumnName;
	public static String ReadExcelDefinitionDialog_PhysicalTableName;
	public static String ReadExcelDefinitionDialog_Preview;
	public static String ReadExcelDefinitionDialog_SelectExcel;
	public static String ReadExcelDefinitionDialog_Start_Continuous_RowNum;
	public static String SQLEditorPreferencePage_0;
	public static String SQLEditorPreferencePage_1;
	public static String SQLEditorPreferencePage_2;
	public static String SQLEditorPreferencePage_3;
	public static String SQLEditorPreferencePage_5;
	public static String SQLEditorPreferencePage_6;
	public static String SQLEditorPreferencePage_8;
	public static String ViewPreferencePage_AdjustColumn;
	public static String ViewPreferencePage_AdjustColumnBtn;
	public static String ViewPreferencePage_AdjustDatum;
	public static String ViewPreferencePage_DATE_FORMAT;
	public static String ViewPreferencePage_DF_LBL;
	public static String ViewPreferencePage_PURE_COMPOSITE;
	public static String ViewPreferencePage_ROOT_TITLE;
	public static String ViewPreferencePage_RSV;
	public static String ViewPreferencePage_RSV_DESC;
	public static String ViewPreferencePage_STATUSBAR;
	public static String ViewPreferencePage_Swing;
	public static String ViewPreferencePage_SwingDesc;
	public static String ViewPreferencePage_SwingJ;
	public static String ViewPreferencePage_THEMA;
	public static String ViewPreferencePage_TIMESTAMP;
	public static String ViewPreferencePage_des1;
	public static String ViewPreferencePage_doCheck;
	static {
		// This block runs after every field declaration above, so an initializer later added to a
		// field is overwritten by the bundle text whenever the bundle has that key.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps other classes from creating instances.
	 */
	private Messages() {
	}
}
