/*
 * Tree node with no fields of its own; jjtAccept calls the matching visitor overload and returns
 * its value.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTIdentifier extends SimpleNode {
	public ASTIdentifier(int id) {
		super(id);
	}

	public ASTIdentifier(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
