/*
 * Adds CSV export to StringRecordDataHolder. saveCSV writes the inherited keys as the header line
 * and then every row in the holder's current order, optionally leaving out the leading row-number
 * column.
 */
package hiro.yoshioka.sdh;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.orangesignal.csv.CsvConfig;
import com.orangesignal.csv.CsvWriter;

/**
 * CSVファイルに書き出せる StringRecordDataHolder
 */
public class CSVRecordDataHolder extends StringRecordDataHolder {

	private static final long serialVersionUID = 1L;

	protected static Log fLogger = LogFactory.getLog(CSVRecordDataHolder.class);

	public CSVRecordDataHolder(String[] keys) {
		super(keys);
	}

	/**
	 * 列名の行と全行を書き出します。NULL値は config の NULL 文字列になります。
	 * 
	 * @param withRowColumn
	 *            行番号列も書き出す場合 true
	 * @return 書き出せた場合 true
	 */
	public boolean saveCSV(File file, String encoding, CsvConfig config, boolean withRowColumn) {
		// from = 1 skips the row-number column. For example, keys [row, A, B] are written as A,B.
		int from = withRowColumn ? 0 : 1;
		CsvWriter writer = null;
		try {
			writer = new CsvWriter(new OutputStreamWriter(new FileOutputStream(file), encoding), config);
			writer.writeValues(Arrays.asList(fKeys).subList(from, fKeys.length));
			for (StringRecordData[] row : fRows) {
				List<String> values = new ArrayList<String>();
				for (int i = from; i < row.length; i++) {
					// Null cells are passed to the writer as null instead of their display string.
					values.add(row[i].isNullValue() ? null : row[i].getString());
				}
				writer.writeValues(values);
			}
			return true;
		} catch (IOException e) {
			fLogger.warn("", e);
			return false;
		} finally {
			// The writer is closed even after a failure; a failing close is only logged and does
			// not change the returned result.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					fLogger.warn("", e);
				}
			}
		}
	}
}
