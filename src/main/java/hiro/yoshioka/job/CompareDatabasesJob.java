/*
 * Runs a background comparison between a source and a target database connection and shows the
 * outcome in a diff result view. compare first runs an optional structure-difference request and
 * collects its diff holders. Then, for each mapped schema pair, it reads every source table and
 * its matching target table and diffs them on primary-key column positions, adding a placeholder
 * pair when the target table is absent. The collected holders go into drhs, and the job then hands
 * itself to Application.exec so that the Runnable run() fills the view from drhs; run() therefore
 * relies on compare having set drhs first.
 */
package hiro.yoshioka.job;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sdh.diff.DiffCatalog;
import hiro.yoshioka.sdh.diff.DiffToResultSetDataHolder;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.engine.DifferenceInStructureRequest;
import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.ui.view.DiffResultSetView;
import hiro.yoshioka.wolfdbmanager.Application;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

@SuppressWarnings("unused")
public class CompareDatabasesJob extends  Job implements Runnable{
	static String[] EMPTY = new String[0];
	protected Log fLogger = LogFactory.getLog(getClass());
	
	/**
	 * Diff results built at the end of compare and read by run(); stays null until compare
	 * finishes.
	 */
	DiffToResultSetDataHolder[] drhs;
	/**
	 * Supplies both connections and the from/to schema mapping; when null, only the structure
	 * comparison contributes results.
	 */
	MirroringRequest request;
	/**
	 * Optional; when null, the structure step is skipped and only table data is compared.
	 */
	DifferenceInStructureRequest difference_struct_request;
	
	Set<IDBTable> compareTableSet;
	
	public CompareDatabasesJob(DifferenceInStructureRequest difference_struct_request,MirroringRequest request,Set<IDBTable> compareTableSet){
    super("Compare to Another DB Job");
    this.difference_struct_request = difference_struct_request;
    this.request = request;
    this.compareTableSet = compareTableSet;
  }
	
	/**
	 * Called through Application.exec after compare, and labels the view with both connections'
	 * display strings. Any failure while reading the connection properties is swallowed, so the
	 * view still receives drhs.
	 */
	public void run(){
	  DiffResultSetView view = Application.showAndCreateDiffRstView("Compare to Another DB");
	  view.setPartName("Compare to Another DB");
	  try{
	    ConnectionProperties me = this.request.getConnectionProperties();
	    ConnectionProperties you = this.request.getTargetConnectionProperties();
	    String message = String.format("[%s <=> %s]", me.getDisplayString(),you.getDisplayString());
	    view.setMessage(message);
	    view.setConnectionPropertiesDisplay(me.getDisplayString());
	    view.setTargetConnectionPropertiesDisplay(you.getDisplayString());
    }catch(Exception e){}
		view.setInput(this.drhs, true);
		view.disableNextDiff();
	}
	
	@Override
  protected IStatus run(IProgressMonitor monitor) {
    IStatus ret = Status.CANCEL_STATUS;
    try{
      this.compare(monitor);
      ret = Status.OK_STATUS;
    }catch(Exception e){
      fLogger.error("",e);
      Application.openErrorDialog(null,"[Compare to Another DB Error]", e);
      ret = Status.CANCEL_STATUS;
    }
    
    return ret;
  }

