/*
 * Parse-tree node on SimpleNode; jjtAccept routes to the visitor's ASTDecodeExpression overload
 * and returns that call's result unchanged.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTDecodeExpression extends SimpleNode {
	public ASTDecodeExpression(int id) {
		super(id);
	}

	public ASTDecodeExpression(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
