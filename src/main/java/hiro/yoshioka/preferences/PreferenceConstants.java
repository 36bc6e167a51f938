/*
 * Holds only static String constants and three String arrays, with no methods, so all behavior
 * lives in the code that reads these values. Most constants hold a string equal to their own name,
 * but a few differ, so the string value, not the identifier, is what any comparison matches. The
 * two console arrays reference seven of the constants above them in a fixed order and pair
 * foreground and background keys by position. Every string value here is distinct, so no two
 * constants in the class stand for the same key.
 */
package hiro.yoshioka.preferences;

/**
 * Declares no constructor, so Java supplies a public no-argument one; no instance is needed
 * because every member is static.
 */
public class PreferenceConstants {

	//エディター位置・サイズ取得用キー
	public static final String WINDOW_WIDTH = "WINDOW_WIDTH";//Window Width
	public static final String WINDOW_HEIGHT = "WINDOW_HEIGHT";//Window Height
	//選択ダイアログ位置・サイズ取得用キー
	public static final String SELECT_DIALOG_WINDOW_WIDTH = "SELECT_DIALOG_WINDOW_WIDTH";//Window Width
	public static final String SELECT_DIALOG_WINDOW_HEIGHT = "SELECT_DIALOG_WINDOW_HEIGHT";//Window Height

	public static final String FIRST_SETTING_OF_EXCEL = "FIRST_SETTING_OF_EXCEL";

	/**
	 * These four hold mixed-case or lower-case values such as "GetSchemaPattern" and "autoRead",
	 * unlike the upper-case values around them; Java string comparison is case-sensitive, so the
	 * exact casing is part of the key.
	 */
	public static final String GET_SCHEMA_PATTERN = "GetSchemaPattern";
	public static final String GET_TABLE_PATTERN = "GetTablePattern";
	public static final String GET_PROCUDURE_PATTERN = "GetProcedurePattern";
	public static final String AUTO_READ_DEFINITION = "autoRead";

	public static final String SERIALIZED_FILE = "serialized_file";
	public static final String HTML_SAMPLING_NUM = "HTML_SAMPLING_NUM";
	public static final String HTML_DO_SPAN = "HTML_DO_SPAN";
	public static final String HTML_CSS_NAME = "HTML_CSS_NAME";
	public static final String HTML_LOWEST_NUMBER_LETTERS = "HTML_LOWEST_NUMBER_LETTERS";
	public static final String EXCEL_FONT_NAME = "EXCEL_FONT_NAME";
	public static final String EXCEL_DO_SIMASIMA = "EXCEL_DO_SIMASIMA";
	public static final String EXCEL_SIMA_COLOR = "EXCEL_SIMA_COLOR";
	public static final String EXCEL_ADD_COLOR = "EXCEL_ADD_COLOR";
	public static final String EXCEL_UPD_COLOR = "EXCEL_UPD_COLOR";
	public static final String EXCEL_ADD_BORDER = "EXCEL_ADD_BORDER";
	public static final String EXCEL_UPD_BORDER = "EXCEL_UPD_BORDER";
	public static final String EXCEL_DO_COLBREAK = "EXCEL_DO_COLBREAK";
	public static final String EXCEL_COLBREAK_NUM = "EXCEL_COLBREAK_NUM";
	public static final String EXCEL_COL_WIDTH = "EXCEL_COL_WIDTH";
	public static final String EXCEL_ADD_PATTERN = "EXCEL_ADD_PATTERN";
	public static final String EXCEL_UPD_PATTERN = "EXCEL_UPD_PATTERN";
	public static final String EXCEL_DO_SHEETBREAK = "EXCEL_DO_SHEETBREAK";
	public static final String EXCEL_DEL_BORDER = "EXCEL_DEL_BORDER";
	public static final String EXCEL_DEL_COLOR = "EXCEL_DEL_COLOR";
	public static final String EXCEL_DEL_PATTERN = "EXCEL_DEL_PATTERN";
	/**
	 * The value is "WRITE_ROW", not the constant's name, so searching stored text for the
	 * identifier will not find it.
	 */
	public static final String EXCEL_DO_WRITEROW = "WRITE_ROW";


	/**
	 * These keys use short lower-case values such as "url" and "password" rather than their
	 * constant names.
	 */
	public static final String JDBC_URL = "url";
	public static final String USER = "user";
	public static final String PASS = "password";
	public static final String INTERNAL_LOGON = "internal_logon";
	public static final String BOOLEAN_DBMS_OUTPUT = "DBMS_OUTPUT";
	public static final String USING_EDITOR_SCHEMA = "UsingEditorSchema";


