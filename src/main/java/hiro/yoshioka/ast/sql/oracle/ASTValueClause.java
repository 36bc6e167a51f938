/*
 * Parse-tree node with no state of its own; both constructors delegate to SimpleNode.
 */
package hiro.yoshioka.ast.sql.oracle;

public
class ASTValueClause extends SimpleNode {
    public ASTValueClause(int id) {
        super(id);
    }

    public ASTValueClause(WolfSQLParser p, int id) {
        super(p, id);
    }


    /** Accept the visitor. */
    public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
        // The visitor's ASTValueClause overload receives this node and data.
        return visitor.visit(this, data);
    }
}
