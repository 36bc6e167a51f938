/*
 * Creates WolfParserUtil instances from SQL text or a file for the ParserFactory base class.
 */
package hiro.yoshioka.ast.sql.oracle.util;

import hiro.yoshioka.ast.sql.util.ParserFactory;
import hiro.yoshioka.ast.sql.util.ParserUtil;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Oracle文法(既定)のパーサを作るFactory
 */
public class WolfParserFactory extends ParserFactory {

	public ParserUtil createParserUtil(String sql) {
		return new WolfParserUtil(sql);
	}

	/**
	 * ファイルが開けなければnull
	 */
	public ParserUtil createParserUtil(File file) {
		try {
			return new WolfParserUtil(file);
		} catch (FileNotFoundException e) {
			// The trace is printed and null returned instead of passing the exception on.
			e.printStackTrace();
			return null;
		}
	}
}
