/*
 * Converts between text and JDBC values when binding and reading statement parameters.
 * getTimeStamp, getDate and getTime parse text with the DATE_TIME and TIME patterns and return
 * null for blank input. setBinds uses the SQLDataType predicates to pick a setter and calls these
 * parsers for text values. setBindString copies one column from a source result set into a target
 * statement, adjusting dates and bits for Oracle on either side.
 */
package hiro.yoshioka.util;

import hiro.yoshioka.sdh.BindObject;
import hiro.yoshioka.sdh.DatabaseType;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JDBC の値変換とバインドのユーティリティ
 */
public class SQLUtil {

	/** Oracle で BIGINT の代わりに使う型 */
	public static final String BIGINT_TO_NUMBER = "NUMBER(19)";

	/** yyyy-MM-dd または yyyy/MM/dd に任意で HH:mm[:ss[.fff]] が続く日時 */
	private static final Pattern DATE_TIME = Pattern
			.compile("(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})(?:[ T](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2})(?:\\.(\\d{1,9}))?)?)?");

	/**
	 * Hours, minutes and optional seconds, one or two digits each; getTime tries this form before
	 * the full date-time form.
	 */
	private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?");

	private SQLUtil() {
	}

	/**
	 * 文字列を日時に変換します。
	 * 
	 * @return 空の場合は null
	 * @throws IllegalArgumentException
	 *             日時として読めない場合
	 */
	public static Timestamp getTimeStamp(String s) {
		// Input made only of whitespace counts as empty and yields null rather than an exception.
		if (StringUtil.isEmpty(s) || s.trim().length() == 0) {
			return null;
		}
		Matcher m = DATE_TIME.matcher(s.trim());
		if (!m.matches()) {
			throw new IllegalArgumentException("Illegal date format [" + s + "]");
		}
		// The fraction is right-padded to nine digits so Timestamp.valueOf reads it as
		// nanoseconds: ".5" becomes "500000000", which is half a second.
		StringBuilder nanos = new StringBuilder(m.group(7) == null ? "0" : m.group(7));
		while (nanos.length() < 9) {
			nanos.append('0');
		}
		// Missing time fields default to 0, so input with only a date gives midnight.
		return Timestamp.valueOf(String.format("%s-%s-%s %s:%s:%s.%s", m.group(1), m.group(2), m.group(3),
				m.group(4) == null ? "0" : m.group(4), m.group(5) == null ? "0" : m.group(5),
				m.group(6) == null ? "0" : m.group(6), nanos));
	}

	/**
	 * 文字列を日付に変換します(時刻部分があっても日付のみ)。
	 * 
	 * @return 空の場合は null
	 */
	public static java.sql.Date getDate(String s) {
		Timestamp t = getTimeStamp(s);
		// The time part is parsed and then dropped; text that cannot be read throws from
		// getTimeStamp.
		return t == null ? null : java.sql.Date.valueOf(t.toLocalDateTime().toLocalDate());
	}

	/**
	 * HH:mm[:ss] または日時の時刻部分を時刻に変換します。
	 * 
	 * @return 空の場合は null
	 */
	public static Time getTime(String s) {
		if (StringUtil.isEmpty(s) || s.trim().length() == 0) {
			return null;
		}
		Matcher m = TIME.matcher(s.trim());
		// A bare time such as "9:05" gets seconds 0. Any other text must be a full date-time, and
		// only its time part is kept.
		if (m.matches()) {
			return Time.valueOf(String.format("%s:%s:%s", m.group(1), m.group(2), m.group(3) == null ? "0" : m.group(3)));
		}
		// Text that matches neither form throws IllegalArgumentException from getTimeStamp.
		return Time.valueOf(getTimeStamp(s).toLocalDateTime().toLocalTime());
	}

	/**
	 * java.sql の日付型も含めて java.util.Date に変換します。文字列は日時として読みます。
	 */
	public static java.util.Date getDateOfUtil(Object o) {
		if (o == null) {
			return null;
		}
		// Any java.util.Date, including the java.sql subclasses, is copied into a new plain Date
		// with the same millisecond value.
		if (o instanceof java.util.Date) {
			return new java.util.Date(((java.util.Date) o).getTime());
		}
		// Other objects are read through toString: empty text gives null and text that cannot be
		// read throws.
		Timestamp t = getTimeStamp(o.toString());
		return t == null ? null : new java.util.Date(t.getTime());
	}

