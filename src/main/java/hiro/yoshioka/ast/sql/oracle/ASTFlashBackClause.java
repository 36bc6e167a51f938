/*
 * Node carrying four public boolean flags, all false until other code sets them, which visitors
 * can read once jjtAccept dispatches to the matching overload.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTFlashBackClause extends SimpleNode {
	public boolean isVersion = false;
	public boolean isScan = false;
	public boolean isMax = false;
	public boolean isMin = false;

	public ASTFlashBackClause(int id) {
		super(id);
	}

	public ASTFlashBackClause(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
