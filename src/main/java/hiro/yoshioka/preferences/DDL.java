/*
 * Turns spreadsheet table definitions into SQL DDL text. doWork reads each file listed in the
 * definition data, and for every sheet of a workbook emits DROP TABLE and CREATE TABLE statements.
 * The table name, columns, types, sizes, primary key and NOT NULL flags come from cell addresses
 * held in ExcelDefData. The text for each file is followed by a line separator. A file that throws
 * is logged and skipped, and later files are still processed.
 */
package hiro.yoshioka.preferences;

import hiro.yoshioka.job.AbsBasicPoiWriter;
import hiro.yoshioka.util.StringUtil;

import java.io.File;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;

public class DDL extends AbsDDL {
	public DDL(ExcelDefData excelDefData) {
		super(excelDefData);
	}

	/**
	 * 処理を開始する。
	 * 
	 * @return 処理結果
	 */
	public String doWork() {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < fExcelDefData.files.length; i++) {
			try {
				// Directories and missing paths are skipped without a log entry.
				if (fExcelDefData.files[i].isFile()) {
					String text = createDDL(fExcelDefData.files[i]);
					buf.append(text);
					buf.append(StringUtil.LINE_SEPARATOR);
				}
			} catch (Exception e) {
				fLogger.error("", e);
			}
		}
		return buf.toString();
	}

	private String createDDL(File file) {
		MyPoi poi = new MyPoi(file);
		return poi.createDDL();
	}

	class MyPoi extends AbsBasicPoiWriter {

		public MyPoi(File file) {
			super(file);
			init();
		}

		public String createDDL() {
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < fHSSFWorkbook.getNumberOfSheets(); i++) {
				appendSheetDDL(buf, fHSSFWorkbook.getSheetAt(i));
			}
			return buf.toString();
		}

		public String appendSheetDDL(StringBuilder buf, HSSFSheet sheet) {

			HashMap<String, String> dobleCheck = new HashMap<String, String>();
			StringBuilder p_buf = new StringBuilder();

			HSSFCell cell = getHSSFCellByA1(sheet, fExcelDefData.fPhysicalTableName);

			// The table name cell is addressed once per sheet by an A1-style reference, and its
			// text is used in both statements.
			buf.append(String.format("DROP TABLE %s;%s", getCellString(cell), StringUtil.LINE_SEPARATOR));
			buf.append(String.format("CREATE TABLE %s (%s", getCellString(cell), StringUtil.LINE_SEPARATOR));

			for (int j = fExcelDefData.fStartLine - 1; j <= sheet.getLastRowNum(); j++) {
				try {
					HSSFRow row = sheet.getRow(j);
					if (row == null)
						continue;

					cell = getHSSFCellByA1(sheet, fExcelDefData.fPhysicalColumnName, j + 1);
					String columnName = getCellString(cell);
					// Rows with an empty column name are skipped.
					if (columnName.length() == 0)
						continue;
					// A name already emitted is skipped, so only its first row counts.
					if (dobleCheck.get(columnName) != null)
						continue;
					dobleCheck.put(columnName, columnName);
					// Columns are separated by a comma, so none follows the last one.
					if (dobleCheck.size() > 1)
						buf.append(",\r\n");

					// These two names are wrapped in double quotes; every other name is written as
					// is.
					if (columnName.equals("COUNT")) {
						buf.append("  \"COUNT\"");
					} else if (columnName.equals("BINARY")) {
						buf.append("  \"BINARY\"");
					} else {
						buf.append("  ").append(columnName);
					}

					if (!StringUtil.isEmpty(fExcelDefData.fDataType)) {
						cell = getHSSFCellByA1(sheet, fExcelDefData.fDataType, j + 1);
						String type = getCellString(cell);
						buf.append(" ").append(type);
					}

					if (!StringUtil.isEmpty(fExcelDefData.fSize)) {
						cell = getHSSFCellByA1(sheet, fExcelDefData.fSize, j + 1);
						if (getCellString(cell).length() > 0) {
							// A decimal size is cut to its whole part, e.g. 10.0 becomes (10);
							// sizes without a decimal point pass through unchanged.
							buf.append("(").append(getCellString(cell).replaceAll("(\\d+)[.]\\d+", "$1")).append(") ");
						}
					}

					boolean isKey = false;
					if (!StringUtil.isEmpty(fExcelDefData.fPk)) {
						cell = getHSSFCellByA1(sheet, fExcelDefData.fPk, j + 1);
						if (getCellString(cell).length() > 0) {
							// Key columns go into the PRIMARY KEY list in row order and skip the
							// NOT NULL check below.
							isKey = true;
							if (p_buf.length() > 0)
								p_buf.append(",");
							p_buf.append(columnName);
						}
					}
					if (!isKey && !StringUtil.isEmpty(fExcelDefData.fNn)) {
						cell = getHSSFCellByA1(sheet, fExcelDefData.fNn, j + 1);
						if (getCellString(cell).length() > 0) {
							buf.append(" NOT NULL");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (p_buf.length() > 0) {
				// The key clause follows the last column after a comma, then the closing
				// parenthesis and semicolon end the statement.
				buf.append(",\r\n  PRIMARY KEY(").append(p_buf).append(")");
			}
			buf.append("\r\n);\r\n");

			return buf.toString();
		}
	}
}
