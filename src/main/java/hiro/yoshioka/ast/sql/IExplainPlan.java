/*
 * Declares no methods; implementers only gain the IExplainPlan type.
 */
package hiro.yoshioka.ast.sql;

public interface IExplainPlan {
}
