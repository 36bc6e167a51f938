/*
 * Kills database sessions chosen from a view listing session rows. run takes the view's selected
 * row indices, rejects an empty selection with an error dialog, and passes the connection display
 * name and the first result set to kill. kill finds the connection by display name and executes
 * one kill statement per row, built from the SID and SERIAL# columns. It then lists the killed
 * sessions in a dialog, or an SQLException opens an error dialog instead.
 */
package hiro.yoshioka.vaction;

import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.ui.view.SingleResultSetView;
import hiro.yoshioka.wolfdbmanager.Application;

import java.sql.SQLException;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * セッションを切るアクション
 */
public class KillSessionAction implements IViewActionDelegate{
	public static final String ID="KillSessionActionID";
	
	/** view */
	private SingleResultSetView fView;

	public void init(IViewPart view) {
		this.fView = (SingleResultSetView)view;
	}

	public void run(IAction action) {
		int[] sel = this.fView.getSelectionIndices();
		if(sel.length==0){
			Application.openDialog("error","Please select session",MessageDialog.ERROR);
			return;			
		}

		kill(this.fView.getConnectionPropertiesDisplay(), this.fView.getResultSetDataHolders()[0], sel);
	}

	/**
	 * Issues ALTER SYSTEM KILL SESSION on the connection for each selected row of rdh, using its
	 * SID and SERIAL# columns, and reports the killed sessions (or the error) in a dialog.
	 */
	public static void kill(String connectionDisplay, ResultSetDataHolder rdh, int[] sel) {
		// The connection is resolved from its display string, so kill can be called as a static
		// helper without a view.
		ConnectionProperties p =SQLServerThread.getSQLServer().getConnectionSettingBean().getConnectionPropertiesByDisplay(connectionDisplay);
		ITransactionSQL sql = SQLServerThread.getSQLServer().getTransactionSQL(p);
		try{	
			StringBuilder buf = new StringBuilder();
			for (int i=0; i<sel.length; i++){
				String sid = rdh.getStringData(sel[i],"SID");
				String serial = rdh.getStringData(sel[i],"SERIAL#");
				String user = rdh.getStringData(sel[i],"OSUSER");
				String machine = rdh.getStringData(sel[i],"MACHINE");
				
				// For example, SID 12 and SERIAL# 345 give ALTER SYSTEM KILL SESSION '12,345'.
				String statement = String.format ("ALTER SYSTEM KILL SESSION '%s,%s'",sid,serial);
				// Sessions are killed one at a time. If one fails, earlier ones stay killed and
				// the summary dialog is skipped.
				sql.execute(statement);
				buf.append("\n SID[").append(sid).append(",").append(serial);
				buf.append("] [").append(user).append(",").append(machine);
				buf.append("]");
			}
			Application.openDialog("result", "session killed"+ buf, MessageDialog.INFORMATION);
		}catch(SQLException e){
			Application.openErrorDialog (null, "error", e);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
