/*
 * Parse-tree node on SimpleNode; jjtAccept double-dispatches to the visitor, returning the visit
 * result.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTIDDot extends SimpleNode {
	public ASTIDDot(int id) {
		super(id);
	}

	public ASTIDDot(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
