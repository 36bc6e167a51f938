package hiro.yoshioka.ast.sql.oracle;

/**
 * A table reference (schema, table, alias) in FROM, UPDATE, DELETE or INSERT INTO; the parser
 * fills the fields of ASTDefaultQueryTableExpressionClause.
 */
public class ASTQueryTableExpressionClause extends ASTDefaultQueryTableExpressionClause {
	public ASTQueryTableExpressionClause(int id) {
		super(id);
	}

	public ASTQueryTableExpressionClause(WolfSQLParser p, int id) {
		super(p, id);
	}

	/** Accept the visitor. */
	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		// This dispatches to the visit overload for this type, so visitors can tell table
		// references apart from other nodes.
		return visitor.visit(this, data);
	}
}
