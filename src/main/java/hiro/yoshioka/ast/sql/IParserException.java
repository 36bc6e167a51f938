/*
 * Reports the token reached at failure, a message, and the expected tokens as an iterator or a
 * list.
 */
package hiro.yoshioka.ast.sql;

import java.util.Iterator;
import java.util.List;

/**
 * 構文解析失敗時に発生するException
 */
public interface IParserException {
	
	IToken getCurrentToken();
	
	String getMessage();
	
	Iterator getExpectedTokenIterator();
	
	List getExpectedTokenList();
}
