/*
 * Parse-tree node with no fields of its own; jjtAccept routes itself and data to the matching
 * visitor overload.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTLoopStatement extends SimpleNode {
	public ASTLoopStatement(int id) {
		super(id);
	}

	public ASTLoopStatement(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
