/*
 * Writes a result set view's edits back through reflect, then finishes the transaction for the
 * view's connection. The connection properties are looked up by the view's display string. Under
 * auto commit, run only reports and refreshes. Otherwise a transaction dialog chooses commit or
 * rollback, which is queued as a Request on SQLServerThread with this object as its listener.
 * called_done then writes the outcome to the status line and either refreshes the view or opens an
 * error dialog; the other listener callbacks do nothing.
 */
package hiro.yoshioka.vaction;

import hiro.yoshioka.sql.IRequestListener;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.ConnectionSettingBean;
import hiro.yoshioka.sql.util.ConnectionSettingDialog;
import hiro.yoshioka.ui.view.AbsResultSetView;
import hiro.yoshioka.wolfdbmanager.Application;

import java.util.Date;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ResultSetReflectAction implements IViewActionDelegate, IRequestListener {
	public static final String ID = "ResultSetReflectActionID";

	private AbsResultSetView fView;
	
	public void init(IViewPart view) {
		fView = (AbsResultSetView)view;
	}
	
	public void run(IAction action) {
		try {
			boolean result = this.fView.reflect();
			// A successful reflect disables the action; after a failed one the action stays
			// enabled and run still goes on to the transaction step.
			if(result)
				action.setEnabled(false);
			String disp = this.fView.getConnectionPropertiesDisplay();
			ConnectionSettingBean beans = SQLServerThread.getSQLServer().getConnectionSettingBean();
			// p drives both the auto-commit check and the request, so the display string must
			// match a connection in the bean.
			ConnectionProperties p = beans.getConnectionPropertiesByDisplay(disp);
			// Under auto commit the view is refreshed after the notice, which shows only when
			// reflect succeeded.
			if(p.isAutoCommit()) {
				if(result) {
					MessageDialog.openInformation(Display.getCurrent().getActiveShell(), "Information", "Auto commited.");
					this.fView.refresh();
				}
				return;
			}
			// mode 2 offers commit (500) and rollback (600)
			ConnectionSettingDialog dialog = new ConnectionSettingDialog(Display.getCurrent().getActiveShell(),beans.getConnectedConnectionSet(),p,ConnectionSettingDialog.MODE_TRANSACTION);
			int ret = dialog.open();
			SQLOperationType operation = null;
			switch(ret) {
			case ConnectionSettingDialog.COMMIT_ID:
				operation = SQLOperationType.COMMIT;
				break;
			case ConnectionSettingDialog.ROLLBACK_ID:
				operation = SQLOperationType.ROLLBACK;
				break;
			// Any other dialog result ends run without queuing a request.
			default:
				return;
			}
			// The request is handed to SQLServerThread, and its outcome comes back through
			// called_done because this object is registered as its listener.
			Request fRequest = new Request(operation, p);
			fRequest.addListener(this);
			SQLServerThread.putRequest(fRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		
	}

	public void called_pre(Request request,SQLOperationType operation) {
	}

	public void beginTask(String taskName, int row) {
	}

	public void called_done(Request request,SQLOperationType operation,ConnectionProperties properties, Object result) {
		// The status text is built from a format string with the current time, the connection
		// display, the operation name and request.result.
		Application.setStatus(String.format(hiro.yoshioka.ui.action.Messages.getString("TransactionAction.result"),new Date(),fView.getConnectionPropertiesDisplay(),operation.name(),request.result));
		Throwable ex = request.getException();
		if(ex == null) {
			// A null exception means success; the refresh is handed to Application.exec rather
			// than called directly.
			Application.exec(new Runnable() {
				public void run() {
					fView.refresh();
				}
			});			
		}else {
			// The error dialog gets a null parent and a title naming the operation and the
			// connection.
			Application.openErrorDialog(null,new StringBuilder().append("SQLOperation[").append(operation).append("] failur ").append(properties.getDisplayString()).toString(),ex);
		}
	}

	public void subTask(String subTaskName) {
	}

	public void worked(int work) {
	}
}
