/*
 * Tree node with no state of its own; jjtAccept calls the visitor's ASTLIKECondition overload and
 * returns what it yields.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTLIKECondition extends SimpleNode {
	public ASTLIKECondition(int id) {
		super(id);
	}

	public ASTLIKECondition(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
