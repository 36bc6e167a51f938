/*
 * Builds and submits a query for the selected table, and remembers the dialog's size so the caller
 * can reuse it. On execute it opens a SQL editor file named after the table and picks a request
 * type by backend: a Mongo request, a Domino request (by search query or by a list of UNIDs), or a
 * plain SQL request with bind values. The request is queued on the server thread and the dialog
 * closes at once. A listener on the request later shows the result in a chart or result-set view
 * and records the statement in history.
 */
package hiro.yoshioka.ui.view.internal;

import hiro.yoshioka.preferences.PreferenceUtil;
import hiro.yoshioka.sdh.BindObject;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.DominoTransactionRequest;
import hiro.yoshioka.sql.engine.MongoTransactionRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.RequestAdaptor;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.ui.editor.SQLEditor;
import hiro.yoshioka.sql.util.SQLHistoryManager;
import hiro.yoshioka.sql.util.SelectTableDialog;
import hiro.yoshioka.ui.view.AbsResultSetView;
import hiro.yoshioka.ui.view.ChartResultSetView;
import hiro.yoshioka.ui.view.HistoryView;
import hiro.yoshioka.ui.view.ResultSetView;
import hiro.yoshioka.wolfdbmanager.Application;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class WolfSelectTableDialog extends SelectTableDialog  {
	/**
	 * Defaults used when the constructor gets null sizes; close() overwrites both with the shell's
	 * final size, which callers read through the getters.
	 */
	int latest_width = 700;
	int latest_height = 620;

	public WolfSelectTableDialog(ConnectionProperties connectionProperties,Shell parent, IDBTable dbTable,Integer pref_width,Integer pref_height) {
		super(connectionProperties,parent, dbTable,null);
		if(pref_width !=null){
			latest_width = pref_width;
		}
		if(pref_height !=null){
			latest_height = pref_height;
		}
	}
	@Override
	public boolean close(){
		// Read before super.close(), because JFace disposes the shell when the window closes.
		latest_width = getShell().getBounds().width;
		latest_height = getShell().getBounds().height;
		return super.close();
	}
	public int getLatest_width() {
		return latest_width;
	}
	public int getLatest_height() {
		return latest_height;
	}

	@Override
	protected void createScriptItems(){
		// The choices are the entry names listed by the script folder.
		fScriptSelection.setItems(ResourceMarker.getScriptFolder().list());
	}

	/**
	 * Opens at the remembered size instead of the size JFace would compute from the contents.
	 */
	protected Point getInitialSize(){

		System.out.println("ini_latest_width="+latest_width);
		return new Point(latest_width,latest_height);
	}

	@Override
	protected void execute(boolean upd) {

		IFolder folder = ResourceMarker.getFolder(null, ResourceMarker.sqlFolder);
		// For table EMP the file is s__EMP.sql in the SQL folder; upd is passed on to the file
		// creation.
		IFile file = ResourceMarker.createFile(folder, "s__" + fIDBTable.getName()+ ".sql", upd);
		SQLEditor editor = Application.openNewSQLEditor(file, this.connectionProperties.getDisplayString());

		// Each branch below assigns this exactly once.
		final TransactionRequest trRequest;
		TransactionRequest req = null;
		sqlStatementString = sqlText.getText();
		if(isMongo()){
			MongoTransactionRequest mreq =  new MongoTransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY,connectionProperties,fIDBTable);
			trRequest = mreq;
			mreq.setQueryUsesedToSearch(queryUsesedToSearch);
			mreq.addSqlStatement(sqlStatementString);
			mreq.requestForUpdatable = upd;
			mreq.makeBlob = btMakeBlob.getSelection();

			mreq.setQueryUsesedToSearch(queryUsesedToSearch);
			mreq.setReturnFields(returnFields);
			mreq.setOrderBy(orderBy);
			mreq.setMaxRownum(fMaxRowsFromDB.getSelection());
			mreq.setPartName(fIDBTable.getName());
		}else if(isDomino()){


			if(this.unidUsingButton.getSelection()){
				// one UNID per line
				String[] uids = sqlStatementString.split("\r\n|\r|\n");
				trRequest = new DominoTransactionRequest(SQLOperationType.UNID_EXECUTE_QUERY,connectionProperties,uids);
				trRequest.setTable(fIDBTable);
			}else{
				trRequest = new DominoTransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY,connectionProperties,fIDBTable);
			}
			((DominoTransactionRequest)trRequest).setDominoSearchQuery(this.dominoSearchQuery);
			trRequest.addSqlStatement(this.getSqlStatementString());
			trRequest.setMaxRownum(fMaxRowsFromDB.getSelection());
		}else{
			// Stays null when there are no conditions; otherwise holds the condition values in the
			// map's iteration order.
			Object[] bind = (Object[])null;
			if(fCondMap.size() > 0){
				Collection<BindObject> cv = fCondMap.values();
				bind = cv.toArray(new Object[cv.size()]);
			}
			trRequest = new TransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY,connectionProperties,getSqlStatementString()
					,bind , fIDBTable);
		}//if
		editor.setText(this.getSqlStatementString());
		editor.setConnectionCombo(SQLServerThread.getSQLServer().getConnectionSettingBean().getDisplayStrings()
				,connectionProperties.getDisplayString());
		trRequest.setScription(PreferenceUtil.getExternalJars(),ResourceMarker.getScriptFolder());

		// Runs for every backend, so Mongo and Domino requests also receive the dialog's
		// conditions.
		Iterator<String> it = fCondMap.keySet().iterator();
		while(it.hasNext()) {
			String key = it.next();
			trRequest.addWhereCondition(key,fCondMap.get(key));
		}

		// These settings are applied after the branch so every request type gets them, repeating
		// values already set in the Mongo and Domino branches.
		trRequest.makeBlob = btMakeBlob.getSelection();
		trRequest.requestForUpdatable = upd;
		trRequest.setSelectColumnList(selectColumnList);
		trRequest.setMaxRownum(fMaxRowsFromDB.getSelection());
		editor.setMaxRowNum(fMaxRowsFromDB.getSelection());
		// Replaces the table-name part name set in the Mongo branch with the active editor's
		// title.
		trRequest.setPartName(Application.getActiveSQLEditor().getTitle());

		trRequest.addListener(new RequestAdaptor(){
			// total is -1 until beginTask reports a row count; the status then reads like "Fetch
			// [20/100]".
			int total = -1;
			int worked = 0;
			String taskName = "";
			@Override
			public void beginTask(String taskName,int row) {
				this.total = row;
				this.worked = 0;
				this.taskName = taskName;
				setStatus();

			}
			@Override
			public void worked(int amount){
				this.worked += amount;
				setStatus();
			}
			private void setStatus(){
				Application.setStatus(String.format("%s [%d/%d]", taskName,worked,total));
			}
			@Override
			public void called_done(final Request request, SQLOperationType operation,
					ConnectionProperties properties,Object result) {

				Application.exec(new Runnable(){
					@Override
					public void run() {
						// An exception opens an error dialog, but handling still goes on whenever
						// a result holder is present.
						TransactionRequest tr = (TransactionRequest)request;
						if(request.getException() != null){
							Application.openErrorDialog(Display.getCurrent().getActiveShell(), "errrrror",tr.getException());
						}
						if(tr.getRdh() == null){
							return;
						}
						ResultSetDataHolder2 rdh = tr.getRdh();
						try {
							AbsResultSetView part = null;
							// Any view with the same title is closed first, so each title maps to
							// one result view.
							Application.closeView(tr.getTitle());
							// The comment info on the request decides between the chart view and
							// the tabular view.
							if(tr.getCommentInfo().supportChartResultSet){
								part = Application.showAndCreateChartRstView(tr.getTitle());
								((ChartResultSetView)part).setInput(rdh,tr.getCommentInfo());
							}else{
								part = Application.showAndCreateRstView(tr.getTitle());
								((ResultSetView)part).setInput(tr);

							}
							fLogger.info("PK="+fIDBTable.getPkPositions());
							// Primary-key positions come from the table metadata, not from the
							// result itself.
							tr.getRdh().setPkPositions(fIDBTable.getPkPositions());
							part.setPartName(tr.getTitle());
							part.showBusy(true);
							rdh.setNamedInformationFromIDBTable(fIDBTable,fIDBTable.getParent().getName());
							SQLHistoryManager.getInstance().addStatement(tr);
							// The history view is refreshed only when it can be found.
							HistoryView history = (HistoryView)Application.findActiveView("HistoryViewID");
							if(history!= null){
								history.resetHistory(null);
							}
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}});
			}
		});
		// Queued for the server thread; the dialog closes without waiting for the result.
		SQLServerThread.putRequest(trRequest);

		close();
	}
}