	public IStatus compare(IProgressMonitor monitor) throws SQLException {
	  IStatus ret = Status.CANCEL_STATUS;
    try{
      List<DiffToResultSetDataHolder> rList = new ArrayList<DiffToResultSetDataHolder>();
      // Two units: one after the structure step and one when results are published; each schema
      // pair below begins its own count.
      monitor.beginTask("Compare Start", 2);
      //--- Structure Difference
  	  if(this.difference_struct_request != null){
  	    monitor.subTask("Check difference in structure.");
  	    try{
  	      // Runs synchronously, so the DiffCatalog is ready on the next line. Any failure in this
  	      // block is only logged at debug level, and the data comparison still proceeds.
  	      SQLServerThread.runNowThisRequest(this.difference_struct_request);
    	    DiffCatalog catalog = this.difference_struct_request.getDiffCatalog();
    	    for(String key : catalog.getDdhMap().keySet()){
    	      DiffToResultSetDataHolder differ = catalog.getDdhMap().get(key);
    	      ResultSetDataHolder2 leftTarget = (ResultSetDataHolder2)differ.getLeftTarget();
    	      ResultSetDataHolder2 rightTarget = (ResultSetDataHolder2)differ.getRightTarget();
    	      rList.add(differ);
    	    }
    	  }catch(Exception e){
    	    this.fLogger.debug(new StringBuilder("Failuer DiffCatalog:").append(e.getMessage()).toString());
    	  }
  	  }
  	  monitor.worked(1);
  	  //---
  	  if(this.request != null){	  
          String fromDisplay = this.request.getConnectionProperties().getDisplayString();
          String toDisplay = this.request.getTargetConnectionProperties().getDisplayString();
          // One transaction per side, looked up by its connection properties.
          ITransactionSQL sql = SQLServerThread.getSQLServer().getTransactionSQL(this.request.getConnectionProperties());
          ITransactionSQL target_sql = SQLServerThread.getSQLServer().getTransactionSQL(this.request.getTargetConnectionProperties());
		  System.out.println(new StringBuilder("FROM**").append(this.request.getConnectionProperties().getDisplayString()).toString());
		  System.out.println(new StringBuilder("TO**").append(this.request.getTargetConnectionProperties().getDisplayString()).toString());
		  // Each source schema is paired with its mapped target schema, and tables are listed from
		  // each side independently.
		  for (String fromSchema : this.request.getMappingFromSchemaNames()) {
            String toSchema = this.request.getMappingToSchemaName(fromSchema);
            //--- From
              Set<String> fromTableSet = sql.getTables(fromSchema);
            //---To
              Set<String> toTableSet = target_sql.getTables(toSchema);
              //---
              int tCnt = 1;
              // Restarts the monitor with one unit per source table, so a schema with 12 tables
              // expects 12 worked(1) calls.
              monitor.beginTask(String.format("Compare [%s]%s to [%s]%s",fromDisplay,fromSchema,toDisplay,toSchema), fromTableSet.size());
          ResultSetDataHolder2 rdh=null,rdh2=null;
          for (String fromTable : fromTableSet) {
            // Cancellation stops at the next table and returns before drhs is set or the view is
            // opened.
            if(monitor.isCanceled()){
              return Status.CANCEL_STATUS;
            }
            monitor.subTask(String.format("(%03d/%03d) Select %s.%s",tCnt,fromTableSet.size(),fromSchema,fromTable));
           try{
            //---To
              String toTable = null;
              // Names match ignoring case, so FOO in the source pairs with foo in the target; the
              // first match wins.
              for(String t : toTableSet){
                if (t.equalsIgnoreCase(fromTable)){
                  toTable = t;
                  break;
                }
              }
              //---
              if(toTable==null){//no such table
                //--- rdh2
                    rdh2= new ResultSetDataHolder2(new String[]{"Result"},null,DatabaseType.UNKNOWN);
                    rdh2.addRow(new String[]{new StringBuilder("The Table [").append(fromTable).append("] is nothing in this schema.").toString()});
                    rdh2.setTableNameE(fromTable);
                //--- rdh
                    rdh = new ResultSetDataHolder2(new String[]{"Result"},null,DatabaseType.UNKNOWN);
                    String target = String.format("Compare target %s#%s.%s is nothing", toDisplay,toSchema,fromTable);
                    rdh.addRow(new String[]{target});
                  rdh.setTableNameE(fromTable);
                  // Both sides are single-row message holders; the differ is keyed on column 0,
                  // and diff() is not called for this pair.
                  DiffToResultSetDataHolder differ = new DiffToResultSetDataHolder();
                  differ.diffConfigure(rdh, rdh2, new int[1]);
                  rList.add(differ);
              }else{
                  rdh = sql.getAllData2(fromSchema, fromTable, this.request);
                rdh2 = target_sql.getAllData2(toSchema, toTable, this.request);
                // If either side returns null data, the table adds no result entry.
                if(rdh != null && rdh2 != null){
                  DiffToResultSetDataHolder differ = new DiffToResultSetDataHolder();
                  // Key columns come from the source table only. Each result column whose name
                  // matches a key column, ignoring case, adds its position in result-column order:
                  // columns [ID, NAME, CODE] with keys [code, id] give [0, 2].
                  List<String> pkColNameList = sql.getTablePrimaryKeys(null, fromSchema, fromTable);
                  List<Integer> pkPosList = new ArrayList<Integer>();
                  String[] keys = rdh.getKey();
                  for(int jj = 0 ; jj < keys.length ; jj++){
                    for(String pkCol : pkColNameList){
                      if(keys[jj].equalsIgnoreCase(pkCol)){
                        pkPosList.add(jj);
                        break;
                      }
                    }
                  }
                  int[] dp = new int[pkPosList.size()];
                  // A table without primary keys is compared on column 0 alone, since a fresh
                  // int[1] holds 0.
                  if(pkColNameList.size() != 0){
                    for(int jj = 0 ; jj < dp.length ; jj++){
                      dp[jj] = pkPosList.get(jj);
                    }
                  }else{
                    dp = new int[1]; 
                  }
                  for(int m = 0 ; m < dp.length ; m++){
                    fLogger.info(new StringBuilder("Compare Key->").append(dp[m]).toString());
                  }
                  differ.diffConfigure(rdh, rdh2,dp);
                  differ.diff();
                  rList.add(differ);
                }
              }
              //--
              tCnt++;
            }catch(Exception e){
              // A failure on one table is logged at debug level and the loop continues; the
              // monitor still advances by one.
              fLogger.debug("",e);
              }
              monitor.worked(1);
          }
		  }
	  }
      // Results keep their collection order: structure differences first, then table diffs schema
      // by schema.
      this.drhs = rList.toArray(new DiffToResultSetDataHolder[rList.size()]);
      monitor.setTaskName("Result");
      monitor.worked(1);
      // Application.exec runs this job's Runnable run(), which shows drhs.
      Application.exec(this);
    } catch (Throwable e) {
        fLogger.warn("", e);
        throw new SQLException(e);
    }
    return ret;
  }
	
}
