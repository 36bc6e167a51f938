/*
 * Tree node on SimpleNode; jjtAccept double-dispatches to the visitor's ASTLoggingClause overload
 * and returns the value it produces.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTLoggingClause extends SimpleNode {
	public ASTLoggingClause(int id) {
		super(id);
	}

	public ASTLoggingClause(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
