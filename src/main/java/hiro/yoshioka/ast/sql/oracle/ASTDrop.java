/*
 * Node on ASTDefaultDDL that classifies itself by its overrides: isDDL() returns true, while
 * isDML() and isDOL() both return false, and jjtAccept dispatches to the visitor.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTDrop extends ASTDefaultDDL {
	public ASTDrop(int id) {
		super(id);
	}

	public ASTDrop(WolfSQLParser p, int id) {
		super(p, id);
	}

	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}
	
	public boolean isDML() {
		return  false;
	}
	
	public boolean isDDL() {
		return  true;
	}
	
	public boolean isDOL() {
		return  false;
	}

}
