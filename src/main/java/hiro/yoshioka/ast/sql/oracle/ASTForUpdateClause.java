/*
 * Parse-tree node on SimpleNode whose jjtAccept double-dispatches to the visitor, passing data and
 * returning the visitor's result.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTForUpdateClause extends SimpleNode {
	public ASTForUpdateClause(int id) {
		super(id);
	}

	public ASTForUpdateClause(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