	/**
	 * Unlike most members, PREF_KEY and TEXT_KEY are not final, so they are not compile-time
	 * constants: each reader sees the value current at run time instead of one inlined when it was
	 * compiled.
	 */
	public static String PREF_KEY = "SQL_EDITOR_";
	/**
	 * Six entries in a fixed order, from index 0 "keyword" to index 5 "Punctuation". The last one
	 * starts with a capital letter and the others do not, and that casing is part of the value.
	 */
	public static String[] TEXT_KEY = {
		"keyword",
		"string",
		"number",
		"other",
		"comment",
		"Punctuation",
	};

	//接続情報
	public static final String CONNECTION_INDEX = "CONNECTION_INDEX";
	public static final String CONNECTION_INFO = "CONNECTION_INFO";

	//左寄せのフラグ
	public static final String BOOLEAN_ALIGHN_LEFT = "BOOLEAN_ALIGHN_LEFT";
	public static final String INDENT_NUM = "INDENT_NUM";
	public static final String COLUMN_NUM = "COLUMN_NUM";
	public static final String COLUMN_MODE = "COLUMN_MODE";
	public static final String BOOLEAN_INDENT_BY_TAB = "BOOLEAN_INDENT_BY_TAB";
	public static final String BOOLEAN_LEAVE_COLUMN_COMMENT = "BOOLEAN_LEAVE_COLUMN_COMMENT";

	public static final String BOOLEAN_DECODE_CARE = "BOOLEAN_DECODE_CARE";
	public static final String BOOLEAN_CONTINUING_BLANK_2_BLANK = "BOOLEAN_CONTINUING_BLANK_2_BLANK";

	//リソース文字列のフラグ
	public static final String BOOLEAN_RESOURCE_CAPTION_WITH_INDEX = "BOOLEAN_RESOURCE_CAPTION_WITH_INDEX";
	public static final String BOOLEAN_RESOURCE_CAPTION_WITH_EXPORTEDKEY = "BOOLEAN_RESOURCE_CAPTION_WITH_EXPORTEDKEY";
	public static final String BOOLEAN_RESOURCE_CAPTION_WITH_COMMENT = "BOOLEAN_RESOURCE_CAPTION_WITH_COMMENT";

	//JDBC接続時に利用するドライバファイル
	public static final String JDBC_DRIVER_FILE_PATHS = "JDBC_DRIVER_FILE_PATHS";
	//JDBC接続時に利用するドライバクラス
	public static final String JDBC_DRIVER_CLASS = "JDBC_DRIVER_CLASS";

	public static final String RHINO_EXTERNAL_JARS = "RHINO_EXTERNAL_JARS";

	/**
	 * Both values contain a space and spell "pallet" unlike the constant names, so they must be
	 * used exactly as written.
	 */
	public static final String PALETTE_SIZE = "pallet size";
	public static final String PALETTE_STATE = "pallet state";

	public static final String LAST_READ_DB_DEF = "last_read_database_definition";

	//SQL関連
	public static final String SQL_TIMEOUT_NUM = "SQL_TIMEOUT_NUM";
	public static final String SQL_MAXROW_NUM = "SQL_MAXROW_NUM";

	//補完関連
	public static final String BOOLEAN_CONTENT_ASSIST_ACTIVATION = "BOOLEAN_CONTENT_ASSIST_ACTIVATION";
	public static final String BOOLEAN_CONTENT_ASSIST_AUTO_ACTIVATION = "BOOLEAN_CONTENT_ASSIST_AUTO_ACTIVATION";

	//シナリオファイル
	public static final String LAST_SCENARIO_FILE = "LAST_SCENARIO_FILE";

	//ビューワー
	public static final String BOOLEAN_VIEWER_SWING = "BOOLEAN_VIEWER_SWING";
	public static final String BOOLEAN_DEFAULT_COLUMN_ADJUST_COLUMN = "BOOLEAN_DEFAULT_COLUMN_ADJUST_COLUMN";
	public static final String FORMAT_DATE = "FORMAT_DATE";
	public static final String FORMAT_TIMESTAMP = "FORMAT_TIMESTAMP";
	public static final String SQL_BLOB_BOOLEAN = "SQL_BLOB_BOOLEAN";

	public static final String STATUS_IMAGE = "STATUS_IMAGE";
	public static final String STATUS_FORE_COLOR = "STATUS_FORE_COLOR";

	/**
	 * The value is "HSQL_PORT", while the constant is named HQL_PORT.
	 */
	public static final String HQL_PORT = "HSQL_PORT";

