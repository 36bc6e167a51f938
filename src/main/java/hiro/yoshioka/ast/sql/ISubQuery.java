/*
 * Gives a subquery's TmpSelectionDBTable and whether its statement is updatable.
 */
package hiro.yoshioka.ast.sql;

import hiro.yoshioka.sql.resource.TmpSelectionDBTable;

/**
 * サブクエリの情報を保持する
 */
public interface ISubQuery {
	
	
	public TmpSelectionDBTable getTmpSelectionDBTable();
	
	public boolean updatableStatement();
}
