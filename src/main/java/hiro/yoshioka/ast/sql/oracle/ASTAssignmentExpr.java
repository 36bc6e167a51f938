/*
 * Parse-tree node carrying only its id; jjtAccept forwards itself and the data object to its
 * visitor overload.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTAssignmentExpr extends SimpleNode
{

  public ASTAssignmentExpr(int id) {
    super(id);
  }

  public ASTAssignmentExpr(WolfSQLParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(WolfSQLParserVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }

}
