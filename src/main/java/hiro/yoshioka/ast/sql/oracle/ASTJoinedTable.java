/*
 * Parse-tree node on SimpleNode; jjtAccept hands itself and data to the matching visitor overload.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTJoinedTable extends SimpleNode {
	public ASTJoinedTable(int id) {
		super(id);
	}

	public ASTJoinedTable(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
