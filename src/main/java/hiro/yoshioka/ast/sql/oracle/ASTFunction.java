/*
 * Tree node with no fields of its own; jjtAccept double-dispatches to the visitor and returns that
 * call's result.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTFunction extends SimpleNode {
	public ASTFunction(int id) {
		super(id);
	}

	public ASTFunction(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
