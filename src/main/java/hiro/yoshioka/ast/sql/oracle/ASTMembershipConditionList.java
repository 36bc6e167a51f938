/*
 * Tree node with no state of its own whose jjtAccept double-dispatches to the visitor's
 * ASTMembershipConditionList overload and returns its result.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTMembershipConditionList extends SimpleNode {
	public ASTMembershipConditionList(int id) {
		super(id);
	}

	public ASTMembershipConditionList(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
