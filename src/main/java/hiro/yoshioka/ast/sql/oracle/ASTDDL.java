/*
 * Plain SimpleNode, not an ASTDefaultDDL subclass; jjtAccept only dispatches it to the visitor's
 * ASTDDL overload.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTDDL extends SimpleNode
{

  public ASTDDL(int id)
  {
    super(id);
  }

  public ASTDDL(WolfSQLParser p, int id)
  {
    super(p, id);
  }

  public Object jjtAccept(WolfSQLParserVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }

}