	//コンソール関連
	public static final String VIEW_SIMA_COLOR = "VIEW_SIMA_COLOR";
	public static final String VIEW_NULL_COLOR = "VIEW_NULL_COLOR";
	public static final String VIEW_CONSOLE_LEVEL_SEVER_FG_COLOR = "VIEW_CONSOLE_LEVEL_SEVER_FG_COLOR";
	public static final String VIEW_CONSOLE_LEVEL_SEVER_BG_COLOR = "VIEW_CONSOLE_LEVEL_SEVER_BG_COLOR";
	public static final String VIEW_CONSOLE_LEVEL_WARNING_FG_COLOR = "VIEW_CONSOLE_LEVEL_WARNING_FG_COLOR";
	public static final String VIEW_CONSOLE_LEVEL_WARNING_BG_COLOR = "VIEW_CONSOLE_LEVEL_WARNING_BG_COLOR";
	public static final String VIEW_CONSOLE_LEVEL_INFO_FG_COLOR = "VIEW_CONSOLE_LEVEL_INFO_FG_COLOR";
	public static final String VIEW_CONSOLE_LEVEL_INFO_BG_COLOR = "VIEW_CONSOLE_LEVEL_INFO_BG_COLOR";
	public static final String VIEW_CONSOLE_LEVEL_CONFIG_FG_COLOR = "VIEW_CONSOLE_LEVEL_CONFIG_FG_COLOR";
	public static final String VIEW_CONSOLE_LEVEL_CONFIG_BG_COLOR = "VIEW_CONSOLE_LEVEL_CONFIG_BG_COLOR";
	public static final String VIEW_CONSOLE_LEVEL_FINE_FG_COLOR = "VIEW_CONSOLE_LEVEL_FINE_FG_COLOR";
	public static final String VIEW_CONSOLE_LEVEL_FINE_BG_COLOR = "VIEW_CONSOLE_LEVEL_FINE_BG_COLOR";
	public static final String VIEW_CONSOLE_LEVEL_FINER_FG_COLOR = "VIEW_CONSOLE_LEVEL_FINER_FG_COLOR";
	public static final String VIEW_CONSOLE_LEVEL_FINER_BG_COLOR = "VIEW_CONSOLE_LEVEL_FINER_BG_COLOR";
	public static final String VIEW_CONSOLE_LEVEL_FINEST_FG_COLOR = "VIEW_CONSOLE_LEVEL_FINEST_FG_COLOR";
	public static final String VIEW_CONSOLE_LEVEL_FINEST_BG_COLOR = "VIEW_CONSOLE_LEVEL_FINEST_BG_COLOR";
	/**
	 * Seven entries ordered from the SEVER level to FINEST, so index 0 is the SEVER key and index
	 * 6 the FINEST key. The final modifier fixes only the array reference, and its elements can
	 * still be reassigned.
	 */
	public static final String[] VIEW_CONSOLE_LEVEL_FG_ARRAY = {
		PreferenceConstants.VIEW_CONSOLE_LEVEL_SEVER_FG_COLOR,
		PreferenceConstants.VIEW_CONSOLE_LEVEL_WARNING_FG_COLOR,
		PreferenceConstants.VIEW_CONSOLE_LEVEL_INFO_FG_COLOR,
		PreferenceConstants.VIEW_CONSOLE_LEVEL_CONFIG_FG_COLOR,
		PreferenceConstants.VIEW_CONSOLE_LEVEL_FINE_FG_COLOR,
		PreferenceConstants.VIEW_CONSOLE_LEVEL_FINER_FG_COLOR,
		PreferenceConstants.VIEW_CONSOLE_LEVEL_FINEST_FG_COLOR
	};
	/**
	 * Same order and length as the foreground array, so position i here is the background key that
	 * pairs with foreground key i. For example, index 2 holds the INFO background key, matching
	 * the INFO foreground key at index 2 there. Adding a level means inserting it at the same
	 * position in both arrays.
	 */
	public static final String[] VIEW_CONSOLE_LEVEL_BG_ARRAY = {
		PreferenceConstants.VIEW_CONSOLE_LEVEL_SEVER_BG_COLOR,
		PreferenceConstants.VIEW_CONSOLE_LEVEL_WARNING_BG_COLOR,
		PreferenceConstants.VIEW_CONSOLE_LEVEL_INFO_BG_COLOR,
		PreferenceConstants.VIEW_CONSOLE_LEVEL_CONFIG_BG_COLOR,
		PreferenceConstants.VIEW_CONSOLE_LEVEL_FINE_BG_COLOR,
		PreferenceConstants.VIEW_CONSOLE_LEVEL_FINER_BG_COLOR,
		PreferenceConstants.VIEW_CONSOLE_LEVEL_FINEST_BG_COLOR
	};

}
