/*
 * Parse-tree node with no state of its own; both constructors delegate to SimpleNode.
 */
package hiro.yoshioka.ast.sql.oracle;

public
class ASTUsingIndexClause extends SimpleNode {
    public ASTUsingIndexClause(int id) {
        super(id);
    }

    public ASTUsingIndexClause(WolfSQLParser p, int id) {
        super(p, id);
    }


    /** Accept the visitor. */
    public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
        // The static type of this selects the ASTUsingIndexClause overload.
        return visitor.visit(this, data);
    }
}
