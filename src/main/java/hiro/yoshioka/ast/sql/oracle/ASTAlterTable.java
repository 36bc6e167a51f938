/*
 * ALTER TABLE node that reports itself as DDL and collects touched tables in an
 * ASTEditorTableListHolder created lazily. Both add methods create the holder before delegating,
 * so it stays null until the first add; emptyTableList treats null as empty, while
 * getEditorTableListHolder returns it as is.
 */
package hiro.yoshioka.ast.sql.oracle;

import hiro.yoshioka.ast.sql.IDDL;
import hiro.yoshioka.ast.sql.util.ASTEditorTableListHolder;
import hiro.yoshioka.sql.resource.IDBTable;

import java.util.List;

public class ASTAlterTable extends SimpleNode implements IDDL
{
  /**
   * Public and null until addTable or addTableList first runs; code reading it directly must allow
   * for null.
   */
  public ASTEditorTableListHolder fTableHolder;
  public ASTAlterTable(int id)
  {
    super(id);
  }

  public ASTAlterTable(WolfSQLParser p, int id)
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
   * Always null; this node supplies no information text.
   */
  public String infomatin()
  {
    return null;
  }

  public boolean isDDL()
  {
    return true;
  }

  public boolean isDOL()
  {
    return false;
  }
  // creates the table holder on first use
  private void test()
  {
    if(fTableHolder == null)
      fTableHolder = new ASTEditorTableListHolder();
  }

  public void addTable(IDBTable table)
  {
    test();
    fTableHolder.addTable(table);
  }

  public void addTableList(List list)
  {
    test();
    fTableHolder.addTableList(list);
  }
  /**
   * @see hiro.yoshioka.ast.sql.IDDL#emptyTableList()
   */
  public boolean emptyTableList()
  {
    // A node that never received tables has a null holder, which counts as empty just like a
    // holder of size zero.
    if(fTableHolder ==null || fTableHolder.size() ==0)
      return true;
    return false;
  }
  /**
   * @see hiro.yoshioka.ast.sql.IDDL#getEditorTableListHolder()
   */
  public ASTEditorTableListHolder getEditorTableListHolder()
  {
    // May be null when no table was ever added; emptyTableList is the null-safe check.
    return fTableHolder;
  }
}
