/*
 * ALTER node built on ASTDefaultDDL that reports itself as DDL only, never as DML or DOL, and
 * refuses to collect tables itself.
 */
package hiro.yoshioka.ast.sql.oracle;

import hiro.yoshioka.sql.resource.IDBTable;

import java.util.List;

public class ASTAlter extends ASTDefaultDDL
{

  public ASTAlter(int id)
  {
    super(id);
  }
  

  public ASTAlter(WolfSQLParser p, int id)
  {
    super(p, id);
  }

  public Object jjtAccept(WolfSQLParserVisitor visitor, Object data)
  {
    return visitor.visit(this, data);
  }


  public boolean isDML()
  {
    return false;
  }

  /**
   * Always throws, so any code that records tables must do so on an ASTAlterTable node; the same
   * holds for addTableList below.
   */
  public void addTable(IDBTable table)
  {
    throw new RuntimeException("use ASTAlterTable");
  }

  public void addTableList(List list)
  {
    throw new RuntimeException("use ASTAlterTable");
  }
  /**
   * @see hiro.yoshioka.ast.sql.oracle.ASTDefaultDDL#isDDL()
   */
  public boolean isDDL()
  {
    return true;
  }

  public boolean isDOL()
  {
    return false;
  }

}
