/*
 * Runs a single operation on a connection, with the operation's name as the label. For operations
 * flagged by typeOfTransationRequest, createRequest builds a TransactionRequest with an empty
 * argument array; otherwise it builds a plain request. When a result table comes back, called_done
 * shows it on the UI thread: SELECT_SESSION goes to the session view, and every other operation
 * goes to a result view named after the operation.
 */
package hiro.yoshioka.ui.action;

import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.ui.view.ExplorerView;
import hiro.yoshioka.ui.view.ResultSetView;
import hiro.yoshioka.wolfdbmanager.Application;

/**
 * 接続に対する一つの操作(コミット・ロールバック・キャンセル・セッション・ロック・WORST SQL など)を実行するアクションです。<br>
 * 結果の表があれば、セッションはセッションビューへ、その他は操作名のResultSetViewへ表示します。
 */
public class DefaultSQLAction extends SQLAction {

	ExplorerView fView;

	public DefaultSQLAction(ExplorerView view, SQLOperationType operation, ConnectionProperties connectionProperties) {
		super(operation, AS_PUSH_BUTTON, connectionProperties);
		fView = view;
		setText(operation.name());
	}

	@Override
	protected Request createRequest() {
		if (fOperation.typeOfTransationRequest()) {
			// These operations take no arguments, so an empty String array is passed.
			return new TransactionRequest(fOperation, connectionProperties, new String[0]);
		}
		return super.createRequest();
	}

	@Override
	public void called_done(final Request request, final SQLOperationType type, final ConnectionProperties used,
			Object result) {
		super.called_done(request, type, used, result);
		if (request.getRdh() == null) {
			return;
		}
		Application.exec(new Runnable() {
			public void run() {
				ResultSetView view;
				if (type == SQLOperationType.SELECT_SESSION) {
					view = (ResultSetView) Application.showAndCreateSessionView();
				} else {
					view = Application.showAndCreateRstView(type.name());
				}
				if (view != null) {
					view.setInput(request);
					// The tab title joins the operation and connection names; SELECT_SESSION on a
					// connection shown as "x" becomes "SELECT_SESSION [x]".
					view.setPartName(String.format("%s [%s]", type.name(), used.getDisplayString())); //$NON-NLS-1$
				}
			}
		});
	}
}
