/*
 * Parse-tree node with no state of its own; both constructors delegate to SimpleNode.
 */
package hiro.yoshioka.ast.sql.oracle;

public
class ASTWindowingClause extends SimpleNode {
    public ASTWindowingClause(int id) {
        super(id);
    }

    public ASTWindowingClause(WolfSQLParser p, int id) {
        super(p, id);
    }


    /** Accept the visitor. */
    public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
        // The static type of this picks the visitor's ASTWindowingClause overload.
        return visitor.visit(this, data);
    }
}
