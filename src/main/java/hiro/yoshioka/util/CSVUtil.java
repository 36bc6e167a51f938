/*
 * Reads a delimited text file into rows of strings using the CsvReader library. split takes any
 * CsvConfig, and splitByTAB_quoteDouble passes the tab-separated, double-quoted config. Rows keep
 * the number of values read, so rows may differ in length.
 */
package hiro.yoshioka.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import com.orangesignal.csv.CsvConfig;
import com.orangesignal.csv.CsvReader;

/**
 * CSVファイルの読み込み
 */
public class CSVUtil {

	/** タブ区切り、ダブルクォートで囲む形式 */
	public static final CsvConfig QUOTE_DOUBLE_QUOTE_SEPARATE_TAB = new CsvConfig('\t', '"', '"');

	private CSVUtil() {
	}

	/**
	 * タブ区切り、ダブルクォートで囲まれたファイルを行ごとの値に分けます。
	 */
	public static String[][] splitByTAB_quoteDouble(File file, String encoding) throws IOException {
		// Uses the shared tab and double-quote config, with the double quote also acting as its
		// own escape.
		return split(file, encoding, QUOTE_DOUBLE_QUOTE_SEPARATE_TAB);
	}

	/**
	 * CSVファイルを行ごとの値に分けます。
	 */
	public static String[][] split(File file, String encoding, CsvConfig config) throws IOException {
		List<String[]> ret = new ArrayList<String[]>();
		// encoding names the charset used to decode the bytes before parsing.
		CsvReader reader = new CsvReader(new InputStreamReader(new FileInputStream(file), encoding), config);
		try {
			List<String> values;
			// readValues returns null at the end of input, which ends the loop.
			while ((values = reader.readValues()) != null) {
				// 空行(ファイル末尾の改行など)はレコードにしない
				if (values.isEmpty() || values.size() == 1 && values.get(0).isEmpty()) {
					continue;
				}
				ret.add(values.toArray(new String[values.size()]));
			}
		} finally {
			// Closing in finally releases the file even when parsing throws.
			reader.close();
		}
		// Example: "a\tb\n\n" gives one row, {"a", "b"}, because the empty line is skipped.
		return ret.toArray(new String[ret.size()][]);
	}
}
