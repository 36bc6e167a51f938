/*
 * Tree node whose jjtAccept passes itself and the caller's data to the matching visitor visit
 * overload.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTDML extends SimpleNode {
	public ASTDML(int id) {
		super(id);
	}

	public ASTDML(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
