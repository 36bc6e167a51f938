/*
 * Lets the user pick a connection and commit or roll back its transaction. run gets the configured
 * connections from the shared SQL server thread and opens a connection dialog in transaction mode.
 * The button pressed becomes a Request, queued on SQLServerThread with this action as its
 * listener. When the request finishes, called_done reports the outcome in the status line and
 * opens an error dialog if the request carried an exception.
 */
package hiro.yoshioka.ui.action;

import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.util.ConnectionSettingDialog;
import hiro.yoshioka.ui.view.ExplorerView;
import hiro.yoshioka.util.ImageUtil;
import hiro.yoshioka.wolfdbmanager.Application;

import java.util.Date;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * 
 *         トランザクション（コミット／ロールバック）アクションクラスです。
 */
public class TransactionAction extends SQLAction {

	ExplorerView view;

	static String TEXT = Messages.getString("TransactionAction.text"); //$NON-NLS-1$

	static String TOOL_TIP = Messages.getString("TransactionAction.tooltip"); //$NON-NLS-1$

	public TransactionAction(ExplorerView view,
			ConnectionProperties connectionProperties) {
		super(SQLOperationType.COMMIT, 1, connectionProperties);
		this.view = view;
		configureAction(TEXT, TOOL_TIP, ImageUtil
				.getImageDescriptor("action/43go.gif")); //$NON-NLS-1$
	}

	/**
	 * Starts with no connection and the CONNECT type; run replaces both with the dialog's choice
	 * before any request is built.
	 */
	public TransactionAction() {
		super(SQLOperationType.CONNECT, 1, null);
		configureAction(TEXT, TOOL_TIP, ImageUtil
				.getImageDescriptor("action/43go.gif")); //$NON-NLS-1$

	}

	@Override
	public void run() {

		try {
			// Disabled while the dialog is open; the finally block re-enables it on every exit,
			// including the early returns and a caught RuntimeException.
			setEnabled(false);

			ConnectionSettingDialog dialog = null;
			List<ConnectionProperties> cons = null;

			cons = SQLServerThread.getSQLServer().getConnectionSettingBean()
					.getConnectionList();
			// With no saved connections there is nothing to choose from, so only an information
			// dialog is shown and no request is queued.
			if (cons.size() == 0) {
				Application
						.openDialog(Messages.getString("TransactionAction.information"), Messages.getString("TransactionAction.infomation_text"),  //$NON-NLS-1$ //$NON-NLS-2$
								MessageDialog.INFORMATION);
				return;
			}

			dialog = new ConnectionSettingDialog(Display.getCurrent()
					.getActiveShell(), cons, connectionProperties,
					ConnectionSettingDialog.MODE_TRANSACTION);

			int ret = dialog.open();

			// 500: commit, 600: rollback, otherwise cancel
			if (ret == ConnectionSettingDialog.COMMIT_ID) {
				connectionProperties = dialog.getSelectedConnectionProperties();
				fOperation = SQLOperationType.COMMIT;
			} else if (ret == ConnectionSettingDialog.ROLLBACK_ID) {
				connectionProperties = dialog.getSelectedConnectionProperties();
				fOperation = SQLOperationType.ROLLBACK;
			} else {
				// Any other return code, such as closing the dialog, leaves the operation
				// unchanged and sends nothing.
				return;
			}

			fRequest = new Request(fOperation, connectionProperties);
			fRequest.addListener(this);
			SQLServerThread.putRequest(fRequest);

		} catch (RuntimeException e) {
			fLogger.error("", e); //$NON-NLS-1$
		} finally {
			// When the flag is set, the chosen connection is dropped, so the next run passes null
			// to the dialog instead of this choice.
			if (finalClearConnectionFlg) {
				connectionProperties = null;
			}
			setEnabled(true);
		}
	}

	@Override
	public void called_done(Request request, SQLOperationType operation,
			ConnectionProperties properties, Object o) {
		// The status text is filled from the format message with the current date, the
		// connection's display string, the operation name and the request result, in that order.
		Application.setStatus(String.format(Messages.getString("TransactionAction.result"), //$NON-NLS-1$
				new Date(), properties.getDisplayString(), operation.name(),
				request.result));
		Throwable ex = fRequest.getException();
		if (ex != null) {
			Application.openErrorDialog(null, String.format(Messages.getString("TransactionAction.error_result"),  //$NON-NLS-1$
					properties.getDisplayString()), ex);
		}
	}
}
