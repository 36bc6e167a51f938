/*
 * Exercises ResultSetDataHolder2 on an in-memory SQLite database that is rebuilt before each test
 * with three EMP rows, one of them with a NULL name. Queries are turned into holders by
 * ResultSetUtil.RS2RDH, which puts a ROW column numbered from 1 before the selected columns, so
 * both column indexes and string rows start with that number. Edits become
 * ReflectionPreparedStatement objects whose SQL and binds are executed on the same connection, and
 * CSV files go to a temporary folder.
 */
package hiro.yoshioka.sdh2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sdh.ResultSetMetaCopy;
import hiro.yoshioka.sdh.StringRecordData;
import hiro.yoshioka.sql.ResultSetUtil;
import hiro.yoshioka.util.CSVUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The result holder behind the result views: query results read by ResultSetUtil, sort, write-back of
 * edited rows, CSV import rows and CSV export, run on an embedded SQLite database.
 */
public class ResultSetDataHolder2Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Connection con;

	@Before
	public void setUp() throws Exception {
		// Each ":memory:" connection has its own database, so every test starts from the same
		// three rows and closing the connection in tearDown discards them.
		con = DriverManager.getConnection("jdbc:sqlite::memory:");
		Statement st = con.createStatement();
		st.execute("CREATE TABLE EMP (ID INTEGER PRIMARY KEY, NAME VARCHAR(20), SAL NUMERIC, HIRED DATE)");
		st.execute("INSERT INTO EMP VALUES (1, 'b', 9, NULL)");
		st.execute("INSERT INTO EMP VALUES (2, 'a', 10, NULL)");
		st.execute("INSERT INTO EMP VALUES (3, NULL, 9, NULL)");
		st.close();
	}

	@After
	public void tearDown() throws Exception {
		con.close();
	}

	private ResultSetDataHolder2 query(String sql) throws Exception {
		ResultSet rs = con.createStatement().executeQuery(sql);
		return new ResultSetUtil().RS2RDH(DatabaseType.SQLITE, rs, true, sql, null);
	}

	/**
	 * Prepares the generated SQL, lets the statement object bind its own values, runs it and
	 * closes it.
	 */
	private void execute(ReflectionPreparedStatement ref) throws Exception {
		PreparedStatement st = con.prepareStatement(ref.getStatement());
		ref.setBinds(st);
		st.execute();
		st.close();
	}

	@Test
	public void rowsHaveTheRowNumberColumnFirst() throws Exception {
		ResultSetDataHolder2 rdh = query("SELECT ID, NAME FROM EMP ORDER BY ID");
		assertArrayEquals(new String[] { "ROW", "ID", "NAME" }, rdh.getKey());
		assertArrayEquals(new String[] { "ID", "NAME" }, rdh.getNoRowKeys());
		// Row 2, column 0 is the row number "3", counted from 1.
		assertEquals("3", rdh.getStringData()[2][0]);
		assertEquals(2, rdh.getIndexByName("NAME"));
		// a NULL value reads as an empty string, but stays NULL when copied
		assertEquals("", rdh.getStringData(2, "NAME"));
		// getRowWithoutRowColumn drops ROW, so index 1 is NAME, which holds null rather than "".
		assertNull(rdh.getRowWithoutRowColumn(2)[1]);
		assertEquals(0, rdh.getIntDataDefaultZero(2, "NAME"));
	}

	@Test
	public void sortByOrderByElements() throws Exception {
		ResultSetDataHolder2 rdh = query("SELECT ID, NAME, SAL FROM EMP ORDER BY ID");
		// The sort keys are written like ORDER BY items: a table-qualified name with a direction,
		// and a name in lower case, both resolved to their columns.
		rdh.sort(Arrays.asList(new StringRecordData("T0.SAL desc"), new StringRecordData("name")));
		// numeric compare (10 before 9), then NULL first, and the row numbers are renumbered
		String[][] data = rdh.getStringData();
		// Worked: SAL descending compares numbers, so 10 (ID 2) comes first; IDs 1 and 3 tie at 9,
		// and NAME ascending puts the NULL of ID 3 before "b" of ID 1. The ROW values are
		// renumbered 1 to 3 in the new order.
		assertArrayEquals(new String[] { "1", "2", "a", "10" }, data[0]);
		assertArrayEquals(new String[] { "2", "3", "", "9" }, data[1]);
		assertArrayEquals(new String[] { "3", "1", "b", "9" }, data[2]);
		// a position names the column as in ORDER BY 2
		rdh.sort(Arrays.asList(new StringRecordData("2")));
		assertEquals("3", rdh.getStringData(0, "ID"));
	}

	@Test
	public void reflectEditedAndNewRows() throws Exception {
		ResultSetDataHolder2 rdh = query("SELECT ID, NAME, HIRED FROM EMP ORDER BY ID");
		rdh.setTableNameE("EMP");
		rdh.setForUpdate(true);
		// Position 0 is ID counted without the ROW column, which the WHERE ID = ? of the UPDATE
		// below confirms.
		rdh.setPkPositions(new int[] { 0 });
		rdh.changeString(0, "NAME", "bb");
		rdh.changeString(0, "HIRED", "2020/01/05");
		// A null array adds an empty row at index 3, which is then filled one cell at a time.
		rdh.addRow((StringRecordData[]) null);
		rdh.changeString(3, "ID", "4");
		rdh.changeString(3, "NAME", "d");

		ReflectionPreparedStatement[] refs = rdh.reflect();
		// Worked: the edited row gives one UPDATE of only its two changed columns, keyed by ID;
		// the new row gives one INSERT of only its filled columns; the untouched rows give
		// nothing.
		assertEquals(2, refs.length);
		assertEquals("UPDATE EMP SET NAME = ?,HIRED = ? WHERE ID = ?", refs[0].getStatement());
		assertEquals("INSERT INTO EMP (ID,NAME) VALUES (?,?)", refs[1].getStatement());
		for (ReflectionPreparedStatement ref : refs) {
			execute(ref);
		}
		// The date is read back as epoch milliseconds, so it is divided by 1000 before SQLite's
		// date() in local time turns it back into a day.
		ResultSetDataHolder2 after = query("SELECT ID, NAME, date(HIRED / 1000, 'unixepoch', 'localtime') AS H FROM EMP ORDER BY ID");
		assertEquals("bb", after.getStringData(0, "NAME"));
		assertEquals("2020-01-05", after.getStringData(0, "H"));
		assertEquals("d", after.getStringData(3, "NAME"));

		// without a primary key an edited row cannot be written back
		ResultSetDataHolder2 noKey = query("SELECT NAME FROM EMP");
		// Column index 1 is NAME, because ROW is index 0.
		noKey.changeString(0, 1, "x");
		try {
			// No primary key positions were set on this holder, so reflect must throw
			// IllegalStateException.
			noKey.reflect();
			fail();
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void importCsvRowsAndExportCsv() throws Exception {
		File in = tmp.newFile("EMP.csv");
		Writer w = new OutputStreamWriter(new FileOutputStream(in), "UTF-8");
		// Tab-separated data with a header line; NAME is quoted because it contains a tab, and SAL
		// is left empty.
		w.write("ID\tNAME\tSAL\n7\t\"x\ty\"\t\n");
		w.close();
		// as ImportTableFromCSVJob: the header names the columns, each further line is one INSERT
		String[][] datum = CSVUtil.splitByTAB_quoteDouble(in, "UTF-8");
		// WHERE 1 = 2 returns no rows but still gives the column metadata that the INSERT uses to
		// type its binds.
		ResultSet rs = con.createStatement().executeQuery("SELECT ID,NAME,SAL FROM EMP WHERE 1 = 2");
		ResultSetMetaCopy meta = new ResultSetMetaCopy(rs.getMetaData());
		rs.close();
		execute(new ReflectionPreparedStatement(DatabaseType.SQLITE, meta, datum[1], "EMP", null));

		ResultSetDataHolder2 rdh = query("SELECT ID, NAME, SAL FROM EMP WHERE ID = 7");
		assertEquals("x\ty", rdh.getStringData(0, "NAME"));
		// an empty numeric field is inserted as NULL
		assertNull(rdh.getRowWithoutRowColumn(0)[2]);

		File out = tmp.newFile("out.csv");
		rdh.saveCSV(out, "UTF-8", CSVUtil.QUOTE_DOUBLE_QUOTE_SEPARATE_TAB, false);
		// Reading the file back with the same quoting checks that the tab inside the quoted value
		// survives the round trip.
		String[][] saved = CSVUtil.split(out, "UTF-8", CSVUtil.QUOTE_DOUBLE_QUOTE_SEPARATE_TAB);
		assertArrayEquals(new String[] { "ID", "NAME", "SAL" }, saved[0]);
		assertEquals("x\ty", saved[1][1]);
	}
}
