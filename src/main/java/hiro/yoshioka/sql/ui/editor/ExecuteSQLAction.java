/*
 * Turns the SQL of a SQLEditor into a TransactionRequest and queues it on SQLServerThread; the
 * result comes back later through ResultShowListener, which opens a result view named after the
 * editor title. Subclasses override getConnectionProperties, isExecutable and getParserUtil. run
 * and the static createRequest stay shared, so every variant builds and applies its settings the
 * same way. update re-derives the enabled flag from the connection the editor has selected.
 */
package hiro.yoshioka.sql.ui.editor;

import hiro.yoshioka.ast.sql.mongo.util.WolfMongoParserUtil;
import hiro.yoshioka.ast.sql.util.IProposalableParserUtil;
import hiro.yoshioka.ast.sql.util.ProposalableParserUtil;
import hiro.yoshioka.preferences.PreferenceUtil;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.MongoTransactionRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.RequestAdaptor;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.ui.view.AbsResultSetView;
import hiro.yoshioka.ui.view.ChartResultSetView;
import hiro.yoshioka.ui.view.HistoryView;
import hiro.yoshioka.ui.view.ResultSetView;
import hiro.yoshioka.wolfdbmanager.Application;
import hiro.yoshioka.wolfdbmanager.resource.ImageManager;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * SQLエディタの文を、エディタで選んだ接続で実行し、結果をエディタの題名の結果ビューに表示するアクション。<br>
 * エディタの更新リスナ(SQLEditor.addUpdateListener)として、接続中の接続が選ばれている間だけ有効になる。
 */
public class ExecuteSQLAction extends Action implements IUpdate {

	protected static Log fLogger = LogFactory.getLog(ExecuteSQLAction.class);

	public static final String ID = "hiro.yoshioka.sql.ui.editor.ExecuteSQLAction";

	/** キーバインド用のコマンドID(plugin.xmlで宣言する) */
	public static final String COMMAND_ID = "hiro.yoshioka.sql.ui.editor.executeSQL";

	/**
	 * Supplies the text, connection, row limit, updatable mode and title of each request; may be
	 * null, as SQLEditorActionContributor creates its shared instance without an editor.
	 */
	protected SQLEditor fEditor;

	/**
	 * Only this public constructor registers the ID and the command id; subclasses built through
	 * the protected constructor get neither.
	 */
	public ExecuteSQLAction(SQLEditor editor) {
		this(editor, Messages.getString("ExecuteSQLAction.text"));
		setId(ID);
		setActionDefinitionId(COMMAND_ID);
	}

	protected ExecuteSQLAction(SQLEditor editor, String text) {
		super(text, ImageManager.getImageDescriptor("action/60execute.gif"));
		setToolTipText(text);
		fEditor = editor;
	}

	public void setEditor(SQLEditor editor) {
		fEditor = editor;
	}

	/**
	 * @return 実行する文を解析したもの。エディタ全体の文(エディタのキャッシュ)
	 */
	protected IProposalableParserUtil getParserUtil(ConnectionProperties p) {
		// The connection argument is ignored here; ExecuteSelectedSQLAction uses it to pick a
		// parser for the connection's driver.
		return fEditor.getUtil();
	}

	/**
	 * The connection is looked up by the display string the editor currently shows, so null means
	 * that string matches no known connection.
	 */
	protected ConnectionProperties getConnectionProperties() {
		return SQLServerThread.getSQLServer().getConnectionSettingBean()
				.getConnectionPropertiesByDisplay(
						fEditor.getConnectionDisplayString());
	}

	protected boolean isExecutable() {
		ConnectionProperties p = getConnectionProperties();
		return p != null && p.isConnected();
	}

	/**
	 * Returns quietly while no editor is attached, since every lookup goes through fEditor.
	 */
	public void update() {
		if (fEditor == null) {
			return;
		}
		Application.exec(new Runnable() {
			public void run() {
				setEnabled(isExecutable());
			}
		});
	}

