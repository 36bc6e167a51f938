package hiro.yoshioka.preferences;

import static org.junit.Assert.assertEquals;

import hiro.yoshioka.wolfdbmanager.Activator;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An .xls table definition with two sheets gives the CREATE TABLE statements (DDL) and the
 * column comments (ColumnCommentDDL), read with the settings of the "read Excel definition" dialog.
 */
public class ExcelDefinitionDDLTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void emptyPreferences() throws Exception {
		// the sheet reader takes its font from the plug-in's preferences, which are empty here
		plugin().set(null, new Activator() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return new PreferenceStore();
			}
		});
	}

	@Test
	public void twoSheetsGiveTablesAndComments() throws Exception {
		HSSFWorkbook book = new HSSFWorkbook();
		// Each column takes three cells: physical name, logical name, data type.
		sheet(book, "ITEM", "ID", "id", "INTEGER", "NAME", "item name", "VARCHAR(20)");
		sheet(book, "SHOP", "CODE", "shop code", "CHAR(4)");
		ExcelDefData data = write(book);
		// the dialog's first-row spinner counts rows from 1; the columns start in row 3
		data.fStartLine = 3;
		// B1 is a cell reference for the table name; the column fields name sheet columns by
		// letter.
		data.fPhysicalTableName = "B1";
		data.fPhysicalColumnName = "A";
		data.fLogicalColumnName = "B";
		data.fDataType = "C";

		// Each table gets a DROP before its CREATE, and the whole output ends with an empty line;
		// CRLF is turned into LF so the check works on any platform.
		assertEquals("DROP TABLE ITEM;\nCREATE TABLE ITEM (\n  ID INTEGER,\n  NAME VARCHAR(20)\n);\n"
				+ "DROP TABLE SHOP;\nCREATE TABLE SHOP (\n  CODE CHAR(4)\n);\n\n",
				new DDL(data).doWork().replace("\r\n", "\n"));
		assertEquals("COMMENT ON COLUMN ITEM.ID IS 'id';\nCOMMENT ON COLUMN ITEM.NAME IS 'item name';\n"
				+ "COMMENT ON COLUMN SHOP.CODE IS 'shop code';\n\n", new ColumnCommentDDL(data).doWork().replace("\r\n", "\n"));
	}

	@Test
	public void notNullWithoutKeyColumnAndFormattedSize() throws Exception {
		HSSFWorkbook book = new HSSFWorkbook();
		sheet(book, "ITEM", "ID", "id", "INTEGER", "PRICE", "price", "NUMERIC");
		// no primary key column: the NOT NULL mark in E still counts
		book.getSheetAt(0).getRow(2).createCell(3).setCellValue(10);
		book.getSheetAt(0).getRow(2).createCell(4).setCellValue("Y");
		// a size shown with a thousands separator, "1,000"
		HSSFCellStyle thousands = book.createCellStyle();
		// Built-in format 3 is "#,##0", so the cell shows "1,000".
		thousands.setDataFormat((short) 3);
		HSSFCell size = book.getSheetAt(0).getRow(3).createCell(3);
		size.setCellValue(1000);
		size.setCellStyle(thousands);
		ExcelDefData data = write(book);
		data.fStartLine = 3;
		data.fPhysicalTableName = "B1";
		data.fPhysicalColumnName = "A";
		data.fDataType = "C";
		data.fSize = "D";
		data.fNn = "E";

		// ID comes out as (10) and NOT NULL, and PRICE as (1000) without the separator; a column
		// without the mark keeps a trailing space.
		assertEquals("DROP TABLE ITEM;\nCREATE TABLE ITEM (\n  ID INTEGER(10)  NOT NULL,\n  PRICE NUMERIC(1000) \n);\n\n",
				new DDL(data).doWork().replace("\r\n", "\n"));
	}

	@After
	public void restore() throws Exception {
		// The static plugin field is reset so the stub Activator does not leak into other tests.
		plugin().set(null, null);
		// the preference converter opened SWT's default display on this thread
		if (Display.getCurrent() != null) {
			Display.getCurrent().dispose();
		}
	}

	private ExcelDefData write(HSSFWorkbook book) throws Exception {
		ExcelDefData data = new ExcelDefData();
		// TemporaryFolder.newFile fails on a name that already exists, so call this only once per
		// test.
		data.files = new File[] { folder.newFile("def.xls") };
		FileOutputStream out = new FileOutputStream(data.files[0]);
		book.write(out);
		out.close();
		return data;
	}

	private static Field plugin() throws Exception {
		Field plugin = Activator.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		return plugin;
	}

	/** A sheet: the table name in B1, a header in row 2, one column per row from row 3. */
	private static void sheet(HSSFWorkbook book, String table, String... columns) {
		HSSFSheet sheet = book.createSheet(table);
		sheet.createRow(0).createCell(1).setCellValue(table);
		sheet.createRow(1).createCell(0).setCellValue("COLUMN");
		// Columns come in triples; extra values that do not fill a triple are ignored.
		for (int i = 0; i < columns.length / 3; i++) {
			for (int c = 0; c < 3; c++) {
				// HSSF createRow on an existing index replaces the row, which would lose the cells
				// already written to it.
				if (sheet.getRow(i + 2) == null) {
					sheet.createRow(i + 2);
				}
				sheet.getRow(i + 2).createCell(c).setCellValue(columns[i * 3 + c]);
			}
		}
	}
}
