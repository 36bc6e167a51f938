/*
 * Describes a possibly qualified column reference: schema, table and column strings with Upper
 * forms, plus dot, question and column-only checks.
 */
package hiro.yoshioka.ast.sql;

public interface ISchemaTableColumn {
	
	boolean isQuestion();
	
	boolean containOnlyColumnString();
	
	String getUpperTable();
	
	String getTableString();
	
	String getUpperSchema();
	
	String getSchemaString();
	
	String getUpperColumn();
	
	String getColumnString();
	
	String infomation();
	
	boolean containDot();
	
}
