/*
 * Tree node on SimpleNode whose jjtAccept routes itself and the caller's data to the visitor's
 * ASTGroupComparisonConditionList overload, returning that result.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTGroupComparisonConditionList extends SimpleNode {
	public ASTGroupComparisonConditionList(int id) {
		super(id);
	}

	public ASTGroupComparisonConditionList(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
