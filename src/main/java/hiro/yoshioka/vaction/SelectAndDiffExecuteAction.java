/*
 * Re-runs the SQL statements of a result-set view in a background job and compares each fresh
 * result with the result the view already holds. run(IAction) schedules MyJob.
 * MyJob.run(IProgressMonitor) queries the view's connection once per statement, builds one
 * DiffToResultSetDataHolder per statement and stores them in fResult. It then passes itself to
 * Application.exec, and its run() method shows fResult. init must be called before run, because
 * fIView is only set there.
 */
package hiro.yoshioka.vaction;

import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sdh.diff.DiffToResultSetDataHolder;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.ui.view.DiffResultSetView;
import hiro.yoshioka.ui.view.IResultSetView;
import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.wolfdbmanager.Application;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class SelectAndDiffExecuteAction implements IViewActionDelegate {

  public static String ID = "SelectAndDiffExecuteActionID";

  protected Log fLogger = LogFactory.getLog(getClass());

  IResultSetView fIView;

  public SelectAndDiffExecuteAction(){
    super();
  }

  public void init(IViewPart view) {
    // A view that is not an IResultSetView makes this cast throw ClassCastException.
    fIView = (IResultSetView)view;
  }

  public void run(IAction action) {
    MyJob job = new MyJob(fIView.getTitle());
    // Marks the job as user-initiated in the Eclipse Jobs API.
    job.setUser(true);
    job.schedule();
  }

  public void selectionChanged(IAction action, ISelection selection) {
  }

  class MyJob extends Job implements Runnable {
    DiffToResultSetDataHolder[] fResult = new DiffToResultSetDataHolder[0];

    public MyJob(String name){
      super("SELECTION TABLES ["+name+"]");
    }

    protected IStatus run(IProgressMonitor monitor){
      IStatus ret = Status.CANCEL_STATUS;
      try{
        String[] execution_sql = fIView.getSQLStatements();
        // Total work is one unit per statement plus one for the final result step.
        monitor.beginTask("EXECUTE SELECTION", execution_sql.length+1);
        ArrayList<DiffToResultSetDataHolder> rList = new ArrayList<DiffToResultSetDataHolder>();
        // Index i is used together into getSQLStatements, getResultSetDataHolders and
        // getMatchingPos, so those arrays must line up by position.
        for(int i=0;i<execution_sql.length;i++){
          String disp = fIView.getConnectionPropertiesDisplay();
          // The connection is looked up again on every pass by the view's display name.
          ConnectionProperties connectionProperties = SQLServerThread.getSQLServer().getConnectionSettingBean().getConnectionPropertiesByDisplay(disp);
          ITransactionSQL sql = SQLServerThread.getSQLServer().getTransactionSQL(connectionProperties);
          ResultSetDataHolder2 rdh = null;
          try{
            monitor.setTaskName("SELECT "+fIView.getResultSetDataHolders()[i].getTableNameE());
            rdh = sql.executePrepareQuery(execution_sql[i], StringUtil.EMPTY_STRING_ARRAY);
            // The names from the existing holder are copied onto the new result, so both sides of
            // the comparison carry the same table and schema names.
            rdh.setTableName(fIView.getResultSetDataHolders()[i].getTableName());
            rdh.setTableNameE(fIView.getResultSetDataHolders()[i].getTableNameE());
            rdh.setSchemaNameE(fIView.getResultSetDataHolders()[i].getSchemaNameE());
            monitor.worked(1);
          }catch(SQLException e){
            fLogger.warn(e);
            // The first SQLException ends the job with an ERROR status. Comparisons already built
            // are dropped and no view is updated.
            return new Status(IStatus.ERROR, getClass().getName(), e.getMessage(), e);
          }
          DBRoot root = connectionProperties.getDBRootResource();
          root.getCurrentSchema();
          DiffToResultSetDataHolder differ = new DiffToResultSetDataHolder();
          int[] matchingPos = fIView.getMatchingPos()[i];
          // When no matching positions are given, a single position 0 is used.
          if(matchingPos.length==0) matchingPos = new int[1];
          for(int k=0;k<matchingPos.length;k++){
            fLogger.info("Compare Key->"+matchingPos[k]);
          }
          // without primary keys, the matching positions (shifted down by one) serve as keys
          if(rdh.getPkPositions()==null || rdh.getPkPositions().length==0){
            // For example, matchingPos {1,3} gives pkPositions {0,2}.
            int[] pkPositions = new int[matchingPos.length];
            for(int k=0;k<matchingPos.length;k++){
              pkPositions[k] = matchingPos[k]-1;
            }
            rdh.setPkPositions(pkPositions);
          }
          // The held result is passed first and the fresh one second; run() later reads the fresh
          // one back through getRightTarget.
          differ.diffConfigure(fIView.getResultSetDataHolders()[i], rdh, matchingPos);
          differ.diff();
          rList.add(differ);
        }
        fResult = rList.toArray(new DiffToResultSetDataHolder[rList.size()]);
        monitor.setTaskName("Result");
        monitor.worked(1);
        Application.exec(this);
        return ret;
      }catch(Throwable e){
        fLogger.warn(e);
        ret = Status.CANCEL_STATUS;
      }
      return ret;
    }

    @Override
    public void run() {
      // A view that is already a diff view is refilled in place. Its title compares the creation
      // times (%tT, hours:minutes:seconds) of the first holder in each of the first two input
      // groups.
      if(fIView instanceof DiffResultSetView){
        ((DiffResultSetView)fIView).setInput(fResult, true);
        ResultSetDataHolder[][] inputs = ((DiffResultSetView)fIView).getInput();
        String title = String.format("%tT <> %tT",
            inputs[0][0].createTime,
            inputs[1][0].createTime
        );
        ((DiffResultSetView)fIView).setPartName("Compare ["+title+"]");
      }else{
        // Otherwise a new diff view is opened. It gets the source view's connection, SQL and
        // matching positions, so it can run the same comparison again.
        DiffResultSetView view = Application.showAndCreateDiffRstView(fIView.getTitle());
        String title = String.format("%tT <> %tT",
            fIView.getResultSetDataHolders()[0].createTime,
            fResult[0].getRightTarget().createTime
        );
        view.setPartName("Compare ["+title+"]");
        view.setInput(fResult, true);
        view.setConnectionPropertiesDisplay(fIView.getConnectionPropertiesDisplay());
        view.setSQLStatements(fIView.getSQLStatements());
        view.setMatchingPos(fIView.getMatchingPos());
      }
    }
  }

}
