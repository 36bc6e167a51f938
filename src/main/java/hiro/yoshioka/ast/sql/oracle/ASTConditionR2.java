/*
 * Parse-tree node with no fields of its own; jjtAccept double-dispatches to the matching visitor
 * overload.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTConditionR2 extends SimpleNode
{

  public ASTConditionR2(int id)
  {
    super(id);
  }

  public ASTConditionR2(WolfSQLParser p, int id)
  {
    super(p, id);
  }

  public Object jjtAccept(WolfSQLParserVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }

}
