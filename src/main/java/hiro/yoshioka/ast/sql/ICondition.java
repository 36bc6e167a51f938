/*
 * Exposes a condition only through its array of tokens.
 */
package hiro.yoshioka.ast.sql;

public interface ICondition {
	
	IToken[] getTokens();
}
