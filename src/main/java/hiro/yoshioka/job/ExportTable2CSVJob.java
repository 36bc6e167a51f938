/*
 * Runs as a background Eclipse job that writes each given table or view to its own CSV file in the
 * workspace. run walks the table array and calls doWork once per table. doWork builds a SELECT
 * that formats date, timestamp and time columns as text through DataBaseFactory, streams the
 * result through a CsvWriter with the shared CSV settings, then sets the file's charset and
 * refreshes it. setConnectionProperties must be called before the job runs, since doWork reads the
 * connection both for the SQL dialect and for the transaction.
 */
package hiro.yoshioka.job;

import hiro.yoshioka.csveditor.dialog.CSVConfigDialog;
import hiro.yoshioka.sql.DataBaseFactory;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.util.SQLDataType;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.SQLException;

import com.orangesignal.csv.CsvWriter;
import com.orangesignal.csv.handlers.ResultSetHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Exports tables to CSV files in the workspace.
 */
public class ExportTable2CSVJob extends Job {

    protected transient Log fLogger = LogFactory.getLog(getClass());
    
    /** CSV output settings */
    private CSVConfigDialog.MyCsvConfig csvCfg;

	private ConnectionProperties connectionProperties;
	
	IFolder fOutDir;
	IDBTable[] fExportTable;
	
    /**
     * Stored by run for the length of the job. doWork does not report progress through it.
     */
    IProgressMonitor monitor;
    
    public ExportTable2CSVJob(IFolder outDir, IDBSchema schema, CSVConfigDialog.MyCsvConfig config) {
        super("CSV Export");
        this.csvCfg = config;
        fOutDir = outDir;
        // Takes every table or view of the schema; the array is fixed at construction.
        fExportTable = schema.getTableOrViews();
    }
    public ExportTable2CSVJob(IFolder outDir, IDBTable[] tbls, CSVConfigDialog.MyCsvConfig config) {
        super("CSV Export");
        this.csvCfg = config;
        fOutDir = outDir;
        fExportTable = tbls;
    }

	@Override
	protected IStatus run(IProgressMonitor monitor) {
        IStatus ret = Status.OK_STATUS;
        this.monitor = monitor;
        // The first failing table ends the loop. Files already written stay in place, and the job
        // returns CANCEL_STATUS rather than an error status.
        try{
        	for(int i = 0 ; i < fExportTable.length ; i++){
        		doWork(fExportTable[i]);
        	}
            return ret;
        }catch (Throwable e){
            fLogger.error("", e);
        }
        ret = Status.CANCEL_STATUS;
        return ret;
	}
	private void doWork(IDBTable table) throws SQLException, IOException{
		
		if(table.getUName().indexOf("$") >= 0 ){
			// tables with '$' in the name are skipped
			return;
		}
		
		PrintWriter out = null;

		// The file is named after the table's UName plus the csvFolder suffix. It is placed in a
		// subfolder named like fOutDir, under the csvFolder folder.
		String name = table.getUName() + "."  +ResourceMarker.csvFolder ;
		IFolder folder = ResourceMarker.getFolder(null,ResourceMarker.csvFolder);
		folder = ResourceMarker.getFolder(folder, fOutDir.getName(),true);
		IFile iFile = ResourceMarker.createFile(folder, name );

        File file = ResourceMarker.cnvFile(iFile);
		
		// builds SELECT a,b,c FROM schema.TABLE
		StringBuffer select = new StringBuffer("");
		select.append("SELECT ");
		IDBColumn[] columns = table.getColumns();
		boolean[] quot = new boolean[columns.length];
		// Each column adds one select item followed by a comma. For example, a DATE column d
		// becomes the formatted expression followed by " AS d,", so the result keeps the column
		// name. A VARCHAR column v falls to default and becomes "v,".
		for(int m = 0 ; m < columns.length ; m++){
			quot[m] = true;
			switch(columns[m].getDataType()){
			// No break here: after the formatted expression and " AS ", control falls into
			// default, which appends the column name and comma as the alias.
			case TIMESTAMP :
			case DATE :
				select.append(DataBaseFactory.getStringFormat(columns[m].getDataType(),connectionProperties.getDatabaseType(),columns[m].getName()));
				select.append(" AS ");
				quot[m] = false;
			default :
				select.append(columns[m].getName()).append(",");
			break;
			case TIME :
				select.append(DataBaseFactory.getStringFormatHH24MI(connectionProperties.getDatabaseType(),columns[m].getName()));
				select.append(" AS ");
				select.append(columns[m].getName()).append(",");
				quot[m] = false;
			break;
			case TINYINT :
			case SMALLINT :
			case INTEGER :
			case BIGINT :
			case REAL :
			case NUMERIC :
			case DECIMAL :
				quot[m] = false;
				select.append(columns[m].getName()).append(",");
			break;
			}
		}
		// Drops the trailing comma left by the last column.
		select.setLength(select.length() -1 );
		select.append(" FROM ");
		// The schema prefix is added only when the parent's name is not blank, so tables without a
		// schema are selected by bare name.
		if(table.getParent().getName().trim().length() > 0 ){
			select.append(table.getParent().getName() + ".");
		}
		select.append(table.getName());

		out = new PrintWriter(
				new OutputStreamWriter(new FileOutputStream(file), csvCfg.getEncoding()));

		ResultSetHandler handler = new ResultSetHandler();

		CsvWriter writer = new CsvWriter(out, csvCfg);

		// saveCsv runs the query and writes the rows through the writer. The PrintWriter is closed
		// only after it returns.
		SQLServerThread.getSQLServer().getTransactionSQL(connectionProperties).saveCsv(select.toString(), handler, writer);

		out.close();
		// Tags the file with the encoding it was written in and refreshes the workspace's view of
		// it. A CoreException here is ignored, so the export still counts as done.
		try {
			NullProgressMonitor np = new NullProgressMonitor();
			iFile.setCharset(csvCfg.getEncoding(), np);
			iFile.refreshLocal(IResource.DEPTH_ZERO, np);
		} catch (CoreException e) {}
		
		Runtime.getRuntime().gc();
		
	}
	public void setConnectionProperties(
			ConnectionProperties selectedConnectionProperties) {
		this.connectionProperties = selectedConnectionProperties;
	}
	
}
