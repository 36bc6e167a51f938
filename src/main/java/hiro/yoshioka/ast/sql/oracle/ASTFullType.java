/*
 * Parse-tree node on SimpleNode; jjtAccept calls the visitor's overload for this class, returning
 * its value.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTFullType extends SimpleNode {
	public ASTFullType(int id) {
		super(id);
	}

	public ASTFullType(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
