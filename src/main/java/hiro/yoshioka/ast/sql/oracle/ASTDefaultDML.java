package hiro.yoshioka.ast.sql.oracle;

import hiro.yoshioka.ast.sql.IDML;
import hiro.yoshioka.ast.sql.util.ASTEditorTableListHolder;
import hiro.yoshioka.sql.resource.IDBTable;

import java.util.List;

/**
 * Base of the DML statement nodes; the parser adds the tables the statement names.
 */
public abstract class ASTDefaultDML extends SimpleNode implements IDML {
	/**
	 * The holder is created at construction, unlike in ASTDefaultDDL, so these methods do no null
	 * check.
	 */
	ASTEditorTableListHolder fTableHolder = new ASTEditorTableListHolder();

	public ASTDefaultDML(int id) {
		super(id);
	}

	public ASTDefaultDML(WolfSQLParser p, int id) {
		super(p, id);
	}

	public boolean isDML() {
		return true;
	}

	public boolean isDDL() {
		return false;
	}

	public boolean isDOL() {
		return false;
	}

	public void addTable(IDBTable table) {
		fTableHolder.addTable(table);
	}

	public void addTableList(List tableList) {
		fTableHolder.addTableList(tableList);
	}

	public boolean emptyTableList() {
		return fTableHolder.size() == 0;
	}

	public ASTEditorTableListHolder getEditorTableListHolder() {
		return fTableHolder;
	}

	/**
	 * A DML node is its own DML object.
	 */
	public IDML getDMLObject() {
		return this;
	}

	/**
	 * ASTSelectBase overrides this to return true.
	 */
	public boolean isSelectStatement() {
		return false;
	}

	/**
	 * Only statements that change data (INSERT, UPDATE, DELETE) start a transaction.
	 */
	public boolean beginTransaction() {
		return false;
	}
}
