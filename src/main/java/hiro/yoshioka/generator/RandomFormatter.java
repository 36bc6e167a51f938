/*
 * Produces random test values for one table column, picking the kind of value from the column's
 * SQL type and a RandomMode. resetMode reads the column through generator.getParent() and stores a
 * format pattern in format and an upper bound in limit. formatedString then draws from random
 * using that pattern, bound and mode, and passes the result through the inherited formatedString
 * together with the column. Date, timestamp and time columns ignore the mode and get a date
 * shifted from the calendar base.
 */
package hiro.yoshioka.generator;

import hiro.yoshioka.generator.bean.GeneratorBean;
import hiro.yoshioka.sql.resource.xml.DBColumnValue;
import hiro.yoshioka.util.SQLDataType;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

/**
 * ランダム String Formatter
 * 
 * TABLE列のすべて(vARCHAR or Date型以外)のフィールド長さに対応
 * 
 */
public class RandomFormatter extends MyFormatter {
	/** 出力形式 */
	private RandomMode mode;
	/** アルファベットパターン */
	public static final String ALPHA = "abcdefghijklmnopqrstuvwxyz"
			+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ"; //$NON-NLS-1$
	/** アルファベット・数字パターン */
	public static final String ALPHA_DIGIT = ALPHA + "0123456789"; //$NON-NLS-1$
	/** ひらがなパターン */
	public static final String HIRA_GANA = Messages
			.getString("RandomFormatter.hiragana");
	/** カタカナ */
	public static final String KATA_KANA = Messages
			.getString("RandomFormatter.katakana");
	private Random random;
	/** 乱数の上限 */
	private int limit;
	/**
	 * Base time for date values, taken when the formatter is built; formatedString shifts it and
	 * then restores it, so every date lies within 89 days of this base.
	 */
	private Calendar cal = GregorianCalendar.getInstance();

