/*
 * Tree node carrying only its id; jjtAccept lets the visitor handle it through the overload for
 * this type.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTConditionR3 extends SimpleNode
{

  public ASTConditionR3(int id)
  {
    super(id);
  }

  public ASTConditionR3(WolfSQLParser p, int id)
  {
    super(p, id);
  }

  public Object jjtAccept(WolfSQLParserVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }

}
