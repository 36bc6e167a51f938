/*
 * Parse-tree node with no state of its own; both constructors pass straight to SimpleNode.
 */
package hiro.yoshioka.ast.sql.oracle;

public
class ASTUnionPart extends SimpleNode {
    public ASTUnionPart(int id) {
        super(id);
    }

    public ASTUnionPart(WolfSQLParser p, int id) {
        super(p, id);
    }


    /** Accept the visitor. */
    public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
        // The call resolves to the visitor's ASTUnionPart overload at compile time, and its result
        // comes back unchanged.
        return visitor.visit(this, data);
    }
}
