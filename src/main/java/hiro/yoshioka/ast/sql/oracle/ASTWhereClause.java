/*
 * Parse-tree node with no state of its own; both constructors delegate to SimpleNode.
 */
package hiro.yoshioka.ast.sql.oracle;

public
class ASTWhereClause extends SimpleNode {
    public ASTWhereClause(int id) {
        super(id);
    }

    public ASTWhereClause(WolfSQLParser p, int id) {
        super(p, id);
    }


    /** Accept the visitor. */
    public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
        // Dispatches to the visitor's ASTWhereClause overload.
        return visitor.visit(this, data);
    }
}
