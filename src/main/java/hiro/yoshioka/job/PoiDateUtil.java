package hiro.yoshioka.job;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;

/**
 * Date detection for numeric cells. Besides what POI recognises, the built-in formats 27-36 and
 * 50-58, which Excel reserves for East Asian (e.g. Japanese era) dates, count as dates.
 */
public class PoiDateUtil {

	private PoiDateUtil() {
	}

	public static boolean isCellDateFormatted(HSSFCell cell) {
		if (HSSFDateUtil.isCellDateFormatted(cell)) {
			return true;
		}
		// The extra formats count only for values that are valid Excel dates. A value that is not
		// a valid Excel date is never a date here.
		if (!HSSFDateUtil.isValidExcelDate(cell.getNumericCellValue())) {
			return false;
		}
		short i = cell.getCellStyle().getDataFormat();
		return (i >= 27 && i <= 36) || (i >= 50 && i <= 58);
	}
}
