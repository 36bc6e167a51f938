/*
 * Registers the plugin's default preference values, which apply whenever the user has not stored a
 * value of their own. When the defaults are needed, the Eclipse runtime calls
 * initializeDefaultPreferences, which fetches the plugin's store and calls setDefault for each
 * key. One default depends on the running OS. Another is built from the connection item that
 * DataBaseFactory creates. Keys are plain string literals, so code that reads them must use
 * exactly the same spelling.
 */
package hiro.yoshioka.preferences;

import hiro.yoshioka.sql.DataBaseFactory;
import hiro.yoshioka.wolfdbmanager.Activator;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;

/**
 * Subclass of AbstractPreferenceInitializer, so the runtime creates it and calls
 * initializeDefaultPreferences rather than application code doing so.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {
	
	// クラスのロガー
	protected static Log fLogger = LogFactory
			.getLog(PreferenceInitializer.class.getClass());
	
	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		fLogger.trace("start");
		// Activator.getDefault() must already return the started plugin instance, or this line
		// fails before any default is set.
		final IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setDefault("WINDOW_HEIGHT", 600);
		store.setDefault("WINDOW_WIDTH", 970);
		store.setDefault("SELECT_DIALOG_WINDOW_WIDTH", 710);
		store.setDefault("SELECT_DIALOG_WINDOW_HEIGHT", 630);
		store.setDefault("HSQL_PORT", 9003);
		store.setDefault("HTML_SAMPLING_NUM", 50);
		store.setDefault("HTML_DO_SPAN", true);
		store.setDefault("HTML_CSS_NAME", "BluInBlock.css");
		store.setDefault("HTML_LOWEST_NUMBER_LETTERS", 10);
		
		store.setDefault("FIRST_SETTING_OF_EXCEL", true);
		// The Excel font choice below keys off this OS name.
		final String osname = System.getProperty("os.name");
		FontData fd = null;
		
		// Excel 出力用の既定フォントは OS ごとに切り替える
		if(osname.toLowerCase().indexOf("windows")>=0){
			fd = new FontData("ＭＳ Ｐゴシック", 9, SWT.NORMAL);			
		}else{
			fd = new FontData("Osaka", 9, SWT.NORMAL);
		}
		// Stored as FontData's string form rather than as the object, because the store holds only
		// primitives and strings; new FontData(String) can parse this form back into a font.
		store.setDefault("EXCEL_FONT_NAME", fd.toString());
		
		store.setDefault("EXCEL_DO_SIMASIMA", true);
		store.setDefault("EXCEL_SIMA_COLOR", 31);
		store.setDefault("EXCEL_DO_SHEETBREAK", false);
		store.setDefault("EXCEL_ADD_COLOR", 15);
		store.setDefault("EXCEL_ADD_BORDER", 12);
		store.setDefault("EXCEL_ADD_PATTERN", 15);
		
		store.setDefault("EXCEL_UPD_COLOR", 47);
		store.setDefault("EXCEL_UPD_PATTERN", 16);
		store.setDefault("EXCEL_UPD_BORDER", 6);
		
		store.setDefault("EXCEL_DEL_COLOR", 22);
		store.setDefault("EXCEL_DEL_PATTERN", 11);
		store.setDefault("EXCEL_DEL_BORDER", 9);
		
		store.setDefault("EXCEL_DO_COLBREAK", true);
		store.setDefault("EXCEL_COLBREAK_NUM", 12);
		store.setDefault("EXCEL_COL_WIDTH", 12);
		
		store.setDefault("WRITE_ROW", true);
		
		store.setDefault("RHINO_EXTERNAL_JARS", "");

		store.setDefault("LAST_SCENARIO_FILE", "");
		
		store.setDefault("SQL_TIMEOUT_NUM", 0);
		store.setDefault("SQL_MAXROW_NUM", 1000);
		store.setDefault("SQL_BLOB_BOOLEAN", true);
		
		// In JDBC metadata name patterns "%" matches any sequence of characters, so these defaults
		// place no restriction on schema, table or procedure names.
		store.setDefault("GetSchemaPattern", "%");
		store.setDefault("GetTablePattern", "%");
		store.setDefault("GetProcedurePattern", "%");

		store.setDefault("autoRead", false);
		
		store.setDefault("serialized_file", "data.seri");
		
		store.setDefault("JDBC_DRIVER_FILE_PATHS", "");
		
		// Keeps the default connection entry in its toString() form, so it is only as complete as
		// that method makes it.
		store.setDefault("CONNECTION_INFO", DataBaseFactory.createHSQLInistialItem().toString());
		store.setDefault("CONNECTION_INDEX", 0);
		store.setDefault("JDBC_DRIVER_CLASS", "");
		
		store.setDefault("url", "");
		store.setDefault("user", "");
		store.setDefault("password", "");
		
		store.setDefault("DBMS_OUTPUT", true);
		
		store.setDefault("BOOLEAN_RESOURCE_CAPTION_WITH_COMMENT", false);
		store.setDefault("BOOLEAN_RESOURCE_CAPTION_WITH_INDEX", false);
		store.setDefault("BOOLEAN_RESOURCE_CAPTION_WITH_EXPORTEDKEY", true);
		store.setDefault("BOOLEAN_ALIGHN_LEFT", true);
		store.setDefault("BOOLEAN_INDENT_BY_TAB", false);
		store.setDefault("BOOLEAN_DECODE_CARE", false);
		store.setDefault("BOOLEAN_CONTINUING_BLANK_2_BLANK", false);
		store.setDefault("BOOLEAN_DEFAULT_COLUMN_ADJUST_COLUMN", false);
		store.setDefault("BOOLEAN_LEAVE_COLUMN_COMMENT", false);
		
		store.setDefault("INDENT_NUM", 2);
		store.setDefault("COLUMN_NUM", 2);
		store.setDefault("COLUMN_MODE", 1);
		
		store.setDefault("pallet size", 85);
		store.setDefault("pallet state", 1);
		
		store.setDefault("BOOLEAN_CONTENT_ASSIST_AUTO_ACTIVATION", false);
		store.setDefault("BOOLEAN_CONTENT_ASSIST_ACTIVATION", true);
		store.setDefault("BOOLEAN_VIEWER_SWING", false);
		
		// These are java.util.Formatter patterns: "%tF" prints year-month-day, and "%<tT" reuses
		// the same argument to append hour:minute:second.
		store.setDefault("FORMAT_DATE", "%tF");
		store.setDefault("FORMAT_TIMESTAMP", "%tF %<tT");
		
		store.setDefault("STATUS_IMAGE", ResourceMarker.imageFiles[5]);
		store.setDefault("STATUS_FORE_COLOR", "None");
		
		 // View colors are stored as comma-separated "red,green,blue" strings, for example
		 // "198,255,198", not as color objects.
		 store.setDefault("VIEW_NULL_COLOR", "198,255,198");
		 store.setDefault("VIEW_SIMA_COLOR", "204,204,255");
		  
		  // Each console level has its own foreground and background pair, so changing a level's
		  // scheme means editing both keys for that level.
		  store.setDefault("VIEW_CONSOLE_LEVEL_SEVER_FG_COLOR", "255,0,0");
		  store.setDefault("VIEW_CONSOLE_LEVEL_SEVER_BG_COLOR", "0,0,0");
		  store.setDefault("VIEW_CONSOLE_LEVEL_WARNING_FG_COLOR", "255,255,0");
		  store.setDefault("VIEW_CONSOLE_LEVEL_WARNING_BG_COLOR", "51,51,51");
		  store.setDefault("VIEW_CONSOLE_LEVEL_INFO_FG_COLOR", "0,0,0");
		  store.setDefault("VIEW_CONSOLE_LEVEL_INFO_BG_COLOR", "253,221,202");
		  store.setDefault("VIEW_CONSOLE_LEVEL_CONFIG_FG_COLOR", "0,0,0");
		  store.setDefault("VIEW_CONSOLE_LEVEL_CONFIG_BG_COLOR", "227,245,251");
		  store.setDefault("VIEW_CONSOLE_LEVEL_FINE_FG_COLOR", "0,0,0");
		  store.setDefault("VIEW_CONSOLE_LEVEL_FINE_BG_COLOR", "225,255,225");
		  store.setDefault("VIEW_CONSOLE_LEVEL_FINER_FG_COLOR", "0,0,0");
		  store.setDefault("VIEW_CONSOLE_LEVEL_FINER_BG_COLOR", "255,255,255");
		  store.setDefault("VIEW_CONSOLE_LEVEL_FINEST_FG_COLOR", "0,0,0");
		  store.setDefault("VIEW_CONSOLE_LEVEL_FINEST_BG_COLOR", "255,255,255");
	}
}
