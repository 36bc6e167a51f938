/*
 * Tree node on SimpleNode whose jjtAccept routes to the visitor's ASTModifyColumnOptions overload
 * and returns what it yields.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTModifyColumnOptions extends SimpleNode {
	public ASTModifyColumnOptions(int id) {
		super(id);
	}

	public ASTModifyColumnOptions(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
