/*
 * Parse-tree node on SimpleNode; jjtAccept returns the result of the visitor's overload for this
 * class.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTExprComp extends SimpleNode {
	public ASTExprComp(int id) {
		super(id);
	}

	public ASTExprComp(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
