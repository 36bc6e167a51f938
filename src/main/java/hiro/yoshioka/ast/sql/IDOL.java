/*
 * Declares no methods of its own; it only tags a type as IDOL within IBasicDL.
 */
package hiro.yoshioka.ast.sql;

public interface IDOL extends IBasicDL{


}
