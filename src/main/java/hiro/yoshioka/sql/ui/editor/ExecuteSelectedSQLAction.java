/*
 * Runs only the selected text: the connection and selection are fixed at construction, the enabled
 * state is computed once in the constructor, and the inherited run parses the selection afresh
 * with a parser chosen by the connection's driver instead of the editor's cached parse.
 */
package hiro.yoshioka.sql.ui.editor;

import hiro.yoshioka.ast.sql.util.IProposalableParserUtil;
import hiro.yoshioka.ast.sql.util.ProposalParserFactory;
import hiro.yoshioka.sql.params.ConnectionProperties;

/**
 * SQLエディタで選択した部分の文だけを実行するアクション(エディタのコンテキストメニュー)。<br>
 * 選択が無い、又は接続していない場合は無効。
 */
public class ExecuteSelectedSQLAction extends ExecuteSQLAction {

	private ConnectionProperties fConnectionProperties;

	private String fSelection;

	public ExecuteSelectedSQLAction(SQLEditor editor,
			ConnectionProperties properties, String selection) {
		super(editor, Messages.getString("ExecuteSelectedSQLAction.text"));
		fConnectionProperties = properties;
		fSelection = selection;
		setEnabled(isExecutable());
	}

	@Override
	protected ConnectionProperties getConnectionProperties() {
		return fConnectionProperties;
	}

	@Override
	protected boolean isExecutable() {
		// A selection of only whitespace counts as empty and leaves the action disabled.
		return super.isExecutable() && fSelection != null
				&& fSelection.trim().length() > 0;
	}

	@Override
	protected IProposalableParserUtil getParserUtil(ConnectionProperties p) {
		return createParserUtil(p, fSelection);
	}

	static IProposalableParserUtil createParserUtil(ConnectionProperties p,
			String sql) {
		IProposalableParserUtil util = ProposalParserFactory.createFactory(
				p.getDriverName()).createParserUtil(sql, p.getDBRootResource());
		util.parse();
		return util;
	}
}
