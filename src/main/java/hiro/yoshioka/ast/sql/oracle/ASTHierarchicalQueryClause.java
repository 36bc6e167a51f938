/*
 * Parse-tree node on SimpleNode; jjtAccept hands itself and data to the visitor's matching
 * overload and returns what it gives.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTHierarchicalQueryClause extends SimpleNode {
	public ASTHierarchicalQueryClause(int id) {
		super(id);
	}

	public ASTHierarchicalQueryClause(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
