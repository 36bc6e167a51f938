package hiro.yoshioka.job;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/**
 * Which numeric cells of a read .xls count as dates when the Excel readers (table definitions,
 * AbsBasicPoiWriter.getCellString) turn cells into text.
 */
public class PoiDateUtilTest {

	@Test
	public void dateFormatsIncludingEastAsianBuiltInsAreDates() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("s");
		// 14 is a date format POI knows, 31 and 57 are the East Asian built-ins, 2 is "0.00", and
		// the last is a custom format added to this workbook.
		short[] formats = { 14, 31, 57, 2, wb.createDataFormat().getFormat("yyyy/mm/dd") };
		HSSFRow row = sheet.createRow(0);
		for (int i = 0; i < formats.length; i++) {
			HSSFCellStyle style = wb.createCellStyle();
			style.setDataFormat(formats[i]);
			row.createCell(i).setCellStyle(style);
			row.getCell(i).setCellValue(new Date());
		}
		// The workbook is written out and read back, so the styles are checked as a reader of a
		// saved .xls sees them.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		HSSFRow read = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheetAt(0).getRow(0);

		assertTrue(PoiDateUtil.isCellDateFormatted(read.getCell(0)));
		// built-in 31 and 57 are the East Asian date formats POI itself does not know
		assertTrue(PoiDateUtil.isCellDateFormatted(read.getCell(1)));
		assertTrue(PoiDateUtil.isCellDateFormatted(read.getCell(2)));
		// "0.00" is a number
		assertFalse(PoiDateUtil.isCellDateFormatted(read.getCell(3)));
		assertTrue(PoiDateUtil.isCellDateFormatted(read.getCell(4)));
		// a negative value is no valid Excel date whatever its format
		read.getCell(1).setCellValue(-1d);
		assertFalse(PoiDateUtil.isCellDateFormatted(read.getCell(1)));
	}
}
