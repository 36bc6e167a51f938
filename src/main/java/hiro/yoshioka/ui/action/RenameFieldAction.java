/*
 * Renames a field of a column's table. The action is enabled only if the connection's transaction
 * SQL supports RENAME_FIELD, which is checked once, in the constructor. run asks for a new name
 * and calls renameField directly on the calling thread rather than through the request queue. It
 * then shows the returned holder in a "RenameField" result view and reloads the parent table's
 * columns in the tree. Any exception is logged and shown in an error dialog.
 */
package hiro.yoshioka.ui.action;

import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.ui.view.ExplorerView;
import hiro.yoshioka.ui.view.ResultSetView;
import hiro.yoshioka.wolfdbmanager.Application;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;

/**
 * フィールド(カラム)名を変更するアクションです(MongoDB など RENAME_FIELD ができる接続)。<br>
 * 結果はResultSetViewに出し、テーブルのカラムをツリーに読み直します。
 */
public class RenameFieldAction extends SQLAction {

	ExplorerView fView;

	IDBColumn fColumn;

	public RenameFieldAction(ExplorerView view, ConnectionProperties connectionProperties, IDBColumn column) {
		super(SQLOperationType.RENAME_FIELD, AS_PUSH_BUTTON, connectionProperties);
		fView = view;
		fColumn = column;
		ITransactionSQL sql = SQLServerThread.getSQLServer().getTransactionSQL(connectionProperties);
		// Checked once here; a later change in what the connection supports is not reflected.
		setEnabled(sql != null && sql.canDoOperation(SQLOperationType.RENAME_FIELD));
	}

	@Override
	public void run() {
		InputDialog dialog = new InputDialog(fView.getSite().getShell(), getText(), fColumn.getName(),
				fColumn.getName(), new IInputValidator() {
					public String isValid(String newText) {
						// A blank name or the unchanged name keeps OK disabled with a message; the
						// trimmed value is what gets sent.
						if (newText.trim().length() == 0 || newText.equals(fColumn.getName())) {
							return "Input a new name"; //$NON-NLS-1$
						}
						return null;
					}
				});
		if (dialog.open() != Window.OK) {
			return;
		}
		try {
			ITransactionSQL sql = SQLServerThread.getSQLServer().getTransactionSQL(connectionProperties);
			ResultSetDataHolder rdh = sql.renameField(fColumn, dialog.getValue().trim());
			ResultSetView view = Application.showAndCreateRstView("RenameField"); //$NON-NLS-1$
			if (view != null) {
				view.setInput(rdh, connectionProperties);
			}
			// The parent of the column is cast to IDBTable to reload its columns.
			fView.getTreeViewer().refreshTableColumnsOnTree((IDBTable) fColumn.getParent(), true);
		} catch (Exception e) {
			fLogger.error("", e); //$NON-NLS-1$
			Application.openErrorDialog(null, getText(), e);
		}
	}
}