	/**
	 * 空のコンストラクタ
	 */
	public RandomFormatter() {
		// Leaves mode, format and limit unset until resetMode or setMode is called.
		super();
		random = new Random();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param generator
	 */
	public RandomFormatter(GeneratorBean generator) {
		super(generator, null);
		random = new Random();
		// Starts in DIGITAL mode without zero fill, which fixes format and limit for the column
		// before any value is formatted.
		resetMode(RandomMode.DIGITAL, false);
	}

	/**
	 * モード
	 * 
	 * @return Returns the mode.
	 */
	public RandomMode getMode() {
		return mode;
	}

	/**
	 * モード
	 * 
	 * @param mode
	 *            The mode to set.
	 */
	public void setMode(RandomMode mode) {
		this.mode = mode;
	}

	/**
	 * Randomモードのリセット
	 * 
	 * @param mode
	 * @param zeroFilled
	 */
	public void resetMode(RandomMode mode, boolean zeroFilled) {
		DBColumnValue column = generator.getParent().getColumn();
		SQLDataType dataType = column.getType();

		this.mode = mode;
		// Date-like types return early, so limit keeps its previous value and only format changes;
		// formatedString never reads limit for these types.
		if (dataType.isDate()) {
			format = "%tF"; //$NON-NLS-1$
			return;
		}

		if (dataType.isTimeStamp()) {
			format = "%tF %1$tT"; //$NON-NLS-1$
			return;
		}

		if (dataType.isTime()) {
			format = "%tT"; //$NON-NLS-1$
			return;
		}

		// フォーマットの設定
		format = ""; //$NON-NLS-1$
		switch (mode) {
		case DIGITAL:
			// %08d の形式
			if (dataType.isString() && zeroFilled) {
				// Zero fill applies only to string columns and pads to the column size: size 5
				// gives "%05d", so 42 becomes "00042".
				format = "%0" + column.getSize() + "d"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			// %d の形式
			else {
				format = "%d"; //$NON-NLS-1$
			}

			// limit is the exclusive bound passed to nextInt: size 3 gives 10^3 - 1 = 999, so
			// values run from 0 to 998, and size 0 falls back to 9.
			if (column.getSize() == 0) {
				limit = 9;
			}
			// 整数桁が変なのでJAVAの範囲に合わせる。
			else if (column.getSize() >= 10) {
				limit = Integer.MAX_VALUE;
			} else {
				limit = (int) Math.pow(10, column.getSize()) - 1;
			}
			break;
		case ALPHA:
		case ALPHA_DIGIT:
			// For letter modes limit bounds the length; size 0 falls back to 9 because nextInt
			// needs a positive bound.
			limit = column.getSize();
			if (column.getSize() == 0) {
				limit = 9;
			}
			break;
		case KATA_KANA:
		case HIRAGANA:
			// Kana modes keep size 0 as is; formatedString turns any limit of 1 or less into a
			// single alphanumeric character.
			limit = column.getSize();
			break;
		}
	}

	/**
	 * 拡張情報を取得する。
	 * 
	 * @return フォーマット文字列
	 */
	@Override
	public String getExtraFormat() {
		return mode.getText();
	}

	/**
	 * ランダムな文字列を取得する。
	 * 
	 * @param sumGeneratedGroupCount
	 *            生成された連番の総数
	 * @param numOfGroupInCounter
	 *            連番Groupでの番号
	 * @param totalCounter
	 *            カウンター
	 * @param today
	 *            日付
	 * @return 設定されたフォーマットに従うランダム値
	 */
	@Override
	public String formatedString(int sumGeneratedGroupCount,
			int numOfGroupInCounter, int totalCounter, Date today) {
		String message = ""; //$NON-NLS-1$
		try {
			DBColumnValue column = generator.getParent().getColumn();
			SQLDataType dataType = column.getType();
			if (dataType.isDateOrDateTimeOrTime()) {
				// div is 0 to 89; even values move forward and odd values move back, so 4 gives +4
				// days and 7 gives -7 days.
				int div = random.nextInt(90);
				long original = cal.getTimeInMillis();
				if (div % 2 == 0) {
					cal.add(Calendar.DATE, div);
				} else {
					cal.add(Calendar.DATE, -div);
				}
				message = String.format(format, cal.getTime());
				// Restoring the saved millis keeps the base fixed, so offsets never add up across
				// calls.
				cal.setTimeInMillis(original);
			} else if (dataType.isBit()) {
				message = String.format(format, (random.nextInt(limit)));
			} else {
				String targetStrings = null;
				switch (mode) {
				case DIGITAL:
					message = String.format(format, (random.nextInt(limit)));
					break;
				case ALPHA:
					// Length is 0 to limit-1, so ALPHA can yield an empty string; ALPHA_DIGIT
					// below raises 0 to 1.
					int len = random.nextInt(limit);
					StringBuilder buf = new StringBuilder();
					for (int i = 0; i < len; i++) {
						buf.append(ALPHA.charAt(random.nextInt(ALPHA.length())));
					}
					message = buf.toString();
					break;
				case ALPHA_DIGIT:
					len = random.nextInt(limit);
					buf = new StringBuilder();
					if (len <= 0) {
						len = 1;
					}
					for (int i = 0; i < len; i++) {
						buf.append(ALPHA_DIGIT.charAt(random
								.nextInt(ALPHA_DIGIT.length())));
					}
					message = buf.toString();
					break;
				case KATA_KANA:
					targetStrings = KATA_KANA;

					if (limit <= 1) {
						targetStrings = ALPHA_DIGIT;
						len = 1;
					} else {
						// Half the limit bounds the length: limit 10 gives nextInt(5), which is 0
						// to 4, and 0 is raised to 1, so the result has 1 to 4 kana.
						len = random.nextInt(limit / 2);
						if (len <= 0) {
							len = 1;
						}
					}

					buf = new StringBuilder();
					for (int i = 0; i < len; i++) {
						buf.append(targetStrings.charAt(random
								.nextInt(targetStrings.length())));
					}
					message = buf.toString();
					break;
				case HIRAGANA:
					targetStrings = HIRA_GANA;

					if (limit <= 1) {
						targetStrings = ALPHA_DIGIT;
						len = 1;
					} else {
						len = random.nextInt(limit / 2);
						if (len <= 0) {
							len = 1;
						}
					}

					buf = new StringBuilder();
					for (int i = 0; i < len; i++) {
						buf.append(targetStrings.charAt(random
								.nextInt(targetStrings.length())));
					}
					message = buf.toString();
					break;
				default:
					message = String.format(format, (random.nextInt(limit)));
					break;
				}
			}
			message = formatedString(message, column);
		} catch (Throwable e) {
			fLogger.warn(e);
			e.printStackTrace();
		}
		return message;
	}
}
