/*
 * Finds the ORDER BY clause nearest the root and turns each of its elements into one record,
 * reading the element text from fSQL by token positions.
 */
package hiro.yoshioka.ast.sql.oracle.util;

import hiro.yoshioka.ast.sql.AbsSimpleNode;
import hiro.yoshioka.ast.sql.ISchemaTableColumn;
import hiro.yoshioka.ast.sql.oracle.ASTOrderByClause;
import hiro.yoshioka.ast.sql.oracle.SimpleNode;
import hiro.yoshioka.ast.sql.oracle.Token;
import hiro.yoshioka.ast.sql.oracle.WolfSQLParserConstants;
import hiro.yoshioka.sdh.StringRecordData;

import java.util.ArrayList;
import java.util.List;

/**
 * 一番外側のORDER BYの並びを集めるVisitor。要素ごとにカラム名(式はその文字列)、降順なら後ろに " DESC"。
 */
public class SimpleOrderbyVisitor extends DefaultSQLNodeVisitor {

	String fSQL;

	List<StringRecordData> fOrderbyColumnList = new ArrayList<StringRecordData>();

	boolean fDone;

	public SimpleOrderbyVisitor(String sql) {
		fSQL = sql;
	}

	/**
	 * 根から幅優先でたどり、最初に見つかったORDER BYを使う
	 */
	public Object doJob(SimpleNode node, Object data) {
		List<AbsSimpleNode> level = new ArrayList<AbsSimpleNode>();
		level.add(node);
		// The level that holds a match still finishes, but fDone stops any deeper level, and a
		// later ORDER BY on the same level is ignored.
		while (!level.isEmpty() && !fDone) {
			List<AbsSimpleNode> next = new ArrayList<AbsSimpleNode>();
			for (AbsSimpleNode n : level) {
				if (n instanceof ASTOrderByClause && !fDone) {
					fDone = true;
					for (AbsSimpleNode element : n.getChildren()) {
						add(element);
					}
				}
				for (AbsSimpleNode child : n.getChildren()) {
					next.add(child);
				}
			}
			level = next;
		}
		return v;
	}

	private void add(AbsSimpleNode element) {
		ISchemaTableColumn column = SimpleSelectionVisitor.plainColumn(fSQL, element);
		// Trailing ASC or DESC and NULLS FIRST/LAST are stripped case-insensitively: "SAL * 2 DESC
		// NULLS LAST" becomes "SAL * 2", and the DESC check then gives "SAL * 2 DESC".
		String name = (column == null) ? SimpleSelectionVisitor.getText(fSQL, element)
				.replaceAll("(?i)\\s+(ASC|DESC)(\\s+NULLS\\s+(FIRST|LAST))?$", "") : column
				.getColumnString();
		boolean desc = false;
		// Any DESC token between the element's first and last token marks it descending.
		for (Token t = (Token) element.getFirstToken(); t != null; t = t.next) {
			desc |= (t.kind == WolfSQLParserConstants.DESC);
			if (t == element.getLastToken()) {
				break;
			}
		}
		fOrderbyColumnList.add(new StringRecordData(desc ? name + " DESC" : name));
	}

	public List<StringRecordData> getOrderbyColumnList() {
		return fOrderbyColumnList;
	}
}
