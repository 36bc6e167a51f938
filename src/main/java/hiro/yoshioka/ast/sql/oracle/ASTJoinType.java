/*
 * Tree node whose jjtAccept double-dispatches to the visitor's overload for this type and returns
 * its result.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTJoinType extends SimpleNode {
	public ASTJoinType(int id) {
		super(id);
	}

	public ASTJoinType(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
