/*
 * Tree node with no fields of its own; jjtAccept returns whatever the visitor's visit overload for
 * ASTDOL returns.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTDOL extends SimpleNode {
	public ASTDOL(int id) {
		super(id);
	}

	public ASTDOL(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
