/*
 * Parse-tree node on SimpleNode whose jjtAccept passes itself and data to the matching visitor
 * overload.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTGrant extends SimpleNode {
	public ASTGrant(int id) {
		super(id);
	}

	public ASTGrant(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
