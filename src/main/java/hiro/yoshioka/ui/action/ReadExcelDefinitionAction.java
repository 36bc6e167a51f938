/*
 * Opens the Excel table definition dialog and turns the data it returns into DDL text. When the
 * comment flag is set, column COMMENT statements are made; otherwise, when the create-table flag
 * is set, a CREATE TABLE statement is made. The text is placed in a new SQL editor that is given
 * the selected connection's display string, or null when nothing is selected.
 */
package hiro.yoshioka.ui.action;

import hiro.yoshioka.preferences.DDL;
import hiro.yoshioka.preferences.ColumnCommentDDL;
import hiro.yoshioka.preferences.ExcelDefData;
import hiro.yoshioka.preferences.ReadExcelDefinitionDialog;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.ui.editor.SQLEditor;
import hiro.yoshioka.ui.view.ExplorerView;
import hiro.yoshioka.wolfdbmanager.Application;

import org.eclipse.jface.action.Action;

/**
 * Excelのテーブル定義書を読んで、COMMENT文またはCREATE TABLE文を新しいSQLエディタに出すアクションです。
 */
public class ReadExcelDefinitionAction extends Action {

	ExplorerView fView;

	public ReadExcelDefinitionAction(ExplorerView view) {
		super("Read Excel table definition..."); //$NON-NLS-1$
		fView = view;
	}

	@Override
	public void run() {
		ReadExcelDefinitionDialog dialog = new ReadExcelDefinitionDialog(fView.getSite().getShell());
		dialog.open();
		ExcelDefData data = dialog.getExcelDefData();
		String text;
		// A null result, or data with neither flag set, ends without opening an editor.
		if (data == null) {
			return;
		} else if (data.is_create_comment_ddl) {
			text = new ColumnCommentDDL(data).doWork();
		} else if (data.is_create_table_ddl) {
			text = new DDL(data).doWork();
		} else {
			return;
		}
		ConnectionProperties p = fView.getSelectedConnectionProperties();
		SQLEditor editor = Application.openNewSQLEditor(null, p == null ? null : p.getDisplayString());
		if (editor != null) {
			editor.setText(text);
		}
	}
}
