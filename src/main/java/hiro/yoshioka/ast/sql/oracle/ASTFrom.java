/*
 * Tree node whose jjtAccept forwards to the visitor's ASTFrom overload and returns whatever it
 * produces.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTFrom extends SimpleNode {
	public ASTFrom(int id) {
		super(id);
	}

	public ASTFrom(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
