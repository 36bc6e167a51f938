/*
 * Tree node with no state of its own; jjtAccept forwards to the visitor's ASTDml_eventClauseUnit1
 * overload and returns what that call yields.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTDml_eventClauseUnit1 extends SimpleNode {
	public ASTDml_eventClauseUnit1(int id) {
		super(id);
	}

	public ASTDml_eventClauseUnit1(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
