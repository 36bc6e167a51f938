/*
 * Tree node on SimpleNode; jjtAccept passes itself and data to the visitor's ASTInsertColumns
 * overload and returns the result.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTInsertColumns extends SimpleNode {
	public ASTInsertColumns(int id) {
		super(id);
	}

	public ASTInsertColumns(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