	public void run() {
		ConnectionProperties p = getConnectionProperties();
		// Checked again at run time instead of relying on the enabled flag; without a connected
		// connection nothing is queued.
		if (p == null || !p.isConnected()) {
			return;
		}
		TransactionRequest req = createRequest(getParserUtil(p), p, fEditor
				.getMaxRowNum(), fEditor.isCanUpdatableMode(), fEditor.getTitle(),
				PreferenceUtil.getInt("SQL_TIMEOUT_NUM"));
		if (req == null) {
			return;
		}
		// Scripting settings and the listener are attached before putRequest, so they are in place
		// when the server thread reports completion.
		req.setScription(PreferenceUtil.getExternalJars(), ResourceMarker
				.getScriptFolder());
		req.addListener(new ResultShowListener());
		SQLServerThread.putRequest(req);
	}

	/**
	 * 解析した文から実行要求を作る。
	 * 
	 * @param util
	 *            解析済みの文
	 * @param title
	 *            結果ビューの題名
	 * @return 文が空、又はバインド入力が取り消された場合はnull
	 */
	static TransactionRequest createRequest(IProposalableParserUtil util,
			ConnectionProperties p, int maxRownum, boolean updatable,
			String title, int timeOut) {
		// Blank input yields null, e.g. a statement of only spaces and newlines trims to length 0.
		if (util == null || util.getSQLStatement().trim().length() == 0) {
			return null;
		}
		TransactionRequest req;
		// Mongo statements get PREPARED_EXECUTE_QUERY when doQuery is true and PREPARED_EXECUTE
		// otherwise, aimed at the first table the parser found.
		if (util instanceof WolfMongoParserUtil) {
			WolfMongoParserUtil mu = (WolfMongoParserUtil) util;
			MongoTransactionRequest mreq = new MongoTransactionRequest(mu
					.doQuery() ? SQLOperationType.PREPARED_EXECUTE_QUERY
					: SQLOperationType.PREPARED_EXECUTE, p, mu.getFirstTable());
			mreq.setParsedStatement(mu);
			mreq.addSqlStatement(mu.getSQLStatement());
			req = mreq;
		} else {
			req = ((ProposalableParserUtil) util).createTransactionRequest(p);
			if (req == null) {
				return null;
			}
		}
		// Applied after both branches, so Mongo and SQL requests share the row limit, timeout and
		// result view title.
		req.setMaxRownum(maxRownum);
		req.setTimeOut(timeOut);
		req.setPartName(title);
		req.requestForUpdatable = updatable;
		return req;
	}

	/**
	 * 実行結果を結果ビュー(コメントでチャート指定があればチャートビュー)に表示する。
	 */
	static class ResultShowListener extends RequestAdaptor {
		@Override
		public void called_done(final Request request, SQLOperationType operation,
				ConnectionProperties properties, Object result) {
			Application.exec(new Runnable() {
				public void run() {
					TransactionRequest tr = (TransactionRequest) request;
					// The error dialog does not end the handler: if the request still carries a
					// result holder, it is shown as well.
					if (tr.getException() != null) {
						Application.openErrorDialog(null, tr.getTitle(), tr
								.getException());
					}
					ResultSetDataHolder2 rdh = tr.getRdh();
					if (rdh == null) {
						return;
					}
					try {
						IDBTable table = tr.getIDBTable();
						if (table != null && table.getParent() != null) {
							rdh.setPkPositions(table.getPkPositions());
							rdh.setNamedInformationFromIDBTable(table, table
									.getParent().getName());
						}
						AbsResultSetView part;
						// Any view with this title is closed first, so each run replaces the
						// previous result instead of stacking views.
						Application.closeView(tr.getTitle());
						// The chart view is used only when comment directives set
						// supportChartResultSet; it receives the holder and the CommentInfo, while
						// the plain view receives the whole request.
						if (tr.getCommentInfo() != null
								&& tr.getCommentInfo().supportChartResultSet) {
							part = Application.showAndCreateChartRstView(tr
									.getTitle());
							((ChartResultSetView) part).setInput(rdh, tr
									.getCommentInfo());
						} else {
							part = Application.showAndCreateRstView(tr.getTitle());
							((ResultSetView) part).setInput(tr);
						}
						part.setPartName(tr.getTitle());
						HistoryView history = (HistoryView) Application
								.findActiveView("HistoryViewID");
						if (history != null) {
							history.resetHistory(null);
						}
					} catch (RuntimeException e) {
						// Runtime failures while building the view are logged, not thrown out of
						// the Runnable.
						fLogger.error("", e);
					}
				}
			});
		}
	}
}
