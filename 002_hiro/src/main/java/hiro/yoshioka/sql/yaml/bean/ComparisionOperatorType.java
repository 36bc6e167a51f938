package hiro.yoshioka.sql.yaml.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 結果と期待値の比較演算子。数値にも使えるものを先に並べるので、各検証方法で同じ位置(ordinal)になる。
 */
public enum ComparisionOperatorType {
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
		if (validatorType == null || validatorType.isNone()) {
			return list;
		}
		for (ComparisionOperatorType type : values()) {
			if (validatorType == ResultSetValidatorType.CellValue || type.ordinal() <= LessEqual.ordinal()) {
				list.add(type);
			}
		}
		return list;
	}
}
