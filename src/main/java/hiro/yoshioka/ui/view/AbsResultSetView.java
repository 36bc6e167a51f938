/*
 * Base for result-set views that hold one ResultSetDataHolder2 plus the display string of its
 * connection, and that can write edits back or run the query again. reflect() commits the cell
 * being edited through the subclass's lostFocus(), asks the holder for prepared statements, finds
 * the connection properties by the stored display string and executes each statement through that
 * connection's transaction SQL. refresh() rebuilds the holder's prepared query with its binds and
 * table, attaches a GeneralTableShowRequest listener, closes the view with this title and queues
 * the request on the SQL server thread. Both need setConnectionPropertiesDisplay and the holder to
 * be set first.
 */
package hiro.yoshioka.ui.view;

import hiro.yoshioka.preferences.PreferenceUtil;
import hiro.yoshioka.sdh2.ReflectionPreparedStatement;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.util.CommentInfo;
import hiro.yoshioka.sql.util.GeneralTableShowRequest;
import hiro.yoshioka.wolfdbmanager.Application;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.ui.part.ViewPart;

public abstract class AbsResultSetView extends ViewPart implements IResultSetView{
	protected transient Log log = LogFactory.getLog(getClass());

	/**
	 * Set by subclasses when input arrives. reflect(), refresh() and getSQLStatements()
	 * dereference it with no null check.
	 */
	ResultSetDataHolder2 fResultSetDataHolder;

	/** コメント */
	protected CommentInfo comInfo;

	/**　Connection文字列*/
	private String connectionPropertiesDisplayString;

	public ResultSetDataHolder2 getInput() {
		return fResultSetDataHolder;
	}

	/**
	 * ビューのタイトルバーを設定します。
	 *
	 * @param name タイトルに表示するテキスト
	 */
	@Override
	public void setPartName(String name) {
		super.setPartName(name);
	}

	/**
	 * 設定されたコメントを取得します。
	 *
	 * @return コメント情報
	 */
	public CommentInfo getCommentInfo() {
		return comInfo;
	}

	/**
	 * 修正されたテーブル情報を反映します。
	 * @return 成功時はtrue。失敗時はFalse
	 */
	public boolean reflect() {
		try {
			// Runs first so a cell still being edited is committed into the holder before the
			// holder builds the statements.
			lostFocus();

			ReflectionPreparedStatement[] st = fResultSetDataHolder
					.reflect();

			String disp = getConnectionPropertiesDisplay();
			// The connection is looked up by its display string, so each view writes back through
			// the connection its result came from.
			ConnectionProperties p = SQLServerThread.getSQLServer()
					.getConnectionSettingBean().getConnectionPropertiesByDisplay(
							disp);

			ITransactionSQL sql = SQLServerThread.getSQLServer()
					.getTransactionSQL(p);

			// Statements run in array order. If one throws, the rest are skipped, and the catch
			// reports the error and returns false.
			for (int i = 0; i < st.length; i++) {
				sql.execute(st[i]);
			}

			Application.setStatus(Messages.getString("AbsResultSetView.0")); //$NON-NLS-1$
		} catch (Throwable e) {
			// Any Throwable, including a failed connection lookup, is logged and shown in an error
			// dialog instead of being propagated.
			log.error("", e);//$NON-NLS-1$
			Application.openErrorDialog(null, Messages.getString("AbsResultSetView.2"), e); //$NON-NLS-1$
			return false;
		}
		return true;
	}


	/**
	 * 現在のリザルトのデータを再取得します。
	 */
	public void refresh() {
		TransactionRequest req = null;
			Object[] binds = fResultSetDataHolder.getBinds();

			String disp = getConnectionPropertiesDisplay();
			ConnectionProperties p = SQLServerThread.getSQLServer()
					.getConnectionSettingBean().getConnectionPropertiesByDisplay(
							disp);
			System.out.println("aaaaaaaa: has? " + fResultSetDataHolder.hasResultSetMetaData());
			// The table is looked up under the connection's root resource by the holder's schema
			// and table names. It is passed with the SQL and binds so the rerun targets the same
			// table.
			IDBTable table = p.getDBRootResource().getTable(fResultSetDataHolder.getSchemaNameE(), fResultSetDataHolder.getTableNameE());
			req = new TransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY,
					p, fResultSetDataHolder.getSqlStatement(), binds, table);

			req.setPartName(getTitle());
			// Copies the for-update flag, table names and primary-key positions from the current
			// holder into the listener attached to the request.
			GeneralTableShowRequest tr = new GeneralTableShowRequest(req,
					fResultSetDataHolder.isForUpdate());
			tr.tableName = fResultSetDataHolder.getTableName();
			tr.tableNameE = fResultSetDataHolder.getTableNameE();
			tr.pkPositions = fResultSetDataHolder.getPkPositions();
			req.addListener(tr);
			req.setTimeOut(PreferenceUtil
					.getInt("SQL_TIMEOUT_NUM")); //$NON-NLS-1$

			// Closes the view with this title, then queues the request.
			Application.closeView(getTitle());
			SQLServerThread.putRequest(req);
	}

	//--- フォーカスが外れる場合の処理(エディター上のセルを確定します)
	abstract void lostFocus();

	@Override
	public ResultSetDataHolder2[] getResultSetDataHolders() {
		// Always a one-element array, whose element may be null.
		return new ResultSetDataHolder2[] { fResultSetDataHolder };
	}

	/**
	 * SQL文を取得します。
	 *
	 * @return 実行されたSQL文
	 */
	@Override
	public String[] getSQLStatements() {
		return new String[] { fResultSetDataHolder
				.getSqlStatement() };
	}

	@Override
	public int[][] getMatchingPos() {
		System.out.println("errrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr"); //$NON-NLS-1$

		return null;
	}

	@Override
	public String getConnectionPropertiesDisplay() {
		return connectionPropertiesDisplayString;
	}

	@Override
	public void setConnectionPropertiesDisplay(String connectionDisplayString) {
		connectionPropertiesDisplayString = connectionDisplayString;
	}

}
