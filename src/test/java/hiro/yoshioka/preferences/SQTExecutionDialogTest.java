/*
 * Builds Scenario Runner entries in memory, dumps them to YAML and parses them back with
 * YamlParser, then passes the parsed entry to SQTExecutionDialog.runEntry with the connection
 * looked up by the display string in its setup. One HSQL definition is registered for the whole
 * class and closed after all tests. The returned holder has one row per case and one further row
 * after them, and each row is read by the RESULT, FOUND and TIME_MS columns.
 */
package hiro.yoshioka.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.util.LocalDatabases;
import hiro.yoshioka.sql.util.LocalDatabases.Db;
import hiro.yoshioka.sql.yaml.bean.Case;
import hiro.yoshioka.sql.yaml.bean.ComparisionOperatorType;
import hiro.yoshioka.sql.yaml.bean.Entry;
import hiro.yoshioka.sql.yaml.bean.ExecuteTimingType;
import hiro.yoshioka.sql.yaml.bean.ResultExpect;
import hiro.yoshioka.sql.yaml.bean.ResultSetValidatorType;
import hiro.yoshioka.sql.yaml.bean.TestPatternType;
import hiro.yoshioka.yaml.dom.YamlParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Scenario Runner runs a YAML test as the wizard writes it: it connects through the
 * setup's connection, runs the cases in the entry's timing and gives each case its verdict with
 * the value found and the time taken.
 */
public class SQTExecutionDialogTest {

	/**
	 * An inline VALUES table of three rows lets every case run without creating a table. Row 3,
	 * column 1 holds 10, which passes GreaterThan 9 only when compared as a number, because as
	 * text "10" sorts before "9".
	 */
	private static final String ROWS = "SELECT * FROM (VALUES (1, 'one'), (2, 'two'), (10, 'ten')) AS T(ID, NAME)";

	/**
	 * Set once in define and shared by both tests and by close.
	 */
	private static ConnectionProperties p;

	@BeforeClass
	public static void define() throws Exception {
		LocalDatabases.startServer();
		p = LocalDatabases.newDefinition(Db.HSQL, "E_yaml", true);
		LocalDatabases.register(p);
	}

	@AfterClass
	public static void close() {
		LocalDatabases.run(new Request(SQLOperationType.CLOSE, p));
	}

	/**
	 * Builds a case with exactly one expectation. rowcol is "row:column" counted from 1, so "1:2"
	 * is the NAME of the first row ("one") and "3:1" is the ID of the third row (10).
	 */
	private static Case newCase(String sql, ResultSetValidatorType type, ComparisionOperatorType operator, String rowcol,
			String value) {
		Case caze = new Case();
		caze.title = sql;
		caze.sql_statement = sql;
		ResultExpect expect = new ResultExpect();
		expect.type = type.name();
		expect.setOperator_type(operator);
		expect.rowcol = rowcol;
		expect.setValue(value);
		caze.result_expects = new ResultExpect[] { expect };
		return caze;
	}

	/** the test as the wizard writes it and the dialog reads it back */
	private static ResultSetDataHolder2 run(TestPatternType pattern, ExecuteTimingType timing, Case... cases) {
		Entry entry = new Entry();
		entry.title = "t";
		entry.testPattern = pattern;
		entry.execute_timing = timing.getMessage();
		entry.totalTimeLimit = 60000;
		entry.getSetup().setUse_con_disp(p.getDisplayString());
		entry.cases = cases;
		// The round trip through dump and parseByType means the entry is run as it would be read
		// from a saved file, so any field that is lost in YAML shows up here as a failure.
		Entry read = YamlParser.parseByType(entry.dump(), "UTF-8", Entry.class);
		// The connection is looked up again by its display string, as a saved setup names it,
		// rather than taken from the object p.
		return SQTExecutionDialog.runEntry(read, SQLServerThread.getConnectionProperties(read.getSetup().getUse_con_disp()));
	}

	@Test
	public void validationGivesEachCaseItsVerdictAndFoundValue() {
		// Worked cases: a row count of 3 equals "3" and passes; cell 1:2 holds "one", not "uno",
		// so it fails and reports "one" as found; 10 > 9 passes. The extra fourth row sums this up
		// as 2 of 3.
		ResultSetDataHolder2 rdh = run(TestPatternType.Validate, ExecuteTimingType.Sequential,
				newCase(ROWS, ResultSetValidatorType.RowCount, ComparisionOperatorType.Equal, "1:1", "3"),
				newCase(ROWS, ResultSetValidatorType.CellValue, ComparisionOperatorType.Equal, "1:2", "uno"),
				newCase(ROWS, ResultSetValidatorType.CellValue, ComparisionOperatorType.GreaterThan, "3:1", "9"));
		// No test sends CONNECT, so p being connected here shows that runEntry opened the setup's
		// connection itself.
		assertTrue(p.isConnected());
		String[][] expected = { { "OK", "3" }, { "NG", "one" }, { "OK", "10" }, { "NG", "2/3 passed" } };
		assertEquals(expected.length, rdh.getRowCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], rdh.getStringData(i, "RESULT"));
			assertEquals(expected[i][1], rdh.getStringData(i, "FOUND"));
		}
	}

	@Test
	public void parallelPerformanceReportsEachCaseTime() {
		// In Performance mode the cases have no validator. The second case queries a table that
		// does not exist, so its row is NG, and the extra third row after the two cases is NG as
		// well.
		ResultSetDataHolder2 rdh = run(TestPatternType.Performance, ExecuteTimingType.Parallel,
				newCase(ROWS, ResultSetValidatorType.None, null, null, null),
				newCase("SELECT * FROM E_NO_SUCH_TABLE", ResultSetValidatorType.None, null, null, null));
		assertEquals("OK", rdh.getStringData(0, "RESULT"));
		// FOUND holds the number of rows the query returned, here the three VALUES rows.
		assertEquals("3 rows", rdh.getStringData(0, "FOUND"));
		assertEquals("NG", rdh.getStringData(1, "RESULT"));
		assertEquals("NG", rdh.getStringData(2, "RESULT"));
		// Timings change between runs, so they are only checked to be whole numbers of zero or
		// more.
		for (int i = 0; i < 3; i++) {
			assertTrue(Long.parseLong(rdh.getStringData(i, "TIME_MS")) >= 0);
		}
	}
}
