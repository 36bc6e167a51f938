/*
 * Parse-tree node with no state of its own; jjtAccept double-dispatches to the visitor's overload
 * for this type and returns its result.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTGroupComparisonCondition extends SimpleNode {
	public ASTGroupComparisonCondition(int id) {
		super(id);
	}

	public ASTGroupComparisonCondition(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
