/*
 * Parses statement text with CommentAnalyzer.parse into a CommentInfo. The tests cover directives
 * in line and block comments, text inside literals and quoted identifiers, and malformed or
 * unknown directives. The last test builds a batch TransactionRequest, which derives its
 * CommentInfo from its statements.
 */
package hiro.yoshioka.sql.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.chart.PieChartInfo;
import hiro.yoshioka.chart.TimeChartInfo;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;

import java.util.Arrays;

import org.junit.Test;

/**
 * The comment directives a statement carries (charts and links, interceptors), as the
 * TransactionRequest reads them.
 */
public class CommentAnalyzerTest {

	@Test
	public void directivesInLineAndBlockComments() {
		CommentInfo info = CommentAnalyzer.parse("-- @time 1 2,3\n"
				+ "/* daily report\n * @pie 4 5\n * @onclick 2 http://example.invalid/item?id={0}\n */\n"
				+ "SELECT T, A, B, K, V FROM R -- @multiline 3\n");
		assertTrue(info.supportChartResultSet);
		// Charts are listed in the order they appear: @time, then @pie.
		assertEquals(2, info.getChartList().size());
		TimeChartInfo time = (TimeChartInfo) info.getChartList().get(0);
		// @time without a mode gets -1, and "1 2,3" yields date column 1 with value columns 2 and
		// 3.
		assertEquals(-1, time.mode);
		assertEquals(1, time.dateIndex);
		assertArrayEquals(new int[] { 2, 3 }, time.valueIndexes);
		PieChartInfo pie = (PieChartInfo) info.getChartList().get(1);
		assertEquals(4, pie.labelIndex);
		assertEquals(5, pie.valueIndex);
		// A directive in a line comment after the statement still counts.
		assertEquals(3, info.supportMultiLine);
		assertFalse(info.supportBarGraph);
		assertTrue(info.hasOnClickEvent());
		assertEquals(2, info.createHyperLinkToProgramLaunchAction().colIdx);
	}

	@Test
	public void textOutsideCommentsAndBrokenDirectivesAreIgnored() {
		// The @bar inside a string literal and the @chart inside a quoted identifier are ignored,
		// and the doubled quote does not end the literal. The at sign inside a word, @date with a
		// non-numeric index, and @unknown are all skipped. The final @bar counts even without a
		// line break after it.
		CommentInfo info = CommentAnalyzer.parse("SELECT '-- @bar' AS \"/* @chart */\", 'it''s' FROM T\n"
				+ "-- mail me@example.invalid\n-- @date x 2\n-- @unknown 1\n-- @bar");
		assertTrue(info.supportBarGraph);
		// @bar alone turns chart support on while adding no chart to the list.
		assertTrue(info.supportChartResultSet);
		assertTrue(info.getChartList().isEmpty());
		assertFalse(info.hasOnClickEvent());
		assertNull(info.createHyperLinkToProgramLaunchAction());

		// Null text gives an empty CommentInfo instead of an exception.
		CommentInfo none = CommentAnalyzer.parse(null);
		assertFalse(none.supportChartResultSet);
		assertTrue(none.getInterceptorCommentList().isEmpty());
	}

	@Test
	public void interceptorsComeFromTheFirstStatement() {
		TransactionRequest req = new TransactionRequest(SQLOperationType.EXECUTE_BAT, new ConnectionProperties(),
				new String[] { "-- @interceptor a.js missing.js\nUPDATE T SET A = 1", "-- @interceptor b.js\nUPDATE T SET A = 2" });
		// Only the first statement's directive is used, and names are kept whether or not the
		// files exist.
		assertEquals(Arrays.asList("a.js", "missing.js"), req.getCommentInfo().getInterceptorCommentList());
		assertFalse(req.getCommentInfo().supportChartResultSet);
		assertEquals(2, req.getSQLStatements().length);
	}
}
