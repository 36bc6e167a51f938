/*
 * Groups string helpers that tolerate null: emptiness tests and null substitution, line building
 * with the platform separator and tab indents, joining, case-insensitive prefix tests, lenient int
 * parsing, truncation to a byte limit, and stack-trace capture.
 */
package hiro.yoshioka.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Collection;

/**
 * 文字列操作のユーティリティ
 */
public class StringUtil {

	/** 改行文字 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/** 空の文字列配列 */
	public static final String[] EMPTY_STRING_ARRAY = new String[0];

	private StringUtil() {
	}

	/**
	 * null または文字列表現が空の場合 true
	 */
	public static boolean isEmpty(Object o) {
		// Uses toString, so any object whose text is empty counts as empty; whitespace alone does
		// not.
		return o == null || o.toString().length() == 0;
	}

	/**
	 * null を空文字に置き換えた文字列表現を返します
	 */
	public static String nvl(Object o) {
		return o == null ? "" : o.toString();
	}

	public static void append(StringBuilder buf, String s) {
		buf.append(s);
	}

	public static void appendln(StringBuilder buf, String s) {
		// Ends the line with the platform separator rather than a fixed \n.
		buf.append(s).append(LINE_SEPARATOR);
	}

	/**
	 * indent の数だけタブを付けて一行追加します
	 */
	public static void appendln(StringBuilder buf, int indent, String s) {
		for (int i = 0; i < indent; i++) {
			buf.append('\t');
		}
		appendln(buf, s);
	}

	public static String join(Collection<?> list, String separator) {
		StringBuilder buf = new StringBuilder();
		// Null elements are appended as "null", and an empty collection gives "".
		for (Object o : list) {
			if (buf.length() > 0) {
				buf.append(separator);
			}
			buf.append(o);
		}
		return buf.toString();
	}

	public static boolean isIgnoreCaseStartsWith(String s, String prefix) {
		if (s == null || prefix == null) {
			return false;
		}
		// regionMatches with ignoreCase returns false when the prefix is longer than s, so no
		// separate length check is needed.
		return s.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/**
	 * 数値に変換できない場合 defaultValue を返します
	 */
	public static int parseIntNoneException(String s, int defaultValue) {
		try {
			// Null input throws NullPointerException at trim, which the RuntimeException catch
			// also handles, so null gives defaultValue as well.
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	/**
	 * charset での符号化が maxBytes バイトに収まるように文字単位で切り詰めます
	 */
	public static String cutByBytes(String s, int maxBytes, Charset charset) {
		if (s == null) {
			return "";
		}
		if (charset == null) {
			charset = Charset.defaultCharset();
		}
		// Text already within the limit is returned as it is, without the per-character loop.
		if (s.getBytes(charset).length <= maxBytes) {
			return s;
		}
		int len = 0;
		int i = 0;
		while (i < s.length()) {
			// Steps one code point at a time so a surrogate pair is never split. With UTF-8 and
			// maxBytes 4, "aあb" keeps "aあ" (1 + 3 bytes) and drops "b".
			int next = s.offsetByCodePoints(i, 1);
			len += s.substring(i, next).getBytes(charset).length;
			if (len > maxBytes) {
				break;
			}
			i = next;
		}
		return s.substring(0, i);
	}

	public static String getStackTraceString(Throwable e) {
		StringWriter w = new StringWriter();
		e.printStackTrace(new PrintWriter(w));
		return w.toString();
	}

	/**
	 * 先頭 maxLines 行までのスタックトレース
	 */
	public static String getStackTraceString(Throwable e, int maxLines) {
		// Splits on either line-ending style and rejoins with the platform separator; a maxLines
		// of 0 or less gives "".
		String[] lines = getStackTraceString(e).split("\r?\n");
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < lines.length && i < maxLines; i++) {
			if (i > 0) {
				buf.append(LINE_SEPARATOR);
			}
			buf.append(lines[i]);
		}
		return buf.toString();
	}
}
