package hiro.yoshioka.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.generator.bean.GenerateManagerBean;
import hiro.yoshioka.generator.bean.GeneratorBean;
import hiro.yoshioka.preferences.GenerateType;
import hiro.yoshioka.preferences.PreferenceUtil;
import hiro.yoshioka.sql.resource.DBColumn;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.xml.DBTableValue;
import hiro.yoshioka.util.SQLDataType;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The value rules of the test-data generator, on a table turned into a DBTableValue as the
 * explorer's "Generate data" menu does, and read as the dialog's preview reads each cell.
 */
public class GeneratorRulesTest {

	/**
	 * Each test builds its own manager on a table that has no schema; only the columns, their
	 * types and their sizes are set up.
	 */
	GenerateManager fManager;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		DBTable emp = new DBTable((DBSchema) null);
		emp.setName("EMP");
		emp.setTableType("TABLE");
		// NUMERIC(3), VARCHAR(5) and BIT(1) each hit a different sequence rule: wrap at the size,
		// zero fill, and parity.
		addColumn(emp, "ID", SQLDataType.NUMERIC, 3);
		addColumn(emp, "CODE", SQLDataType.VARCHAR, 5);
		addColumn(emp, "FLAG", SQLDataType.BIT, 1);
		fManager = new GenerateManager(new DBTableValue(emp));
	}

	static void addColumn(DBTable table, String name, SQLDataType type, int size) {
		DBColumn col = new DBColumn(table);
		col.setName(name);
		col.setDataType(type);
		col.setSize(size);
		table.putResource(col.getUName(), col);
	}

	/** Row i of the preview, as refreshPreviewSimple asks each column's first formatter. */
	String cell(int column, int row) {
		GeneratorBean gen = fManager.getBean().getGrpGenOfCols()[column].getGeneratorBean();
		// Only the row argument varies between calls; the two zeros and the date stay fixed.
		return gen.getFormatterList().get(0).formatedString(0, 0, row, new Date());
	}

	@Test
	public void sequenceWrapsToTheColumnSizeAndZeroFillsStrings() {
		// From 998, rows 0 to 2 run 998, 999, 1000. ID wraps 1000 to 0, and CODE pads it to five
		// characters as "01000".
		fManager.setAllSeqGenerator(998, true);
		assertEquals("998", cell(0, 0));
		assertEquals("999", cell(0, 1));
		// 1000 does not fit NUMERIC(3): the remainder by 10^3 is written
		assertEquals("0", cell(0, 2));
		assertEquals("00998", cell(1, 0));
		assertEquals("01000", cell(1, 2));
		// bits alternate by the parity of the running number
		assertEquals("0", cell(2, 0));
		assertEquals("1", cell(2, 1));
		assertEquals("Start value[998]",
				fManager.getBean().getGrpGenOfCols()[0].getExtraFormatDefinition());
	}

	@Test
	public void randomKanaStaysWithinHalfTheColumnSize() {
		DBTable t = new DBTable((DBSchema) null);
		t.setName("NAMES");
		addColumn(t, "KANA", SQLDataType.VARCHAR, 10);
		addColumn(t, "ONE", SQLDataType.VARCHAR, 1);
		fManager = new GenerateManager(new DBTableValue(t));
		fManager.setAllRandomGenerator(RandomMode.HIRAGANA, false);
		// The values are random, so 50 rows are drawn to cover both length bounds and the
		// character range.
		for (int i = 0; i < 50; i++) {
			String v = cell(0, i);
			assertTrue(v, v.length() >= 1 && v.length() <= 4);
			for (char c : v.toCharArray()) {
				assertEquals(v, Character.UnicodeBlock.HIRAGANA, Character.UnicodeBlock.of(c));
			}
			// a column of size 1 has no room for kana: one alphanumeric character instead
			String one = cell(1, i);
			assertTrue(one, one.length() == 1 && RandomFormatter.ALPHA_DIGIT.indexOf(one.charAt(0)) >= 0);
		}
	}

	@Test
	public void textFileOfBlankLinesGivesEmptyValues() throws Exception {
		File blank = folder.newFile("blank.txt");
		// Both lines are empty or only spaces, so column 1 (CODE) has no real value to take from
		// the file.
		Files.write(blank.toPath(), "\n  \n".getBytes());
		fManager.setPartOfTextGenerator(true, false, blank.getPath(), 1);
		assertEquals("", cell(1, 0));
	}

	@Test
	public void savedSettingsBringTheirGeneratorsBack() {
		// Column 0 gets a sequence from 500 and column 1 gets an XXX formatter, so both kinds must
		// survive the XML round trip.
		fManager.setPartOfSeqGenerator(500, false, 0);
		fManager.setPartOfXxxGenerator(XXXMode.BAR_X, 1);
		File gen = new File(folder.getRoot(), "EMP.gen");
		assertTrue(PreferenceUtil.saveXML(gen, fManager.getBean()));
		// as the dialog opens on a table whose .gen exists
		fManager = new GenerateManager((GenerateManagerBean) PreferenceUtil.readObjectXML(gen));
		// The start value coming back shows the formatter was rebuilt with its settings, not only
		// its type.
		assertEquals("500", cell(0, 0));
		assertEquals(GenerateType.XXX, fManager.getBean().getGenerateTypeAt(1));
		assertEquals(XXXMode.BAR_X, ((XxxFormatter) fManager.getBean().getGrpGenOfCols()[1].getGeneratorBean().getFormatterList().get(0)).getMode());
	}
}
