/*
 * Tree node whose jjtAccept passes itself and data to the visitor's ASTMaxMinSum overload,
 * returning its result.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTMaxMinSum extends SimpleNode {
	public ASTMaxMinSum(int id) {
		super(id);
	}

	public ASTMaxMinSum(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
