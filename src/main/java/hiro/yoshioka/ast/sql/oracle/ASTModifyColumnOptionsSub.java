/*
 * Parse-tree node with no fields of its own; jjtAccept hands itself and data to the visitor's
 * ASTModifyColumnOptionsSub overload, returning the result.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTModifyColumnOptionsSub extends SimpleNode {
	public ASTModifyColumnOptionsSub(int id) {
		super(id);
	}

	public ASTModifyColumnOptionsSub(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
