/*
 * Stateless tree node; jjtAccept dispatches to the visitor method taking this class and returns
 * its result.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTConditionR1 extends SimpleNode
{

  public ASTConditionR1(int id)
  {
    super(id);
  }

  public ASTConditionR1(WolfSQLParser p, int id)
  {
    super(p, id);
  }

  public Object jjtAccept(WolfSQLParserVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }

}
