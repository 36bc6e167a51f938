/*
 * Scans the tree's token chain for a comparison operator next to NULL in either order, marks the
 * innermost node holding both tokens with MESSAGE and records that node. A pair whose innermost
 * node is a SET clause is left alone.
 */
package hiro.yoshioka.ast.sql.oracle.util;

import hiro.yoshioka.ast.sql.IToken;
import hiro.yoshioka.ast.sql.RowColumn;
import hiro.yoshioka.ast.sql.oracle.ASTSetClause;
import hiro.yoshioka.ast.sql.oracle.SimpleNode;
import hiro.yoshioka.ast.sql.oracle.Token;
import hiro.yoshioka.ast.sql.oracle.WolfSQLParserConstants;

/**
 * NULLとの比較("= NULL", "&lt;&gt; NULL"など。常に真にならない)を探し、比較演算子とNULLを含む一番内側の
 * ノードをエラーノードにするVisitor(エディタに問題マーカーが付く)。UPDATEのSETの代入は対象外。
 */
public class NullCompareNodeVisitor extends DefaultSQLNodeVisitor implements
		WolfSQLParserConstants {

	static final String MESSAGE = "Comparison with NULL is never true; use IS NULL or IS NOT NULL";

	public Object doJob(SimpleNode root, Object data) {
		Token prev = null;
		for (Token t = (Token) root.getFirstToken(); t != null && t.kind != EOF; prev = t, t = t.next) {
			// "A = NULL" pairs = with NULL, and "NULL <> A" pairs NULL with <>.
			if (prev != null && (isEquality(prev) && t.kind == NULL || prev.kind == NULL && isEquality(t))) {
				SimpleNode node = innermost(root, prev, t);
				// A node that already holds an error is not marked again.
				if (node != null && !(node instanceof ASTSetClause) && !node.containErrorNode) {
					node.setErrorString(MESSAGE);
					v.add(node);
				}
			}
		}
		return v;
	}

	/**
	 * 二つのトークンを含む一番内側のノード。SETの中ならSetClause
	 */
	static SimpleNode innermost(SimpleNode node, IToken a, IToken b) {
		// Stops at a SET clause, so an assignment such as SET A = NULL ends here and doJob skips
		// it.
		if (node instanceof ASTSetClause) {
			return node;
		}
		for (int i = 0; i < node.jjtGetNumChildren(); i++) {
			SimpleNode child = (SimpleNode) node.jjtGetChild(i);
			if (contains(child, a) && contains(child, b)) {
				return innermost(child, a, b);
			}
		}
		return node;
	}

	static boolean contains(SimpleNode node, IToken t) {
		// Only the token's start position is tested.
		return new RowColumn(t.getBeginLine(), t.getBeginColumn()).isInside(node.getFirstToken(),
				node.getLastToken());
	}

	static boolean isEquality(Token t) {
		return t.kind == EQUAL || t.kind == NOTEQUAL || t.kind == NOTEQUAL2 || t.kind == NOTEQUAL3;
	}
}
