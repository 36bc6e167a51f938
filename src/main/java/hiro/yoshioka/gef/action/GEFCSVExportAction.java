/*
 * Exports the rows of each marked table in the schema diagram to its own CSV file inside a
 * timestamped folder, then opens that folder. run keeps the marked tables that have a non-empty
 * name or comment and stores them in fTableModels. It then schedules MyJob. For each table the job
 * opens a buffered writer and streams the table's CSV select through a MyListener. The listener
 * writes a header line from the metadata and one line per row. The action registers for connection
 * events at construction, and each event runs MyUpdate through Application.exec.
 */
package hiro.yoshioka.gef.action;

import hiro.yoshioka.gef.editor.SchemaDiagramEditor;
import hiro.yoshioka.gef.model.Table;
import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.LineListener;
import hiro.yoshioka.sql.SqlBasicListener;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.wolfdbmanager.Application;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.program.Program;

public class GEFCSVExportAction extends Action implements SqlBasicListener {

    protected Log fLogger = LogFactory.getLog(this.getClass());

    private ArrayList<String> fSQLStatemetList = new ArrayList<String>();

    SchemaDiagramEditor fTableSelectionEditor;
    Table fTableModels[];

    public GEFCSVExportAction() {
	super("", AS_PUSH_BUTTON);

	// Registering here is what makes connected and disconnected below get called.
	SQLServerThread.getSQLServer().addConnectionListner(this);

	update();
    }

    public void configureAction(String text, String toolTipText, ImageDescriptor image) {
	setText(text);
	setToolTipText(toolTipText);
	setImageDescriptor(image);
    }

    @Override
    public void run() {
	MyJob job = new MyJob(fTableSelectionEditor.getTitle());

	List<Table> mc = fTableSelectionEditor.getSchema().getTables();
	ArrayList<Table> selList = new ArrayList<Table>();
	for (int i = 0; i < mc.size(); i++) {
	    if (mc.get(i).isExecute_select()) {
		// A table is exported only if its DB table has a non-empty name or comment; both empty
		// means it is skipped.
		if (mc.get(i).getDBTable().getName().length() > 0 || mc.get(i).getDBTable().getComment().length() > 0)
		    selList.add(mc.get(i));
	    }
	}
	fTableModels = selList.toArray(new Table[selList.size()]);

	job.setUser(true);
	job.schedule();
    }

    private void update() {

    }

    class MyUpdate implements Runnable {
	public void run() {
	    update();
	}
    }

    class MyJob extends Job {

	ResultSetDataHolder[] fResult = new ResultSetDataHolder[0];

	public MyJob(String name) {
	    super("SELECTION TABLES [" + name + "]");
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
	    IStatus ret = Status.CANCEL_STATUS;
	    try {
		IFolder folder = ResourceMarker.getFolder(null, ResourceMarker.csvFolder);
		// The subfolder name follows the pattern yyyyMMdd_HHmm, so exports started in the same
		// minute share a folder.
		folder = ResourceMarker.getFolder(folder, String.format("%tY%<tm%<td_%<tH%<tM", new Date()), true);

		fSQLStatemetList.clear();
		// Only the per-table units are reported as worked in this loop.
		monitor.beginTask("EXECUTE CSV EXPORT", fTableModels.length + 1);

		for (int i = 0; i < fTableModels.length; i++) {
		    PrintWriter out = null;
		    // The csv folder constant also serves as the file extension after the table's UName.
		    String name = fTableModels[i].getDBTable().getUName() + "." + ResourceMarker.csvFolder;
		    IFile iFile = ResourceMarker.createFile(folder, name);
		    File file = ResourceMarker.cnvFile(iFile);
		    try {
			// The writer uses a 3 KB buffer; close() below flushes it to disk.
			out = new PrintWriter(new BufferedWriter(new FileWriter(file), 3 * 1024));
		    } catch (IOException e1) {
			e1.printStackTrace();
		    }

		    ConnectionProperties p = fTableSelectionEditor.getConnectionPropeteis();
		    ITransactionSQL sql = SQLServerThread.getSQLServer().getTransactionSQL(p);
		    try {
			monitor.setTaskName("SELECT " + fTableModels[i].getNameWithComment());

			MyListener listner = new MyListener(out);
			fLogger.warn("fTableModels[i].getCSVSelectStatement()=" + fTableModels[i].getCSVSelectStatement(p.getDatabaseType()));
			// The listener's first callback writes the header from the metadata and next writes
			// each data row.
			sql.executePrepareQueryByLine(fTableModels[i].getCSVSelectStatement(p.getDatabaseType()), listner);
			out.close();

			monitor.worked(1);
		    } catch (SQLException e) {
			fLogger.warn(e);
			Application.openDialog("SQL Error", "Error " + fTableModels[i].getCSVSelectStatement(p.getDatabaseType()), MessageDialog.ERROR);
		    }
		}

		// Opens the export folder with the program the desktop associates with it.
		org.eclipse.swt.program.Program.launch(ResourceMarker.cnvFile(folder).getAbsolutePath());

		return ret;
	    } catch (RuntimeException e) {
		fLogger.warn(e);
		ret = Status.CANCEL_STATUS;
	    }
	    return ret;
	}

    }

