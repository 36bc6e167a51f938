/*
 * Tree node on SimpleNode; jjtAccept forwards to the visitor's ASTGroupByClause overload and
 * returns whatever that overload yields.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTGroupByClause extends SimpleNode {
	public ASTGroupByClause(int id) {
		super(id);
	}

	public ASTGroupByClause(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
