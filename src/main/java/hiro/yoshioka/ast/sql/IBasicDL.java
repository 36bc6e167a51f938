/*
 * Adds isDML, isDDL and isDOL kind checks to table-assist statements.
 */
package hiro.yoshioka.ast.sql;

public interface IBasicDL extends ITableAssistDL{

	boolean isDML();

	boolean isDDL();
	
	boolean isDOL();
}