    @Override
    public void connected() {
	Application.exec(new MyUpdate());
    }

    @Override
    public void disconnected() {
	Application.exec(new MyUpdate());
    }

    public void setEditor(SchemaDiagramEditor editor) {
	// The table list is printed to standard output whenever an editor is set.
	fTableSelectionEditor = editor;
	System.out.println(fTableSelectionEditor.getSchema().getTables());
    }

    /**
     * Decides per column in first whether values are quoted, and applies that choice to every row
     * in next.
     */
    class MyListener implements LineListener {
	int iColumnCount;
	boolean[] quot;

	final PrintWriter fout;

	public MyListener(PrintWriter out) {
	    fout = out;
	}

	@Override
	public void first(ResultSet rs) {
	    try {
		ResultSetMetaData meta = rs.getMetaData();
		// One flag per column; JDBC column m uses index m - 1 because JDBC columns start at 1.
		quot = new boolean[meta.getColumnCount()];
		iColumnCount = meta.getColumnCount();

		StringBuffer buf = new StringBuffer();
		for (int m = 1; m <= iColumnCount; m++) {
		    // Header names are always quoted, whatever the column type.
		    buf.append("\"").append(meta.getColumnName(m)).append("\"").append(",");
		    quot[m - 1] = true;

		    // numeric and date/time columns are written without quotes
		    switch (meta.getColumnType(m)) {
		    case java.sql.Types.NUMERIC:
		    case java.sql.Types.DECIMAL:
			quot[m - 1] = false;
			break;
		    case java.sql.Types.DATE:
		    case java.sql.Types.TIMESTAMP:
			quot[m - 1] = false;
			break;
		    case java.sql.Types.TIME:
			quot[m - 1] = false;
			break;
		    }
		}
		// Drops the trailing comma, e.g. "A","B", becomes "A","B".
		buf.setLength(buf.length() - 1);
		fout.println(buf);
	    } catch (SQLException e) {
		fLogger.warn(e);
	    }
	}

	@Override
	public void next(ResultSet rs) {
	    StringBuffer buf = new StringBuffer();

	    try {
		for (int m = 1; m <= iColumnCount; m++) {
		    if (quot[m - 1]) {
			// Quoted values pass through nvl and have embedded quotes doubled, e.g. ab"c is
			// written as "ab""c".
			buf.append("\"").append(StringUtil.nvl(rs.getString(m)).replace("\"", "\"\"")).append("\"").append(",");
		    } else {
			// Unquoted values are appended as returned, and StringBuffer writes a null String as
			// the text null.
			buf.append((rs.getString(m))).append(",");
		    }
		}
		buf.setLength(buf.length() - 1);
		fout.println(buf);
	    } catch (SQLException e) {
		fLogger.warn(e);
	    }
	}

	private int countResultSet(ResultSet rs) {
	    int row = 0;
	    try {
		while (rs.next()) {
		    row++;
		}
	    } catch (SQLException e) {
		fLogger.warn(e);
	    }
	    return row;
	}
    }
}
