/*
 * Walks from the root and records each node whose token span holds the position passed as data,
 * descending only into such nodes, so the recorded nodes form the path down to the innermost one.
 * Along the way it keeps the last column and table reference met and marks column completion for a
 * node inside an insert column list or on a SET left side.
 */
package hiro.yoshioka.ast.sql.oracle.util;

import hiro.yoshioka.ast.sql.IQueryTableExpression;
import hiro.yoshioka.ast.sql.ISchemaTableColumn;
import hiro.yoshioka.ast.sql.RowColumn;
import hiro.yoshioka.ast.sql.oracle.ASTInsertColumns;
import hiro.yoshioka.ast.sql.oracle.ASTSetClauseElement;
import hiro.yoshioka.ast.sql.oracle.SimpleNode;
import hiro.yoshioka.ast.sql.util.ASTAssist;

/**
 * 指定位置(カーソル直前の文字)を最初のトークンと最後のトークンの間に含むノードを、根から順に集めるVisitor。
 * 途中のカラム参照・テーブル参照を覚え、INSERTのカラム並びやSETの左辺ならカラム補完とする。
 */
public class BetweenSQLNodeVisitor extends DefaultSQLNodeVisitor {

	/**
	 * 位置から決まった補完(INSERTのカラム並び、SETの左辺)
	 */
	public ASTAssist fLastAssist;

	/**
	 * 位置を含む一番内側のカラム参照
	 */
	public ISchemaTableColumn fASTSchemaTableColumn;

	/**
	 * 位置を含む一番内側のテーブル参照
	 */
	public IQueryTableExpression fASTQueryTableExpressionClause;

	public Object doJob(SimpleNode node, Object data) {
		RowColumn rc = (RowColumn) data;
		// A node outside the position is skipped along with its whole subtree.
		if (!rc.isInside(node.getFirstToken(), node.getLastToken())) {
			return v;
		}
		v.add(node);
		// Children are visited after their parent, so a deeper reference overwrites the outer one.
		if (node instanceof ISchemaTableColumn) {
			fASTSchemaTableColumn = (ISchemaTableColumn) node;
		}
		if (node instanceof IQueryTableExpression) {
			fASTQueryTableExpressionClause = (IQueryTableExpression) node;
		}
		SimpleNode parent = (SimpleNode) node.jjtGetParent();
		if (parent instanceof ASTInsertColumns
				|| (parent instanceof ASTSetClauseElement && parent.jjtGetChild(0) == node)) {
			fLastAssist = new ASTAssist(ASTAssist.COLUMN);
		}
		for (int i = 0; i < node.jjtGetNumChildren(); i++) {
			((SimpleNode) node.jjtGetChild(i)).jjtAccept(this, data);
		}
		return v;
	}
}
