/*
 * Tree node whose jjtAccept forwards itself and data to the visitor's ASTExpr overload, returning
 * its result.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTExpr extends SimpleNode {
	public ASTExpr(int id) {
		super(id);
	}

	public ASTExpr(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
