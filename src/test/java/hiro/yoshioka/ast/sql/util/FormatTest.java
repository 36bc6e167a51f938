/*
 * Runs SQL through the Oracle parser and formatter with a fixed option set. The output is compared
 * line by line, or by its non-blank characters where only loss of text matters. Each test builds
 * the options with defaults and formats with format, which fails the test if parsing fails, then
 * splits the result on the platform line separator. A last test calls the keyword line breaker,
 * which works on raw text without a parse.
 */
package hiro.yoshioka.ast.sql.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.util.StringUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The SQL formatter as the preference page drives it, with the preference defaults.
 */
public class FormatTest {

	/** PreferenceUtil.getFormatterInfo with the defaults of PreferenceInitializer */
	static ASTFormatingInfo defaults(String sql) {
		ASTFormatingInfo info = new ASTFormatingInfo(sql);
		info.setIndentInfo(false, 2);
		info.col_num = 2;
		info.mode = 1 + 1;
		info.left = true;
		info.setExpandDecode(false);
		info.setContinuingBlank2aBlank(false);
		info.setSelectColumnCommentOn(false);
		info.max_col_len = 180;
		return info;
	}

	static String format(String sql, ASTFormatingInfo info) {
		ParserUtil util = ParserFactory.createFactory(DatabaseType.ORACLE.getDriverName())
				.createParserUtil(sql);
		// The parse must succeed before getFormattedString is called, so a failed parse fails the
		// test here instead of producing odd output.
		assertTrue(util.parse());
		return util.getFormattedString(info);
	}

	static List<String> lines(String s) {
		return Arrays.asList(s.split(StringUtil.LINE_SEPARATOR));
	}

	@Test
	public void clausesOnTheirOwnLines() {
		String sql = "select empno,ename from emp e,dept d where e.deptno=d.deptno and d.dname='X' order by 1";
		String out = format(sql, defaults(sql));
		// Clause keywords get a line of their own, their content is indented two blanks, and each
		// AND starts a new line. "empno,ename" gains a blank after its comma while "emp e,dept d"
		// stays as written.
		assertEquals(Arrays.asList("select", "  empno, ename", "from", "  emp e,dept d", "where",
				"  e.deptno=d.deptno", "  and d.dname='X'", "order by", "  1"), lines(out));
	}

	/** the characters apart from blanks, sorted: the same when nothing was lost */
	static String content(String s) {
		// For example "a, b" and "b,\n a" both give ",ab", so comments may move and blanks change
		// without changing the result.
		char[] c = s.replaceAll("\\s+", "").toCharArray();
		Arrays.sort(c);
		return new String(c);
	}

	@Test
	public void subqueriesCommentsAndColumns() {
		String sql = "-- head\nSELECT a, bb AS b -- of b\n, DECODE(c,1,'x',2,'y','z') FROM t /* t */ "
				+ "WHERE x IN (SELECT y FROM u WHERE z BETWEEN 1 AND 2) OR w = 'and'";
		String out = format(sql, defaults(sql));
		assertEquals(content(sql), content(out));
		// With column comments off, "-- of b" moves above the column list and columns share a line
		// padded to a width. The IN subquery is indented two more blanks inside its parentheses.
		assertEquals(Arrays.asList("-- head", "SELECT", "  -- of b", "  a,           bb AS b,",
				"  DECODE(c,1,'x',2,'y','z')", "FROM", "  t /* t */", "WHERE", "  x IN (",
				"    SELECT", "      y", "    FROM", "      u", "    WHERE",
				"      z BETWEEN 1 AND 2", "  )", "  OR w = 'and'"), lines(out));

		ASTFormatingInfo info = defaults(sql);
		// With column comments on, the comment stays after its column; with DECODE expanded, each
		// search and result pair goes on its own line.
		info.setSelectColumnCommentOn(true);
		info.setExpandDecode(true);
		out = format(sql, info);
		assertEquals(content(sql), content(out));
		assertEquals(Arrays.asList("-- head", "SELECT", "  a,", "  bb AS b, -- of b",
				"  DECODE(c,", "    1,'x',", "    2,'y',", "    'z')", "FROM"),
				lines(out).subList(0, 9));
	}

	@Test
	public void keywordBreaksWithoutParsing() {
		// Only FROM and WHERE outside quotes and comments start a new line. "from x" inside the
		// string and "and" after "--" stay put, and the original "\n" is kept.
		assertEquals("select a, 'from x'" + StringUtil.LINE_SEPARATOR + "from t"
				+ StringUtil.LINE_SEPARATOR + "where -- and\n b = 1",
				ParserUtil.breakKeyWord("select a, 'from x' from t where -- and\n b = 1"));
	}
}