	/**
	 * bind を型に合わせて index 番目のパラメータに設定します。文字列の値は型に応じて数値、日時に変換し、
	 * バイナリ型の文字列はファイルのパスとして内容を設定します。空文字は文字列型以外では NULL です。
	 */
	public static void setBinds(PreparedStatement st, int index, BindObject bind) throws SQLException {
		SQLDataType type = bind.type;
		Object v = bind.target;
		// UNKNOWN has no real JDBC code, so its nulls are bound as VARCHAR.
		int sqlType = type == SQLDataType.UNKNOWN ? Types.VARCHAR : type.getType();
		// An empty string is kept as text only for string types; for a number or date column it
		// becomes SQL NULL instead of a parse error.
		if (v == null || (v instanceof String && ((String) v).length() == 0 && !type.isString())) {
			st.setNull(index, sqlType);
			return;
		}
		if (!(v instanceof String)) {
			// A plain java.util.Date is widened to Timestamp so the time of day is kept; the
			// java.sql date types pass through unchanged.
			if (v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof Time)
					&& !(v instanceof Timestamp)) {
				v = new Timestamp(((java.util.Date) v).getTime());
			}
			st.setObject(index, v);
			return;
		}
		String s = (String) v;
		// Number text is trimmed and parsed as BigDecimal, so " 12.50 " binds as 12.50 and text
		// that is not a number throws NumberFormatException.
		if (type.isNumerics()) {
			st.setObject(index, new BigDecimal(s.trim()), sqlType);
		} else if (type.isTimeStamp()) {
			st.setTimestamp(index, getTimeStamp(s));
		} else if (type.isDate()) {
			st.setDate(index, getDate(s));
		} else if (type.isTime()) {
			st.setTime(index, getTime(s));
		} else if (type.isBit()) {
			// Only "1", or "true" in any case, is true; any other text, "yes" included, binds
			// false.
			st.setBoolean(index, "1".equals(s.trim()) || "true".equalsIgnoreCase(s.trim()));
		} else if (type.isBinary() || type.isBlob()) {
			try {
				// For binary and BLOB columns the text is a file path; the whole file is read into
				// memory and bound, and a failed read is rethrown as SQLException.
				st.setBytes(index, Files.readAllBytes(new File(s).toPath()));
			} catch (IOException e) {
				throw new SQLException("Cannot read binary file [" + s + "]", e);
			}
		} else {
			st.setString(index, s);
		}
	}

	/**
	 * 出力パラメータの値を文字列で取得します(日付は yyyy-MM-dd、日時は yyyy-MM-dd HH:mm:ss)。
	 * 
	 * @return NULL値は null
	 */
	public static String getStringUsingType(CallableStatement st, int index, SQLDataType type) throws SQLException {
		// Numbers pass through BigDecimal.toPlainString, so they print without an exponent: 1E+3
		// becomes "1000".
		if (type.isNumerics()) {
			Object d = st.getObject(index);
			return d == null ? null : new BigDecimal(d.toString()).toPlainString();
		}
		if (type.isDate()) {
			java.sql.Date d = st.getDate(index);
			return d == null ? null : String.format("%tF", d);
		}
		if (type.isTimeStamp()) {
			Timestamp t = st.getTimestamp(index);
			// %<tT reuses the same timestamp argument for the time part; fractional seconds are
			// not printed.
			return t == null ? null : String.format("%tF %<tT", t);
		}
		if (type.isTime()) {
			Time t = st.getTime(index);
			return t == null ? null : String.format("%tT", t);
		}
		return st.getString(index);
	}

	/**
	 * 移行元 rs の index 列の値を移行先 st の index 番目に型を合わせて設定します。
	 */
	public static void setBindString(DatabaseType mappingFrom, DatabaseType mappingTo, PreparedStatement st,
			int index, ResultSet rs, SQLDataType type) throws SQLException {
		// The same index is used on both the result set and the statement, so source and target
		// columns must line up.
		Object v;
		if (type.isNumerics()) {
			v = rs.getBigDecimal(index);
		} else if (type.isTimeStamp() || (type.isDate() && mappingFrom.isOracle())) {
			v = rs.getTimestamp(index);
		} else if (type.isDate()) {
			v = rs.getDate(index);
		} else if (type.isTime()) {
			v = rs.getTime(index);
		} else if (type.isBinary() || type.isBlob()) {
			v = rs.getBytes(index);
		} else if (type.isBit()) {
			boolean b = rs.getBoolean(index);
			// wasNull is checked after getBoolean because a NULL reads as false. An Oracle target
			// gets 1 or 0; any other target gets a Boolean.
			v = rs.wasNull() ? null : (mappingTo.isOracle() ? (Object) Integer.valueOf(b ? 1 : 0) : (Object) Boolean.valueOf(b));
		} else {
			v = rs.getString(index);
		}
		if (v == null) {
			st.setNull(index, type == SQLDataType.UNKNOWN ? Types.VARCHAR : type.getType());
		} else {
			st.setObject(index, v);
		}
	}

	/**
	 * 接続先のカラム名の最大バイト数。制限が無いか不明な場合は 0
	 */
	public static int getMaxColumnNameBytes(Connection con) throws SQLException {
		// Returns the driver's metadata value unchanged; JDBC reports 0 when there is no limit or
		// the limit is not known.
		return con.getMetaData().getMaxColumnNameLength();
	}
}
