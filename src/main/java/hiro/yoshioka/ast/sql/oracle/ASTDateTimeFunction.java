/*
 * Parse-tree node on SimpleNode that double-dispatches to the visitor, handing through the data
 * argument and returning the visitor's result.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTDateTimeFunction extends SimpleNode {
	public ASTDateTimeFunction(int id) {
		super(id);
	}

	public ASTDateTimeFunction(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
