/*
 * Parse-tree node on SimpleNode whose jjtAccept routes to the visitor's overload for this class,
 * returning that call's result.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTIndexOrgTableClause extends SimpleNode {
	public ASTIndexOrgTableClause(int id) {
		super(id);
	}

	public ASTIndexOrgTableClause(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
