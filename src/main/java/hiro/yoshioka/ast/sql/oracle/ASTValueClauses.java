/*
 * Parse-tree node with no state of its own; both constructors delegate to SimpleNode.
 */
package hiro.yoshioka.ast.sql.oracle;

public
class ASTValueClauses extends SimpleNode {
    public ASTValueClauses(int id) {
        super(id);
    }

    public ASTValueClauses(WolfSQLParser p, int id) {
        super(p, id);
    }


    /** Accept the visitor. */
    public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
        // Whatever the visitor's ASTValueClauses overload returns is passed back.
        return visitor.visit(this, data);
    }
}
