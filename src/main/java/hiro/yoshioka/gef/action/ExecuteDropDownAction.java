/*
 * Runs a SELECT for every table the schema diagram marks for execution and shows the results
 * together in a multi-result-set view. execute stores the marked tables in the inherited
 * fTableModels and schedules MyJob. The job's background run queries each table and collects a
 * result holder, its statement and its matching-column indexes. The statements and indexes go into
 * the action-level lists, which are cleared at each job start. It then hands itself to
 * Application.exec, whose run pushes the results and positions into the view.
 */
package hiro.yoshioka.gef.action;

import hiro.yoshioka.gef.model.Table;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.ui.view.MultiResultSetView;
import hiro.yoshioka.wolfdbmanager.Application;
import hiro.yoshioka.wolfdbmanager.resource.ImageManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPart;

public class ExecuteDropDownAction extends GefCommonAction {

    /**
     * Read on each execute and used by every getSelectStatement call in the job, so the SELECT
     * text follows the current connection's database type.
     */
    DatabaseType db_type;

    public ExecuteDropDownAction(IWorkbenchPart part) {
	super("Execution", ImageManager.getImageDescriptor("action/60execute.gif"), part);
    }

    /**
     * Failures while collecting tables or scheduling are logged, not rethrown.
     */
    @Override
    public void run() {
	try {
	    execute();
	} catch (Exception e) {
	    fLogger.error("", e);
	}
    }

    void execute() throws Exception {
	execute(false);
    }

    /**
     * isVirtual is carried by the job and passed to the view's setInput.
     */
    void execute(boolean isVirtual) throws Exception {
	MyJob job = new MyJob(fTableSelectionEditor.getTitle(), isVirtual);
	db_type = fTableSelectionEditor.getConnectionPropeteis().getDatabaseType();

	List<Table> mc = fTableSelectionEditor.getSchema().getTables();
	ArrayList<Table> selList = new ArrayList<Table>();
	for (int i = 0; i < mc.size(); i++) {
	    if (mc.get(i).isExecute_select()) {
		selList.add(mc.get(i));
	    }
	}
	// Assigned before schedule() so the background run sees this selection; with no marked tables
	// the array is empty and the job only does its final display step.
	fTableModels = selList.toArray(new Table[selList.size()]);

	job.setUser(true);
	job.schedule();
    }

    /**
     * No bind parameters are passed to the prepared queries.
     */
    private String[] EMPTY = new String[0];

    /**
     * Filled per successful table in the same order as the results, so index i of fPosList matches
     * index i of the result array.
     */
    private ArrayList<String> fSQLStatemetList = new ArrayList<String>();
    private ArrayList<int[]> fPosList = new ArrayList<int[]>();

    class MyJob extends Job implements Runnable {

	ResultSetDataHolder[] fResult = new ResultSetDataHolder[0];
	private boolean isVir;

	public MyJob(String name, boolean isVir) {
	    super("SELECTION TABLES [" + name + "]");
	    this.isVir = isVir;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
	    IStatus ret = Status.CANCEL_STATUS;
	    try {

		fSQLStatemetList.clear();
		fPosList.clear();

		// One work unit per table plus one for showing results, e.g. three tables give four units.
		monitor.beginTask(Messages.getString("ExecuteDropDownAction.EXECUTE_SELECTION"), fTableModels.length + 1);

		List<ResultSetDataHolder2> rList = new ArrayList<ResultSetDataHolder2>();
		for (int i = 0; i < fTableModels.length; i++) {
		    ITransactionSQL sql = SQLServerThread.getSQLServer().getTransactionSQL(fTableSelectionEditor.getConnectionPropeteis());
		    ResultSetDataHolder2 rdh = null;
		    try {
			monitor.setTaskName("SELECT " + fTableModels[i].getNameWithComment());
			fLogger.info("executePrepareQuery=" + fTableModels[i].getSelectStatement(db_type));

			// The editor's row cap is applied to each transaction before its query runs.
			sql.setMaxRowNum(fTableSelectionEditor.getMaxRowNum());
			rdh = sql.executePrepareQuery(fTableModels[i].getSelectStatement(db_type), EMPTY);

			monitor.subTask(fTableModels[i].getNameWithComment() + "Select RowNum=" + rdh.getRowCount());

			// Tags the holder with its table and the schema name for use by the result view.
			rdh.setNamedInformationFromIDBTable(fTableModels[i].getDBTable(), fTableSelectionEditor.getSchema().getName());

			rList.add(rdh);
			monitor.worked(1);
			fSQLStatemetList.add(fTableModels[i].getSelectStatement(db_type));
			fPosList.add(fTableModels[i].getMatchingColumnIndex());

		    } catch (SQLException e) {
			fLogger.warn(e);
			Application.openDialog(Messages.getString("ExecuteDropDownAction.SQLError"), Messages.getString("ExecuteDropDownAction.MistakeOrders")
				+ fTableModels[i].getSelectStatement(db_type), MessageDialog.ERROR);
		    }
		}

		fLogger.info("rList.size()=" + rList.size());

		// ResultSetDataHolder2 elements are stored in a ResultSetDataHolder[] field, relying on
		// array covariance.
		fResult = rList.toArray(new ResultSetDataHolder2[rList.size()]);

		monitor.setTaskName(Messages.getString("ExecuteDropDownAction.showResultSet"));
		monitor.worked(1);
		// The job passes itself as a Runnable, so the run method below builds the view.
		Application.exec(this);
		return ret;
	    } catch (Throwable e) {
		e.printStackTrace();
		fLogger.error("", e);
		ret = Status.CANCEL_STATUS;
	    }
	    return ret;
	}

	@Override
	public void run() {
	    try {
		// Opens or creates the view titled after the editor, then sets the connection text, the
		// results with the virtual flag, and one int[] of matching positions per result.
		MultiResultSetView part = Application.showAndCreateMultiRstView(fTableSelectionEditor.getTitle());
		part.setPartName(fTableSelectionEditor.getTitle());
		String disp = fTableSelectionEditor.getConnectionDisplayString();
		fLogger.info("part=" + part + "/disp:" + disp);
		part.setConnectionPropertiesDisplay(disp);

		fLogger.info("fResult=" + fResult);
		part.setInput(fResult, isVir);
		part.setMatchingPos(fPosList.toArray(new int[fPosList.size()][]));
		part.showBusy(true);
	    } catch (Throwable e) {
		fLogger.error("", e);
	    }
	}

    }

}
