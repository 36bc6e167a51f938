/*
 * Parse-tree node with no state of its own; both constructors delegate to SimpleNode.
 */
package hiro.yoshioka.ast.sql.oracle;

public
class ASTUserFunction extends SimpleNode {
    public ASTUserFunction(int id) {
        super(id);
    }

    public ASTUserFunction(WolfSQLParser p, int id) {
        super(p, id);
    }


    /** Accept the visitor. */
    public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
        // Double dispatch selects the visitor's ASTUserFunction overload.
        return visitor.visit(this, data);
    }
}
