/*
 * Parse-tree node with no state of its own; both constructors delegate to SimpleNode.
 */
package hiro.yoshioka.ast.sql.oracle;

public
class ASTtableIDDot extends SimpleNode {
    public ASTtableIDDot(int id) {
        super(id);
    }

    public ASTtableIDDot(WolfSQLParser p, int id) {
        super(p, id);
    }


    /** Accept the visitor. */
    public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
        // Dispatches to the visitor's ASTtableIDDot overload.
        return visitor.visit(this, data);
    }
}
