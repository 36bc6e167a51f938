/*
 * Tree node on SimpleNode whose jjtAccept double-dispatches to the visitor's overload for this
 * type, forwarding data and returning the result.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTDefineColumn extends SimpleNode {
	public ASTDefineColumn(int id) {
		super(id);
	}

	public ASTDefineColumn(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
