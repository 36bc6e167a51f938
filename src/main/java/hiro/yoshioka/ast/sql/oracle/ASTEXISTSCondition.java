/*
 * Parse-tree node on SimpleNode whose jjtAccept double-dispatches to the visitor's overload for
 * this type, returning that result.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTEXISTSCondition extends SimpleNode {
	public ASTEXISTSCondition(int id) {
		super(id);
	}

	public ASTEXISTSCondition(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
