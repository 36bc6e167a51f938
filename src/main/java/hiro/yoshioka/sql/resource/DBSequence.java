/*
 * Sequence resource that stores each attribute as a String property under the six keys. Getters
 * parse the value back to an int through getInt, and setters write String.valueOf. isCycle reads
 * several true spellings, while setCycle writes Y or N. The DDL text is a separate field.
 */
package hiro.yoshioka.sql.resource;

import java.math.BigDecimal;

/**
 * シーケンスを表すリソースです<br>
 * 値はプロパティ(MIN, MAX, INCREMENT, CACHE, START, CYCLE)に保持します。キャプチャ時に同じ名前の列が設定されます。
 */
public class DBSequence extends DBResource implements IDBSequence {
	private static final long serialVersionUID = 9999330184471L;

	static final String MIN = "MIN";
	static final String MAX = "MAX";
	static final String INCREMENT = "INCREMENT";
	static final String CACHE = "CACHE";
	static final String START = "START";
	static final String CYCLE = "CYCLE";

	private String fText;

	public DBSequence(IDBSchema schema) {
		super(schema);
	}

	/**
	 * 数値でないか未設定なら0、intを超える値(OracleのMAXVALUEなど)はintの範囲に丸めます
	 */
	private int getInt(String key) {
		try {
			// e.g. "-5" gives -5, "abc" gives 0, and "99999999999" gives Integer.MAX_VALUE; only
			// NumberFormatException is caught.
			BigDecimal v = new BigDecimal(getPropertyValue(key).trim());
			if (v.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) > 0) return Integer.MAX_VALUE;
			if (v.compareTo(BigDecimal.valueOf(Integer.MIN_VALUE)) < 0) return Integer.MIN_VALUE;
			// intValue drops any fraction, so "1.7" gives 1.
			return v.intValue();
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int getMin() {
		return getInt(MIN);
	}

	public void setMin(int min) {
		setPropertyValue(MIN, String.valueOf(min));
	}

	public int getMax() {
		return getInt(MAX);
	}

	public void setMax(int max) {
		setPropertyValue(MAX, String.valueOf(max));
	}

	public int getIncrement() {
		return getInt(INCREMENT);
	}

	public void setIncrement(int increment) {
		setPropertyValue(INCREMENT, String.valueOf(increment));
	}

	public int getStart() {
		return getInt(START);
	}

	public void setStart(int start) {
		setPropertyValue(START, String.valueOf(start));
	}

	public int getCashe() {
		return getInt(CACHE);
	}

	public void setCashe(int cashe) {
		setPropertyValue(CACHE, String.valueOf(cashe));
	}

	/**
	 * Y, YES, TRUE, T, 1 (大文字小文字を問わない)をサイクルありとします
	 */
	public boolean isCycle() {
		// e.g. " yes " is trimmed and upper-cased to "YES", which is true; "N" or "" is false.
		String v = getPropertyValue(CYCLE).trim().toUpperCase();
		return "Y".equals(v) || "YES".equals(v) || "TRUE".equals(v) || "T".equals(v) || "1".equals(v);
	}

	public void setCycle(boolean cycle) {
		setPropertyValue(CYCLE, cycle ? "Y" : "N");
	}

	public boolean hasText() {
		// Both null and "" count as no text.
		return fText != null && fText.length() > 0;
	}

	public String getText() {
		return fText;
	}

	public void setText(String text) {
		fText = text;
	}

	public boolean contain(String pattern) {
		// The pattern is upper-cased before matching against the name or comment.
		return containKeyInNameOrComment(pattern.toUpperCase());
	}

	public String toString() {
		return getNameWithComment();
	}
}
