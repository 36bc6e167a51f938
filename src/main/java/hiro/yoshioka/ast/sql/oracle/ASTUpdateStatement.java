/*
 * Node built on ASTDefaultDML that adds visitor dispatch and reports that it begins a transaction.
 */
package hiro.yoshioka.ast.sql.oracle;

public
class ASTUpdateStatement extends ASTDefaultDML {
    public ASTUpdateStatement(int id) {
        super(id);
    }

    public ASTUpdateStatement(WolfSQLParser p, int id) {
        super(p, id);
    }


    /** Accept the visitor. */
    public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
        return visitor.visit(this, data);
    }
    
    /**
     * Returns true unconditionally, whatever children the node holds.
     */
    public boolean beginTransaction() {
        return true;
    }
}
