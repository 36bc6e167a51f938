/*
 * Walks the tree and records, in document order, each node that starts before the position
 * backWord derives from data, skipping the subtree of any node that does not. When the outermost
 * call finishes, assist reads the tokens before that position and picks column, table or
 * after-condition keyword completion, using the recorded nodes to learn which clause a token lies
 * in.
 */
package hiro.yoshioka.ast.sql.oracle.util;

import hiro.yoshioka.ast.sql.RowColumn;
import hiro.yoshioka.ast.sql.oracle.ASTFrom;
import hiro.yoshioka.ast.sql.oracle.ASTGroupByClause;
import hiro.yoshioka.ast.sql.oracle.ASTInsertColumns;
import hiro.yoshioka.ast.sql.oracle.ASTOrderByClause;
import hiro.yoshioka.ast.sql.oracle.ASTSelectColumns;
import hiro.yoshioka.ast.sql.oracle.ASTSetClause;
import hiro.yoshioka.ast.sql.oracle.ASTWhereClause;
import hiro.yoshioka.ast.sql.oracle.SimpleNode;
import hiro.yoshioka.ast.sql.oracle.Token;
import hiro.yoshioka.ast.sql.oracle.WolfSQLParserConstants;
import hiro.yoshioka.ast.sql.util.ASTAssist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * カーソルより前で始まるノードを文書順に集めるVisitor(dataはカーソル位置)。<br>
 * あわせてカーソルの前のトークン(入力中の語があればその前)から補完を決める: WHERE, AND, 比較演算子などの後は
 * カラム、FROM, JOIN, UPDATE, INTO などの後はテーブル、WHEREの完結した条件の後は AND, OR, GROUP BY, ORDER BY。
 */
public class PastCheckSQLNodeVisitor extends DefaultSQLNodeVisitor implements
		WolfSQLParserConstants {

	static final Set<Integer> COLUMN_FOLLOWS = new HashSet<Integer>(Arrays.asList(SELECT,
			DISTINCT, WHERE, AND, OR, NOT, ON, HAVING, PRIOR, SET, LIKE, BETWEEN, EQUAL,
			NOTEQUAL, NOTEQUAL2, NOTEQUAL3, LESS, LESSEQUAL, GREATER, GREATEREQUAL));

	static final Set<Integer> COMPARISONS = new HashSet<Integer>(Arrays.asList(EQUAL, NOTEQUAL,
			NOTEQUAL2, NOTEQUAL3, LESS, LESSEQUAL, GREATER, GREATEREQUAL, LIKE));

	static final Set<Integer> TABLE_FOLLOWS = new HashSet<Integer>(Arrays.asList(FROM, JOIN,
			UPDATE, INTO, TABLE));

	static final String[] AFTER_CONDITION = { "AND", "OR", "GROUP BY", "ORDER BY" };

	/**
	 * カーソル位置から決まった補完。決まらなければnull
	 */
	public ASTAssist fAssist;

	/**
	 * Nesting of doJob calls; assist runs once, in the outermost call, after every node has been
	 * recorded, since in() reads them.
	 */
	int fDepth;

	public Object doJob(SimpleNode node, Object data) {
		RowColumn before = ((RowColumn) data).backWord();
		if (node.getFirstToken() == null || !before.isAfter(node.getFirstToken())) {
			return v;
		}
		v.add(node);
		fDepth++;
		for (int i = 0; i < node.jjtGetNumChildren(); i++) {
			((SimpleNode) node.jjtGetChild(i)).jjtAccept(this, data);
		}
		fDepth--;
		if (fDepth == 0) {
			fAssist = assist(node, before);
		}
		return v;
	}

	ASTAssist assist(SimpleNode root, RowColumn before) {
		List<Token> tokens = new ArrayList<Token>();
		for (Token t = (Token) root.getFirstToken(); t != null && t.kind != EOF
				&& before.isAfter(t); t = t.next) {
			tokens.add(t);
		}
		int i = tokens.size() - 1;
		if (i >= 0) {
			Token last = tokens.get(i);
			// A last token ending at the position with a letter or digit is the word being typed,
			// so the token before it decides: in "FROM EM", FROM gives table completion.
			if (last.endLine == before.getRow() && last.endColumn == before.getColumn()
					&& Character.isLetterOrDigit(last.image.charAt(last.image.length() - 1))) {
				i--;
			}
		}
		if (i < 0) {
			return null;
		}
		Token prev = tokens.get(i);
		Token pp = (i > 0) ? tokens.get(i - 1) : null;
		// Also covers "INTO T (" before any column list node exists: prev is "(" and the token two
		// back is INTO.
		boolean insertColumns = (prev.kind == COMMA || prev.kind == OPENPAREN)
				&& (in(prev, ASTInsertColumns.class) || i > 1 && tokens.get(i - 2).kind == INTO);
		// Column rules are checked first, so "WHERE A = " yields columns rather than keywords.
		if (COLUMN_FOLLOWS.contains(prev.kind) || prev.kind == BY || insertColumns
				|| prev.kind == COMMA && (in(prev, ASTSelectColumns.class)
						|| in(prev, ASTOrderByClause.class) || in(prev, ASTGroupByClause.class)
						|| in(prev, ASTSetClause.class))) {
			return new ASTAssist(ASTAssist.COLUMN);
		}
		if (TABLE_FOLLOWS.contains(prev.kind) || prev.kind == COMMA && in(prev, ASTFrom.class)) {
			return new ASTAssist(ASTAssist.TABLE);
		}
		// A finished condition such as "WHERE A = 1 " has pp "="; a closing paren, IS NULL or NOT
		// NULL also count, and AND, OR, GROUP BY, ORDER BY are offered.
		if (in(prev, ASTWhereClause.class) && !in(prev, ASTGroupByClause.class)
				&& !in(prev, ASTOrderByClause.class) && pp != null
				&& (COMPARISONS.contains(pp.kind) || prev.kind == CLOSEPAREN
						|| prev.kind == NULL && (pp.kind == IS || pp.kind == NOT))) {
			ASTAssist assist = new ASTAssist(ASTAssist.NOTHING);
			assist.addKeyWords(AFTER_CONDITION);
			return assist;
		}
		return null;
	}

	/**
	 * 集めたノードのうち、トークンを含む指定クラスのノードがあるか
	 */
	boolean in(Token token, Class<?> type) {
		// Only the nodes recorded by doJob are searched, by the token's start position.
		RowColumn at = new RowColumn(token.beginLine, token.beginColumn);
		for (Object o : v) {
			SimpleNode node = (SimpleNode) o;
			if (type.isInstance(node) && at.isInside(node.getFirstToken(), node.getLastToken())) {
				return true;
			}
		}
		return false;
	}
}
