/*
 * Builds a sample value string for one database column from the column's SQL type and a selectable
 * XXXMode. resetMode stores the mode and sets the inherited format field to a date/time pattern,
 * and formatedString later reads both. Numerics get 9s, text gets X or bar patterns, COUNT mode
 * repeats digits, and date types are formatted from the current time.
 */
package hiro.yoshioka.generator;

import hiro.yoshioka.generator.bean.GeneratorBean;
import hiro.yoshioka.sql.resource.xml.DBColumnValue;
import hiro.yoshioka.util.SQLDataType;

import java.util.Date;

public class XxxFormatter extends MyFormatter {

	/**
	 * Stays null after the no-argument constructor, because only the other constructor calls
	 * resetMode.
	 */
	private XXXMode mode;

	private static final String NUMBER_9 = "9";

	private static final String CHAR_X = "X";

	private static final String CHAR_X_BAR = "X--------X";

	private static final String CHAR_OTOHU_BAR = "\u7b06\uff61\u7b06\uff61\u7b06\uff61\u7b06\uff61\u7b06\uff61\u7b06\uff61\u7b06\uff61\u7b06\uff61\u7b06\uff61\u7b06\ufffd";

	private static final String CHAR_NUMBERS = "1234567890";

	public XxxFormatter() {

	}

	public XxxFormatter(GeneratorBean generator) {

		super(generator, null);
		//デフォルトのモードを設定
		resetMode(XXXMode.BAR_X);

		return;
	}

	public XXXMode getMode() {
		return mode;
	}

	public void setMode(XXXMode mode) {
		this.mode = mode;
	}

	//モードを変更する
	public void resetMode(final XXXMode _mode) {

		DBColumnValue column = generator.getParent().getColumn();
		SQLDataType dataType = column.getType();

		this.mode = _mode;

		//データ型に応じてフォーマットを変更
		if (dataType.isDate()) {
			format = "%tF";
		} else if (dataType.isTimeStamp()) {
			// The 1$ makes the time part reuse the same Date argument, so the output is the date
			// followed by the time.
			format = "%tF %1$tT";
		} else if (dataType.isTime()) {
			format = "%tT";
		} else {
			// Non-date types get an empty format, which formatedString reads only on its date
			// branch.
			format = "";
		}
	}

	public String getExtraFormat() {
		return this.mode.getExample();
	}

	/**
	 * Repeats str until the length reaches len, then cuts to exactly len; len 5 with CHAR_X_BAR
	 * gives "X----". A len of zero or less becomes 1.
	 */
	public String getSubStrString(int len, final String str) {

		if (len <= 0) {
			len = 1;
		}
		StringBuilder buf = new StringBuilder();

		for (;;) {
			buf.append(str);
			if (buf.length() == len) {
				return buf.toString();
			}
			if (buf.length() > len) {
				return buf.substring(0, len);
			}
		}
	}

	/**
	 * Here len counts repetitions, not characters, so a multi-character str gives a longer result.
	 */
	public String getAllString(int len, final String str) {

		if (len <= 0) {
			len = 1;
		}
		StringBuilder buf = new StringBuilder();

		for (int i = 0; i < len; i++) {
			buf.append(str);
		}
		return buf.toString();
	}

	public String formatedString(int sumGeneratedGroupCount, int numOfGroupInCounter, int totalCounter, Date today) {

		String message = "";

		DBColumnValue column = generator.getParent().getColumn();
		SQLDataType dataType = column.getType();

		if (!dataType.isBinary() && !dataType.isBlob()) {

			try {
				if (!dataType.isDateOrDateTimeOrTime()) {
					if (SQLDataType.BIT.equals(dataType)) {
						return "1";
					}
					//桁数を取得
					int n = column.getSize();
					// Caps the length at 1000 so very large columns still give a bounded sample.
					if (n > 1000) {
						n = 1000;
					}
					//符号とか
					if (n > 1) {
						// Integer types drop one position for a sign. NUMERIC and DECIMAL also
						// drop the decimal digits, so DECIMAL size 10 with 2 decimals gives n = 7.
						switch (dataType) {
							case TINYINT:
							case SMALLINT:
							case INTEGER:
							case BIGINT:
								n--;
								break;
							case NUMERIC:
							case DECIMAL:
								n--;
								if (column.getDecimalDigits() > 0) {
									n = n - column.getDecimalDigits();
								}
								break;
							default:
								break;
						}
					}
					switch (mode) {
						//全部X
						case ALL_X:
							if (dataType.isNumerics()) {
								message = getAllString(n, NUMBER_9);
							} else {
								message = getAllString(n, CHAR_X);
							}
							break;
						case BAR_X:
							if (dataType.isNumerics()) {
								message = getAllString(n, NUMBER_9);
							} else {
								message = getSubStrString(n, CHAR_X_BAR);
							}
							break;
						case OTOHU:
							if (dataType.isNumerics()) {
								message = getAllString(n, NUMBER_9);
							} else {
								// Only half of n is used here, so n 10 takes 5 characters of
								// CHAR_OTOHU_BAR.
								message = getSubStrString(n / 2, CHAR_OTOHU_BAR);
							}
							break;
						case COUNT:
							// Applies to numeric and text types alike; n 12 gives "123456789012".
							message = getSubStrString(n, CHAR_NUMBERS);
							break;
						default:
							//何もしない
							message = "";
							break;
					}
				} else {
					//日付型は今日の日
					message = String.format(format, new Date());
				}
			} catch (Throwable e) {
				//エラーはログに出して続行
				fLogger.warn(e);
				e.printStackTrace();
			}

		} else {
			//バイナリ、BLOB系はNULL
			return "NULL";
		}
		// If the try block threw, message is still empty when it is passed to the inherited
		// formatter.
		return formatedString(message, column);
	}

}
