/*
 * Asks for a retention period in minutes, then schedules a FlashBackJob over the tables marked for
 * execution. calculateEnabled returns false, so GefCommonAction's update leaves this action
 * disabled. The job's Runnable side opens a diff result view titled after the editor. The two
 * query fragments target Oracle's FLASHBACK_TRANSACTION_QUERY view.
 */
package hiro.yoshioka.gef.action;

import hiro.yoshioka.gef.editor.SchemaDiagramEditor;
import hiro.yoshioka.gef.model.Table;
import hiro.yoshioka.preferences.RetentionDialog;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.ui.view.DiffResultSetView;
import hiro.yoshioka.wolfdbmanager.Application;
import hiro.yoshioka.wolfdbmanager.resource.ImageManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;

public class GEFFlashBackAction extends GefCommonAction {

    protected Log fLogger = LogFactory.getLog(this.getClass());

    /**
     * Selects commit time, undo SQL, transaction id, user, operation and table name, leaving out
     * BEGIN rows; it ends with an open IN list, which FLASH_2 closes.
     */
    private static final String FLASH_1 = "SELECT TO_CHAR(COMMIT_TIMESTAMP,'HH24:MI:SS') COMMIT_TIME,"
	    + "UNDO_SQL \"<<-- UNDO_SQL_STATEMENTE -->>\", '' || XID \"< VERSIONS_XID > \",LOGON_USER,OPERATION,TABLE_NAME"
	    + "    FROM FLASHBACK_TRANSACTION_QUERY "
	    + "    WHERE OPERATION<>'BEGIN' AND XID in ( ";
    /**
     * Closes the XID list and sorts newest commits first, then by undo change number.
     */
    private static final String FLASH_2 = ") order by COMMIT_TIMESTAMP DESC, UNDO_CHANGE# ";

    public static final String[] EMPTY = new String[0];

    /**
     * Retention period in minutes, taken from the dialog each time the action runs.
     */
    int minute;

    public GEFFlashBackAction(IWorkbenchPart part) {
	super("CsvOutput", ImageManager.getImageDescriptor("action/60execute.gif"), part);
	update();
    }

    public void configureAction(String text, String toolTipText, ImageDescriptor image) {
	setText(text);
	setToolTipText(toolTipText);
	setImageDescriptor(image);
    }

    /**
     * The dialog is built with the editor's connection properties; on OK the chosen minutes are
     * stored before the job is scheduled.
     */
    public void run() {
	try {
	    ConnectionProperties p = fTableSelectionEditor.getConnectionPropeteis();
	    RetentionDialog dialog = new RetentionDialog(Display.getCurrent().getActiveShell(), p);
	    if (dialog.open() == IDialogConstants.OK_ID) {
		minute = dialog.getMinuite();
		execute();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    void execute() throws Exception {
	execute(false);
    }

    void execute(boolean isVirtual) throws Exception {
	FlashBackJob job = new FlashBackJob(fTableSelectionEditor.getTitle(), isVirtual);
	List<Table> mc = fTableSelectionEditor.getSchema().getTables();
	ArrayList<Table> selList = new ArrayList<Table>();
	for (int i = 0; i < mc.size(); i++) {
	    if (mc.get(i).isExecute_select()) {
		selList.add(mc.get(i));
	    }
	}
	// Same selection as ExecuteDropDownAction: only tables with the execute-select flag set go
	// into fTableModels.
	fTableModels = selList.toArray(new Table[selList.size()]);
	job.setUser(true);
	job.schedule();
    }

    class FlashBackJob extends Job implements Runnable {

	ResultSetDataHolder2[] fResult = new ResultSetDataHolder2[0];
	ResultSetDataHolder2[] fResult2 = new ResultSetDataHolder2[0];

	public FlashBackJob(String name, boolean isVir) {
	    super("SELECTION TABLES [" + name + "]");
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
	    return Status.CANCEL_STATUS;

	}

	@Override
	public void run() {
	    DiffResultSetView view = Application.showAndCreateDiffRstView(fTableSelectionEditor.getTitle());
	    // The part name is a fixed string.
	    view.setPartName("FLASHBACK SINCE 10 MINUTES BEFORE");

	}
    }

    @Override
    public void setEditor(SchemaDiagramEditor editor) {
	fTableSelectionEditor = editor;
    }

    @Override
    protected boolean calculateEnabled() {
	return false;
    }

}
