/*
 * Parse-tree node on SimpleNode; jjtAccept calls the visitor's overload for this class and returns
 * whatever it gives back.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTMembershipCondition extends SimpleNode {
	public ASTMembershipCondition(int id) {
		super(id);
	}

	public ASTMembershipCondition(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
