/*
 * Tree node with no state of its own; jjtAccept routes to the visitor's ASTForUpdateClauseElement
 * overload and returns that call's result.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTForUpdateClauseElement extends SimpleNode {
	public ASTForUpdateClauseElement(int id) {
		super(id);
	}

	public ASTForUpdateClauseElement(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
