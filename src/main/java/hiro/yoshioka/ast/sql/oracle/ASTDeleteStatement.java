/*
 * DML node on ASTDefaultDML that visits through the matching visitor overload and answers true
 * when asked beginTransaction().
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTDeleteStatement extends ASTDefaultDML {
	public ASTDeleteStatement(int id) {
		super(id);
	}

	public ASTDeleteStatement(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}

	public boolean beginTransaction() {
		return true;
	}
}
