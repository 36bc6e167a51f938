/*
 * Collects IDBTable entries for a statement, one at a time or from a list, reports whether none
 * are held, and exposes the editor table holder.
 */
package hiro.yoshioka.ast.sql;

import hiro.yoshioka.ast.sql.util.ASTEditorTableListHolder;
import hiro.yoshioka.sql.resource.IDBTable;

import java.util.List;

public interface ITableAssistDL {
	
	public void addTable(IDBTable dbTable);
	
	public void addTableList(List tableList);
	
	public boolean emptyTableList();
	
	
	public ASTEditorTableListHolder getEditorTableListHolder();
	
	
}
