/*
 * Declares no methods of its own; it only tags a type as IDDL within IBasicDL.
 */
package hiro.yoshioka.ast.sql;

public interface IDDL extends IBasicDL{
	
	
}
