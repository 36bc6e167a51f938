/*
 * Tree node with no fields of its own; jjtAccept calls the visitor's matching visit overload and
 * returns its value.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTExpressionList extends SimpleNode {
	public ASTExpressionList(int id) {
		super(id);
	}

	public ASTExpressionList(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
