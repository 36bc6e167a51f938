/*
 * Exposes a table reference's schema and table name strings, Upper forms and infomation.
 */
package hiro.yoshioka.ast.sql;

/**
 * テーブル
 */
public interface IQueryTableExpression {
	
	String getUpperTable();
	
	String getUpperSchema();
	
	String infomation();
	
	String getSchemaString();
	
	String getTableNameString();
}
