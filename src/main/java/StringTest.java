/*
 * Parses a fixed SELECT with the Wolf parser factory. When the parse fails, it prints each token
 * the parser expected; on success it prints nothing. The mock DBRoot is generated but its return
 * value is discarded, and any Throwable is caught and printed.
 */
import hiro.yoshioka.ast.sql.oracle.util.WolfParserFactory;
import hiro.yoshioka.ast.sql.util.IParserUtil;
import hiro.yoshioka.ast.sql.util.ParserFactory;
import hiro.yoshioka.sql.resource.DBRoot;

import java.util.Iterator;

public class StringTest {

	static String input = "SELECT HOGE, KEY FROM DUAL";

	public static void main(String[] args) {
		try {
			ParserFactory ff = new WolfParserFactory();
			MockGenerator.generateDBRoot();
			IParserUtil fUtil = ff.createParserUtil(input);
			if (fUtil.parse() == false) {
				Iterator ite = fUtil.getExpectedTokens();
				while (ite.hasNext()) {
					System.out.println("kitai[" + ite.next() + "]");
				}
				return;
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public static DBRoot getRoot() {
		return null;
	}

}
