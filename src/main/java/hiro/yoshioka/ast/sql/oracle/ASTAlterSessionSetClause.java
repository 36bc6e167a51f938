/*
 * Parse-tree node that stores nothing beyond SimpleNode; jjtAccept forwards itself and the data
 * argument to its visitor overload.
 */
package hiro.yoshioka.ast.sql.oracle;

public class ASTAlterSessionSetClause extends SimpleNode
{

  public ASTAlterSessionSetClause(int id)
  {
    super(id);
  }

  public ASTAlterSessionSetClause(WolfSQLParser p, int id)
  {
    super(p, id);
  }

  public Object jjtAccept(WolfSQLParserVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }

}
