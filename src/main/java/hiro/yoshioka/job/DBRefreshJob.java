/*
 * Refreshes the loaded database definitions for one connection as an Eclipse job, optionally
 * narrowed to a selected schema or table. run builds a GettingResourceRequest, attaches a
 * ResourceRefreshRequest listener and executes the request synchronously on SQLServerThread. The
 * listener forwards progress callbacks to the job's monitor through Application.exec and reports
 * the elapsed time and any errors when the request finishes. fRequest is shared by the job, its
 * canceling hook and the listener, so a cancel from either the job or the monitor reaches the
 * running request.
 */
package hiro.yoshioka.job;

import com.mongodb.util.ThreadUtil;

import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.RequestAdaptor;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.wolfdbmanager.Application;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;

@SuppressWarnings({"unused"})
public class DBRefreshJob extends Job {
	protected Log fLogger = LogFactory.getLog(getClass());
	// Set in run; while null, canceling only cancels the job itself.
	GettingResourceRequest fRequest;
	Object fSelectionObject;
	ConnectionProperties prop;
	
	public DBRefreshJob(SQLOperationType operationType, Object info,ConnectionProperties prop) {
		super("Refresh DB Definision...");
		fSelectionObject = info;
		this.prop = prop;
	}
	
    // Passes job cancellation on to the running request.
    protected void canceling() {
    	if (fRequest != null) {
    		fRequest.cancel();
    	}
    	super.canceling();
    }
	
	protected IStatus run(IProgressMonitor monitor) {
	 // Looks up the transaction for prop before the request is built; the returned object is not
	 // kept.
	 SQLServerThread.getSQLServer().getTransactionSQL(this.prop);
	 IStatus ret = Status.CANCEL_STATUS;
	 try {
		// Short pause before requesting the resources
		ThreadUtil.sleep(500L);
		fRequest = new GettingResourceRequest(prop);
		// A schema selection limits the refresh to that schema and a table selection to that
		// table; other resources set only selectionResource, and non-resources use the request
		// defaults.
		if(fSelectionObject instanceof IDBResource){
		  fRequest.selectionResource = (IDBResource)fSelectionObject;
		  if(fSelectionObject instanceof IDBSchema){
		    fRequest.targetType = GettingResourceRequest.GettingTarget.ONLY_SCHEMA;
		  }else if(fSelectionObject instanceof IDBTable){
		    fRequest.targetType = GettingResourceRequest.GettingTarget.ONLY_TABLE;
		  }
		}
		fRequest.addListener(new ResourceRefreshRequest(monitor));
		// Runs synchronously, so the listener's callbacks fire during this call.
		SQLServerThread.runNowThisRequest(fRequest);
		Thread.yield();
		ret = Status.OK_STATUS;
		} catch (Exception e) {
			fLogger.error("",e);
			ret = Status.CANCEL_STATUS;
		}
		return ret;
	}

	// Mirrors request progress onto the job monitor, pushing each monitor call through
	// Application.exec.
	class ResourceRefreshRequest extends RequestAdaptor {
		IProgressMonitor	fmonitor;
		long startTime;
		boolean doneTableTask;
		public ResourceRefreshRequest(IProgressMonitor monitor) {
			fmonitor = monitor;
		}

		@Override
        public void called_pre(Request request,SQLOperationType operation) {
			Application.setStatus("Refresh DB Definitions");
			// Start time for the elapsed milliseconds shown in called_done.
			startTime = System.currentTimeMillis();
		}

		@Override
        public void beginTask(final String taskName,final int row) {
			try {
				Application.exec(new Runnable() {
					public void run() {
						fmonitor.beginTask(taskName, row);
					}
				});
				// Latches to true once a task named for procedure or table-column loading begins,
				// and never resets.
				if (!doneTableTask && (taskName.startsWith("DatabaseMetaData#getProcedures") || taskName.startsWith("SELECT ALL TAB COLS"))) {
					doneTableTask = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void called_done(final Request request,final SQLOperationType operation, final ConnectionProperties properties, final Object result) {
			Application.exec(new Runnable() {
				public void run() {
					fmonitor.subTask("");
					// Elapsed time with grouping in the default locale, e.g. 12345 ms gives
					// "Refresh Done... 12,345msec.".
					String n = String.format("Refresh Done... %1$,dmsec." , (System.currentTimeMillis()-startTime));
					DBRefreshJob.this.setName(n);
					Application.setStatus(n);
					// A clean finish shows a dialog only when cancelled; a request exception
					// always shows an error dialog, titled differently when cancelled.
					if (request.getException() == null) {//No Exception
					if(fmonitor.isCanceled()){
						Application.openDialog("Information", "Resource caption canseled",MessageDialog.INFORMATION);
					}
					} else {
						if(fmonitor.isCanceled()){
							Application.openErrorDialog(null,"ResourceCaption Canseled",request.getException());
						}else{
							Application.openErrorDialog(null,"ResourceCaption",request.getException());				
						}
					}
				}
			});
		}

		@Override
		public void subTask(final String subTaskName) {
			try {
				Application.exec(new Runnable() {
					public void run() {
						fmonitor.subTask(subTaskName);
					}
				});
				if ("SELECT FUNCTIONS".equals(subTaskName)) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void worked(final int amount) {
			try {
				Application.exec(new Runnable() {
					public void run() {
						// Checked on each progress tick: once the monitor is cancelled, each later
						// tick cancels the request instead of advancing progress.
						if(fmonitor.isCanceled()){
							fRequest.cancel();
						}else{
							fmonitor.worked(amount);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
