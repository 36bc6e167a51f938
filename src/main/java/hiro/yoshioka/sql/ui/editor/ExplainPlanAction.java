/*
 * Sends the statement given at construction as an EXPLAIN_PLAN request and shows the result with
 * the inherited ResultShowListener; enablement is decided once in the constructor.
 */
package hiro.yoshioka.sql.ui.editor;

import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.engine.TransactionRequest;

/**
 * カーソル位置の文の実行計画をEXPLAIN_PLAN要求で求め、エディタの題名の結果ビューに表示するアクション(エディタのコンテキストメニュー)。<br>
 * 文が無い、又は接続していない場合は無効。
 */
public class ExplainPlanAction extends ExecuteSQLAction {

	private String fStatement;

	public ExplainPlanAction(SQLEditor editor, String statement) {
		super(editor, Messages.getString("ExplainPlanAction.text"));
		fStatement = statement;
		setEnabled(isExecutable());
	}

	@Override
	protected boolean isExecutable() {
		return super.isExecutable() && fStatement.length() > 0;
	}

	@Override
	public void run() {
		// Unlike the inherited run, no row limit, timeout, updatable mode or scripting settings
		// are applied, only the part name.
		TransactionRequest req = new TransactionRequest(SQLOperationType.EXPLAIN_PLAN,
				getConnectionProperties(), fStatement);
		req.setPartName(fEditor.getTitle());
		req.addListener(new ResultShowListener());
		SQLServerThread.putRequest(req);
	}
}
