/*
 * Parse-tree node on SimpleNode whose jjtAccept forwards to the matching visitor overload,
 * returning its result.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTLiteral extends SimpleNode {
	public ASTLiteral(int id) {
		super(id);
	}

	public ASTLiteral(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
