package hiro.yoshioka.ast.sql.oracle;

/**
 * A query statement. Like the other DML nodes it keeps the tables its FROM clauses name, so the
 * editor can propose their columns.
 */
public class ASTSelectBase extends ASTDefaultDML {
	public ASTSelectBase(int id) {
		super(id);
	}

	public ASTSelectBase(WolfSQLParser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. */
	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}

	/**
	 * This is the only DML node here that reports itself as a query.
	 */
	public boolean isSelectStatement() {
		return true;
	}
}
