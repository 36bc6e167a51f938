/*
 * Node on SimpleNode that also implements IExplainPlan; jjtAccept hands itself and data to the
 * visitor's matching overload and returns its result.
 */
package hiro.yoshioka.ast.sql.oracle;

import hiro.yoshioka.ast.sql.IExplainPlan;

public class ASTExplainPlan extends SimpleNode implements IExplainPlan {
	public ASTExplainPlan(int id) {
		super(id);
	}
	public ASTExplainPlan(WolfSQLParser p, int id) {
		super(p, id);
	}
	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}

}
