/*
 * Finds the first SELECT column list in a depth-first walk from the root and stops there, reading
 * each column's text from fSQL by token positions. Columns whose text ends in "*", such as "E.*",
 * only set the all-columns flag and are not listed.
 */
package hiro.yoshioka.ast.sql.oracle.util;

import hiro.yoshioka.ast.sql.AbsSimpleNode;
import hiro.yoshioka.ast.sql.ISchemaTableColumn;
import hiro.yoshioka.ast.sql.IToken;
import hiro.yoshioka.ast.sql.RowColumn;
import hiro.yoshioka.ast.sql.oracle.ASTSelectColumns;
import hiro.yoshioka.ast.sql.oracle.SimpleNode;
import hiro.yoshioka.ast.sql.util.BackWord;

import java.util.ArrayList;
import java.util.List;

/**
 * 一番外側のSELECTのカラム名を集めるVisitor。カラム参照はカラム名だけ("E.ENAME" は "ENAME")、
 * 式はその文字列。"*" があれば全カラム。
 */
public class SimpleSelectionVisitor extends DefaultSQLNodeVisitor {

	String fSQL;

	List<String> fSelectFieldList = new ArrayList<String>();

	boolean fSelectAllColumns;

	boolean fDone;

	public SimpleSelectionVisitor(String sql) {
		fSQL = sql;
	}

	public Object doJob(SimpleNode node, Object data) {
		// Once a list has been taken, every later call returns at once.
		if (fDone) {
			return v;
		}
		if (node instanceof ASTSelectColumns) {
			fDone = true;
			for (AbsSimpleNode element : node.getChildren()) {
				String text = getText(fSQL, element);
				if (text.endsWith("*")) {
					fSelectAllColumns = true;
				} else {
					ISchemaTableColumn column = plainColumn(fSQL, element);
					fSelectFieldList.add(column == null ? text : column.getColumnString());
				}
			}
			return v;
		}
		for (int i = 0; i < node.jjtGetNumChildren(); i++) {
			((SimpleNode) node.jjtGetChild(i)).jjtAccept(this, data);
		}
		return v;
	}

	public List<String> getSelectFieldList() {
		return fSelectFieldList;
	}

	public boolean isSelectAllColumns() {
		return fSelectAllColumns;
	}

	/**
	 * Depth-first, the first column reference in the subtree, the node itself included.
	 */
	static ISchemaTableColumn firstColumn(AbsSimpleNode node) {
		if (node instanceof ISchemaTableColumn) {
			return (ISchemaTableColumn) node;
		}
		for (AbsSimpleNode child : node.getChildren()) {
			ISchemaTableColumn column = firstColumn(child);
			if (column != null) {
				return column;
			}
		}
		return null;
	}

	/**
	 * The column that is the element's whole expression (its first child), or null when the
	 * expression is more than a column, such as UPPER(JOB).
	 */
	static ISchemaTableColumn plainColumn(String sql, AbsSimpleNode element) {
		ISchemaTableColumn column = firstColumn(element);
		// For "E.ENAME AS N" the first child's text equals the column's, so the column is kept;
		// "UPPER(JOB)" differs from "JOB", giving null.
		return column != null && getText(sql, element.getChildren()[0]).equals(getText(sql, (AbsSimpleNode) column))
				? column : null;
	}

	/**
	 * ノードの最初のトークンから最後のトークンまでの元の文字列
	 */
	static String getText(String sql, AbsSimpleNode node) {
		IToken first = node.getFirstToken();
		IToken last = node.getLastToken();
		if (first == null || last == null) {
			return "";
		}
		int begin = BackWord.toOffset(sql, new RowColumn(first.getBeginLine(), first.getBeginColumn()));
		// The end column is the inclusive last character, so one is added for the substring end;
		// max turns an end before the begin into an empty string.
		int end = BackWord.toOffset(sql, new RowColumn(last.getEndLine(), last.getEndColumn() + 1));
		return sql.substring(begin, Math.max(begin, end)).trim();
	}
}
