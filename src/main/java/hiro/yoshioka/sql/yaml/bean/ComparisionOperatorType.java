/*
 * Holds the operators that compare a value taken from a query result with an expected string. get
 * lists the operators that fit a validator type and depends on the order of the constants. test
 * applies one operator: Contains and Matches work on text, and the others compare as numbers when
 * both sides parse as BigDecimal, or with String.compareTo otherwise.
 */
package hiro.yoshioka.sql.yaml.bean;

import hiro.yoshioka.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 結果と期待値の比較演算子。数値にも使えるものを先に並べるので、各検証方法で同じ位置(ordinal)になる。
 */
public enum ComparisionOperatorType {
	/**
	 * Order is relied on: for types other than CellValue, get keeps only the ordinals up to
	 * LessEqual, so a new numeric operator must be placed before Contains.
	 */
	Equal("=="), NotEqual("!="), GreaterThan(">"), GreaterEqual(">="), LessThan("<"), LessEqual("<="),
	/** 文字列の部分一致 */
	Contains("contains"),
	/** 正規表現 */
	Matches("matches");

	private final String fTypeString;

	private ComparisionOperatorType(String typeString) {
		fTypeString = typeString;
	}

	public String getTypeString() {
		return fTypeString;
	}

	/**
	 * @return 検証方法で使える演算子。Noneなら無し、行数は大小の比較のみ
	 */
	public static List<ComparisionOperatorType> get(ResultSetValidatorType validatorType) {
		List<ComparisionOperatorType> list = new ArrayList<ComparisionOperatorType>();
		// A null or None validator gives an empty list.
		if (validatorType == null || validatorType.isNone()) {
			return list;
		}
		for (ComparisionOperatorType type : values()) {
			// CellValue gets all eight operators; RowCount gets only the first six.
			if (validatorType == ResultSetValidatorType.CellValue || type.ordinal() <= LessEqual.ordinal()) {
				list.add(type);
			}
		}
		return list;
	}

	/**
	 * @param found
	 *            結果から取り出した値。nullなら満たさない
	 * @param expected
	 *            期待値。両方が数値なら数値で、それ以外は文字列で比べる
	 * @return 見つかった値が期待値に対してこの比較を満たすか
	 */
	public boolean test(String found, String expected) {
		if (found == null) {
			return false;
		}
		expected = StringUtil.nvl(expected);
		if (this == Contains) {
			return found.contains(expected);
		}
		if (this == Matches) {
			// String.matches must match the whole string: "ABC" matches "A.C" but not "B".
			return found.matches(expected);
		}
		int c;
		try {
			// Both sides are trimmed only for the numeric parse. "10" against "9.5" compares as
			// numbers and gives 10 > 9.5. "10" against "9a" falls back to text, so "10" < "9a".
			// BigDecimal.compareTo ignores scale, so "1.0" Equal "1" is true.
			c = new BigDecimal(found.trim()).compareTo(new BigDecimal(expected.trim()));
		} catch (NumberFormatException e) {
			c = found.compareTo(expected);
		}
		switch (this) {
		case Equal:
			return c == 0;
		case NotEqual:
			return c != 0;
		case GreaterThan:
			return c > 0;
		case GreaterEqual:
			return c >= 0;
		case LessThan:
			return c < 0;
		// Only LessEqual reaches the default, because Contains and Matches returned earlier.
		default:
			return c <= 0;
		}
	}
}
