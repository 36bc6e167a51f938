/*
 * Marks a statement node as DDL rather than DML or DOL, and keeps the tables it names in a holder
 * that either add method creates on first use.
 */
package hiro.yoshioka.ast.sql.oracle;

import hiro.yoshioka.ast.sql.IDDL;
import hiro.yoshioka.ast.sql.util.ASTEditorTableListHolder;
import hiro.yoshioka.sql.resource.IDBTable;

import java.util.List;

/**
 * Base of the DDL statement nodes (CREATE ..., ALTER, DROP).
 */
public abstract class ASTDefaultDDL extends SimpleNode implements IDDL {
	/**
	 * Created on the first added table.
	 */
	ASTEditorTableListHolder fTableHolder;

	public ASTDefaultDDL(int id) {
		super(id);
	}

	public ASTDefaultDDL(WolfSQLParser p, int id) {
		super(p, id);
	}

	public boolean isDML() {
		return false;
	}

	public boolean isDDL() {
		return true;
	}

	public boolean isDOL() {
		return false;
	}

	public void addTable(IDBTable table) {
		// Created lazily, so a DDL node that names no table keeps no holder.
		if (fTableHolder == null) {
			fTableHolder = new ASTEditorTableListHolder();
		}
		fTableHolder.addTable(table);
	}

	public void addTableList(List tableList) {
		if (fTableHolder == null) {
			fTableHolder = new ASTEditorTableListHolder();
		}
		fTableHolder.addTableList(tableList);
	}

	public boolean emptyTableList() {
		// True both before any holder exists and when the holder is empty, so callers need no null
		// check.
		return fTableHolder == null || fTableHolder.size() == 0;
	}

	/**
	 * Null until a table was added.
	 */
	public ASTEditorTableListHolder getEditorTableListHolder() {
		return fTableHolder;
	}
}
