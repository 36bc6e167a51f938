/*
 * DML node on ASTDefaultDML whose jjtAccept dispatches to the matching visitor overload, and which
 * answers true when asked beginTransaction().
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTInsertStatement extends ASTDefaultDML {
	public ASTInsertStatement(int id) {
		super(id);
	}

	public ASTInsertStatement(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}

	public boolean beginTransaction() {
		return true;
	}
}
