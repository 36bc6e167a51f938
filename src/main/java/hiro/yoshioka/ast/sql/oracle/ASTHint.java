/*
 * Tree node whose jjtAccept forwards to the visitor's ASTHint overload and returns its result.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTHint extends SimpleNode {
	public ASTHint(int id) {
		super(id);
	}

	public ASTHint(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
