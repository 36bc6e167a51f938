/*
 * Runs as a background job that loads each given CSV file into the table named by that file's
 * name. For each file, doWork can first empty the table, then parses the whole file with CSVUtil,
 * reads column metadata for the table and inserts each row through a ReflectionPreparedStatement.
 * setConnectionProperties must be called before the job runs.
 */
package hiro.yoshioka.job;

import hiro.yoshioka.csveditor.dialog.CSVConfigDialog.MyCsvConfig;
import hiro.yoshioka.sdh.ResultSetMetaCopy;
import hiro.yoshioka.sdh2.ReflectionPreparedStatement;
import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.util.CSVUtil;
import hiro.yoshioka.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Imports CSV files into the tables named after the files.
 */
public class ImportTableFromCSVJob extends Job {

    protected transient Log fLogger = LogFactory.getLog(getClass());
    
    File[] fImportFiles;
	boolean doTruncate;
	boolean firstName;// first row of each file holds the column names
	MyCsvConfig config;

	private ConnectionProperties connectionProperties;
	
	public ImportTableFromCSVJob(File[] input, MyCsvConfig config,boolean truncFlg, boolean firstName) {
        super("CSV Import");
        this.config = config;
        fImportFiles = input;
        doTruncate = truncFlg;
        this.firstName = firstName;
    }

	@Override
	protected IStatus run(IProgressMonitor monitor) {
        IStatus ret = Status.OK_STATUS;
        try{
        	// Files are processed in order. An exception in any file stops the loop, keeps the
        	// earlier imports, logs the error and returns CANCEL_STATUS.
        	for(int i = 0 ; i < fImportFiles.length ; i++){
        		doWork(i,fImportFiles[i],monitor);
        		monitor.worked(1);
        	}
            return ret;
        }catch (Throwable e){
            fLogger.error(e);
        }
        ret = Status.CANCEL_STATUS;
        return ret;
	}
	
	private void doWork(int idx, File inputFile,IProgressMonitor monitor) throws SQLException, IOException{
		
		// Cuts ".csv" and everything after it, so "orders.csv.bak" gives "orders". The pattern's
		// dots match any character, so the cut starts at the first character that is followed by
		// "csv".
		String tableName = inputFile.getName().replaceAll(".csv.*", "") ;
		
		// beginTask is called again for each file, each time with the total file count as the
		// amount of work.
		monitor.beginTask("CSV Import[" + inputFile.getName() + "]", fImportFiles.length);
		
		fLogger.trace("DO TRUNCATE["+ doTruncate +"] TABLE["+ tableName +"]");

		ITransactionSQL sql = SQLServerThread.getSQLServer().getTransactionSQL(connectionProperties);
		
		if(doTruncate){
			// TRUNCATE is used when the connection's dialect supports it. Otherwise an
			// unconditional DELETE removes all rows.
			if(sql.canDoOperation(SQLOperationType.TRUNCATE)){
				sql.executePrepare("TRUNCATE TABLE "+ tableName, new String[0]);
			}else{
				sql.executePrepare("DELETE FROM "+ tableName, StringUtil.EMPTY_STRING_ARRAY);
			}
		}
		
		String[][] datum = CSVUtil.split(inputFile, config.getEncoding(), config);
		
		ResultSetMetaCopy meta = null;
		
		// With a header, the first row's cells are passed to the metadata lookup along with the
		// table name. Without one, only the table name is passed.
		if(firstName){
			meta = sql.getTableMetaCopy(tableName , datum[0]);
		}else{
			meta = sql.getTableMetaCopy(tableName);
		}
		// skip the header row when it holds the column names
		int row = 1;
		if(firstName == false){
			row = 0 ;
		}
		// Each data row is inserted by its own statement. A false result is shown only in the
		// subtask text and does not stop the import.
		for(; row < datum.length ; row++){
			ReflectionPreparedStatement ref = new ReflectionPreparedStatement(connectionProperties.getDatabaseType(), meta , datum[row] , tableName, null);
			boolean ret = sql.execute(ref);
			monitor.subTask(row + " line number , worked ["+ ret+"]");
		}
	}
	
	public void setConnectionProperties(
			ConnectionProperties selectedConnectionProperties) {
		this.connectionProperties = selectedConnectionProperties;
	}
	
}
