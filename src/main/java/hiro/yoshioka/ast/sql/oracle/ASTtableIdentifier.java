/*
 * Parse-tree node with no state of its own; both constructors delegate to SimpleNode.
 */
package hiro.yoshioka.ast.sql.oracle;

public
class ASTtableIdentifier extends SimpleNode {
    public ASTtableIdentifier(int id) {
        super(id);
    }

    public ASTtableIdentifier(WolfSQLParser p, int id) {
        super(p, id);
    }


    /** Accept the visitor. */
    public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
        // The visitor's ASTtableIdentifier overload handles this node and data.
        return visitor.visit(this, data);
    }
}
