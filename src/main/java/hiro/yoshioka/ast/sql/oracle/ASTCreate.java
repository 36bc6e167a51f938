/*
 * CREATE node that implements IDDL but keeps no tables: addTable and addTableList ignore their
 * arguments and never store anything. It reports itself as DDL, never as DML or DOL.
 */
package hiro.yoshioka.ast.sql.oracle;

import hiro.yoshioka.ast.sql.IDDL;
import hiro.yoshioka.ast.sql.util.ASTEditorTableListHolder;
import hiro.yoshioka.sql.resource.IDBTable;

import java.util.List;

public class ASTCreate extends SimpleNode implements IDDL {

	public ASTCreate(int id) {
		super(id);
	}

	public ASTCreate(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}

	public void addTable(IDBTable table) {
	}

	public void addTableList(List list) {
	}

	public boolean isDDL() {
		return true;
	}

	public boolean isDML() {
		return false;
	}

	public boolean isDOL() {
		return false;
	}

	/**
	 * @see hiro.yoshioka.ast.sql.IDDL#emptyTableList()
	 */
	public boolean emptyTableList()
	{
		// No tables are kept, so the list is always empty.
		return true;
	}

	/**
	 * @see hiro.yoshioka.ast.sql.IDDL#getEditorTableListHolder()
	 */
	public ASTEditorTableListHolder getEditorTableListHolder()
	{
		// No holder is ever created, so callers must test for null before using the result.
		return null;
	}

}
