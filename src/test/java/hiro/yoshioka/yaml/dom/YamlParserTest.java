/*
 * Checks that an Entry dumped to YAML parses back through YamlParser.parseByType with the same
 * values, and that hand-written YAML which leaves keys out reads with defaults. The first test
 * builds an entry with a setup, two cases and one result expect, then compares field by field,
 * including the values kept as strings and read back as enums.
 */
package hiro.yoshioka.yaml.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.sql.yaml.bean.Case;
import hiro.yoshioka.sql.yaml.bean.ComparisionOperatorType;
import hiro.yoshioka.sql.yaml.bean.Entry;
import hiro.yoshioka.sql.yaml.bean.ExecuteTimingType;
import hiro.yoshioka.sql.yaml.bean.ResultExpect;
import hiro.yoshioka.sql.yaml.bean.ResultSetValidatorType;
import hiro.yoshioka.sql.yaml.bean.TestPatternType;

import org.junit.Test;

/**
 * The YAML test definition the wizard writes (Entry.dump) reads back as the same definition.
 */
public class YamlParserTest {

	@Test
	public void entryRoundTrip() {
		Entry entry = new Entry();
		entry.title = "nightly";
		entry.testPattern = TestPatternType.Validate;
		// The timing is held as its message text and read back as the enum through
		// getExecuteTimingType.
		entry.execute_timing = ExecuteTimingType.Parallel.getMessage();
		entry.totalTimeLimit = 5000;
		entry.getSetup().setUse_con_disp("local pg");
		Case caze = new Case();
		caze.title = "count";
		// The newline checks that multi-line SQL survives the dump and the parse.
		caze.sql_statement = "SELECT COUNT(*)\nFROM EMP";
		ResultExpect expect = new ResultExpect();
		expect.type = ResultSetValidatorType.CellValue.name();
		expect.setOperator_type(ComparisionOperatorType.GreaterEqual);
		// rowcol "2:3" is read back as row 2 and column 3.
		expect.rowcol = "2:3";
		expect.setValue("10");
		caze.result_expects = new ResultExpect[] { expect };
		Case none = new Case();
		none.title = "no check";
		// A case with its expects cleared must read back with an empty array, not a default
		// expect.
		none.clearResultExpect();
		entry.cases = new Case[] { caze, none };

		String yaml = entry.dump();
		// No "!!" means the dump carries no YAML type tags; the YAML itself is the failure
		// message.
		assertFalse(yaml, yaml.contains("!!"));
		Entry read = YamlParser.parseByType(yaml, "UTF-8", Entry.class);

		assertEquals("nightly", read.title);
		assertEquals(TestPatternType.Validate, read.testPattern);
		assertEquals(ExecuteTimingType.Parallel, read.getExecuteTimingType());
		assertEquals(5000, read.totalTimeLimit);
		assertEquals("local pg", read.getSetup().getUse_con_disp());
		assertEquals(2, read.getCases().length);
		assertEquals("SELECT COUNT(*)\nFROM EMP", read.getCases()[0].getSqlStatement());
		ResultExpect e = read.getCases()[0].result_expects[0];
		assertEquals(ResultSetValidatorType.CellValue, e.getResultSetValidatorType());
		assertEquals(ComparisionOperatorType.GreaterEqual, e.getOperatorType());
		assertEquals(Integer.valueOf(2), e.getExpectedRow());
		assertEquals(Integer.valueOf(3), e.getExpectedCol());
		assertEquals("10", e.getValue());
		assertEquals(0, read.getCases()[1].result_expects.length);
	}

	@Test
	public void handWrittenDefinitionWithDefaults() {
		// No execute_timing and no result_expects are given.
		String yaml = "title: t\nsetup:\n  use_con_disp: mariadb\ncases:\n  - title: c1\n    sql_statement: SELECT 1\n";
		Entry read = YamlParser.parseByType(yaml, "UTF-8", Entry.class);
		assertEquals("mariadb", read.setup.getUse_con_disp());
		assertTrue(read.hasProjectTitle());
		assertEquals(ExecuteTimingType.Sequential, read.getExecuteTimingType());
		// A case without result_expects still reads with one expect at index 0: no validator, no
		// row and column, operator Equal.
		ResultExpect e = read.getCases()[0].result_expects[0];
		assertTrue(e.getResultSetValidatorType().isNone());
		assertFalse(e.hasRowCol());
		assertEquals(ComparisionOperatorType.Equal, e.getOperatorType());
	}
}
