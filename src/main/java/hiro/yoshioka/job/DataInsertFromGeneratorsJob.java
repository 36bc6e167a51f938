/*
 * Runs as a background job that inserts a prepared list of generated rows into one table over a
 * given connection. It connects first if the connection is not already open, then sends each row
 * map as its own request and counts which ones succeed or fail. Progress, cancellation and the
 * final status all go through the monitor and the status returned by run.
 */
package hiro.yoshioka.job;

import hiro.yoshioka.sdh.BindObject;
import hiro.yoshioka.sql.engine.DataGenerateRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class DataInsertFromGeneratorsJob extends Job{
	protected transient Log fLogger = LogFactory.getLog(this.getClass());
	List<Map<String,BindObject>> insertMapList;
	String tableName;
	ConnectionProperties con_prop;

	public DataInsertFromGeneratorsJob(List<Map<String,BindObject>> insertMapList,String tableName,ConnectionProperties con_prop){
		super("Data Insert");
		this.insertMapList = insertMapList;
		this.tableName = tableName;
		this.con_prop  = con_prop;
	}
	
	/**
	 * Returns OK_STATUS when the run completes, and CANCEL_STATUS when it is cancelled or an
	 * error occurs.
	 */
	protected IStatus run(IProgressMonitor monitor){
		// Starts as cancel, so any path that does not finish the loop uncancelled reports
		// cancellation.
		IStatus ret = Status.CANCEL_STATUS;
		try{
			int total   = insertMapList.size();
			int success = 0;
			int failure = 0;
			fLogger.info("start data insert.");
			
			// One unit of work for connecting plus one per row; for example, three row maps give
			// four units.
			monitor.beginTask("connect",total+1);
			SQLServerThread.getSQLServer();
			if(!con_prop.isConnected()){
				SQLServerThread.runNowThisRequest( new Request( SQLOperationType.CONNECT , con_prop ));
			}
			monitor.worked(1);
			monitor.setTaskName(new StringBuilder("Insert into ").append(tableName).toString());
			for(Map<String,BindObject> insertValuesMap:insertMapList){
				// Cancel is checked before each row, so rows already sent stay inserted and the
				// rest are skipped.
				if(monitor.isCanceled())break;
				DataGenerateRequest dreq = new DataGenerateRequest(con_prop,tableName,insertValuesMap);
				// The boolean result of the request decides which counter grows; a failed row does
				// not stop the loop.
				if(SQLServerThread.runNowThisRequest(dreq)){
					success++;
				}else{
					failure++;
				}
				monitor.worked(1);
				monitor.setTaskName(String.format("TOTAL:%d SUCESS:%d FAILURE:%d",total,success,failure));
			}
			
			if(!monitor.isCanceled())ret = Status.OK_STATUS;
			fLogger.trace(new StringBuilder("ret=").append(ret).toString());
			return ret;
		}catch ( Throwable e ){
			// Any throwable, including one from connecting, is logged and turned into a cancel
			// status rather than an error.
			fLogger.fatal("",e);
			ret = Status.CANCEL_STATUS;
		}finally{
			fLogger.info("end data insert.");
		}
		return ret;

	}

}
