/*
 * Tree node adding nothing to SimpleNode; jjtAccept double-dispatches so the visitor picks the
 * overload for this type.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTAssignmentStatement extends SimpleNode
{

  public ASTAssignmentStatement(int id)
  {
    super(id);
  }

  public ASTAssignmentStatement(WolfSQLParser p, int id)
  {
    super(p, id);
  }

  public Object jjtAccept(WolfSQLParserVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }

}
