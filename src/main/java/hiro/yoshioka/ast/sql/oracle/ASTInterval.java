/*
 * Parse-tree node on SimpleNode; jjtAccept forwards to the visitor's ASTInterval overload,
 * returning its value.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTInterval extends SimpleNode {
	public ASTInterval(int id) {
		super(id);
	}

	public ASTInterval(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
