/*
 * Parse-tree node on SimpleNode; jjtAccept forwards itself and the caller's data to the matching
 * visitor overload and returns that call's result.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTMiscellaneousFunction extends SimpleNode {
	public ASTMiscellaneousFunction(int id) {
		super(id);
	}

	public ASTMiscellaneousFunction(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
