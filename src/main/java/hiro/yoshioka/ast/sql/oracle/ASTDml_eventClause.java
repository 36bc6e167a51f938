/*
 * Parse-tree node on SimpleNode; jjtAccept calls the visitor's overload for this class with the
 * given data and returns its result.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTDml_eventClause extends SimpleNode {
	public ASTDml_eventClause(int id) {
		super(id);
	}

	public ASTDml_eventClause(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
