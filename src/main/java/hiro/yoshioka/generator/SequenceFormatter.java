/*
 * Turns a running counter into a sequence value for one column. setZeroFilled, which the
 * GeneratorBean constructor calls, picks a format from the column's SQL type. formatedString adds
 * the group's start value to the counter, handles binary, bit and date types on their own, cuts
 * other values to fit the column's digit count, and passes the text through the inherited
 * formatedString with the column.
 */
package hiro.yoshioka.generator;

import hiro.yoshioka.generator.bean.GeneratorBean;
import hiro.yoshioka.generator.bean.GroupGeneratorBean;
import hiro.yoshioka.sql.resource.xml.DBColumnValue;
import hiro.yoshioka.util.SQLDataType;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 文字列型の連番Formatter
 * 
 * TABLE列のすべて(vARCHAR or Date型以外)のフィールド長さに対応<br>
 * 
 */
public class SequenceFormatter extends MyFormatter {
	/** 出力形式 */
	final static String FORMAT = Messages
			.getString("SequenceFormatter.0"); //$NON-NLS-1$

	/**
	 * 空のコンストラクタ
	 */
	public SequenceFormatter() {
		super();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param generator
	 *            GeneratorBean
	 */
	public SequenceFormatter(GeneratorBean generator) {
		super(generator, null);
		// Sets format from the column type at construction; the no-argument constructor leaves
		// format unset.
		setZeroFilled(false);
	}

	/**
	 * 連番のリセット
	 * 
	 * @param zeloFilled
	 *            0埋め
	 */
	public void setZeroFilled(boolean zeloFilled) {
		DBColumnValue column = generator.getParent().getColumn();
		SQLDataType dataType = column.getType();
		if (dataType.isDate()) {
			format = "%tF"; //$NON-NLS-1$
			return;
		}

		if (dataType.isTimeStamp()) {
			// %1$ reuses the single date argument for the time part.
			format = "%tF %1$tT"; //$NON-NLS-1$
			return;
		}

		if (dataType.isTime()) {
			format = "%tT"; //$NON-NLS-1$
			return;
		}

		if (dataType.isNumerics()) {
			format = "%d"; //$NON-NLS-1$
			return;
		}

		// フォーマットの設定
		if (dataType.isString()) {
			// %08d の形式
			if (zeloFilled) {
				// The width equals the column size, so a size 5 string column turns 42 into
				// "00042".
				format = "%0" + column.getSize() + "d"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			// %d の形式
			else {
				format = "%d"; //$NON-NLS-1$
			}
		}
		// ここに来てしまったらおかしい
		else {
			format = "%d"; //$NON-NLS-1$
		}
	}

	/**
	 * 拡張情報を取得する。
	 * 
	 * @return フォーマット文字列
	 */
	@Override
	public String getExtraFormat() {
		GroupGeneratorBean ggbean = generator.getParent();
		return String.format(FORMAT, ggbean.getStartValue());
	}

	/**
	 * 文字列形式の連番を取得する。
	 * 
	 * @param sumGeneratedGroupCount
	 *            生成された連番の総数
	 * @param numOfGroupInCounter
	 *            連番Groupでの番号
	 * @param totalCounter
	 *            カウンター
	 * @param today
	 *            日付
	 * @return 設定されたフォーマットに従う連番
	 */
	@Override
	public String formatedString(int sumGeneratedGroupCount,
			int numOfGroupInCounter, int totalCounter, Date today) {
		GroupGeneratorBean ggbean = generator.getParent();
		ggbean.getParent();
		DBColumnValue column = ggbean.getColumn();
		SQLDataType dataType = column.getType();

		// The start value offsets the counter: start 100 and counter 5 give 105.
		int total = totalCounter + ggbean.getStartValue();

		if (dataType.isBinary() || dataType.isBlob()) {
			return "NULL"; //$NON-NLS-1$
		}

		if (dataType.isBit()) {
			// Bit columns alternate between 0 and 1 as the total grows.
			return String.valueOf(total % 2);
		}

		String val = null;
		try {
			if (dataType.isDateOrDateTimeOrTime()) {
				// Date-like columns take the current time on every call, not the today argument.
				return String.format(format, new Date());
			} else {
				// Sizes 1 to 9 keep only the last size digits: size 3 and total 1234 give 1234 mod
				// 1000 = 234. Size 0, or 10 and up, uses the total unchanged.
				if (column.getSize() <= 0 || column.getSize() >= 10) {
					val = String.format(format, total);
				} else {
					// 列の桁数に収まるよう剰余を取る
					BigDecimal divisor = new BigDecimal(10);
					divisor = divisor.pow(column.getSize());
					BigDecimal num = new BigDecimal(total);
					BigDecimal remainder = num.remainder(divisor);
					val = String.format(format, remainder.intValue());
				}
			}
			return formatedString(val, column);
		} catch (Throwable e) {
			fLogger.warn(
					"format error. Column[" + column.getName() + "] size[" + column.getSize() + "]" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					, e);
			// On failure the value returned is the format pattern itself, after the column name
			// and size are logged.
			return format;
		}
	}
}
