import hiro.yoshioka.ast.sql.oracle.util.WolfParserFactory;
import hiro.yoshioka.ast.sql.util.ParserFactory;
import hiro.yoshioka.ast.sql.util.ParserUtil;

import java.util.Iterator;

public class ParseTest {

	/**
	 * Parses the SQL with tracing enabled and prints the expected tokens when parsing fails.
	 *
	 * @param sql	 string
	 * @return	the parser util used for the parse
	 * @throws Exception
	 */
	public static final ParserUtil parse(ParserFactory f, String sql) throws Exception {
		ParserUtil fUtil = f.createParserUtil(sql);
		fUtil.enable_tracing();
		// On failure the expected tokens are printed, yet the util is returned either way so
		// callers can still dump nodes.
		if (fUtil.parse() == false) {
			Iterator ite = fUtil.getExpectedTokens();
			while (ite.hasNext()) {
				System.out.println("kitai[" + ite.next() + "]");
			}
			return fUtil;
		}
		return fUtil;
	}

	public static void main(String[] args) {
		try {
			ParserFactory f = new WolfParserFactory();
			String sql = "DROP TABLE HOGE";
			ParserUtil util = parse(f, sql);
			util.dumpNodes();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
