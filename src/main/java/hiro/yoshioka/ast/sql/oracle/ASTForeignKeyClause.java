/*
 * Parse-tree node on SimpleNode; jjtAccept hands itself and data to the matching visitor overload
 * and returns the result.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTForeignKeyClause extends SimpleNode {
	public ASTForeignKeyClause(int id) {
		super(id);
	}

	public ASTForeignKeyClause(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
}
