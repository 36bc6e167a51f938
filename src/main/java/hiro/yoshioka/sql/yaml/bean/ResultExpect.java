/*
 * One expectation on a case's result. The type string chooses a ResultSetValidatorType by constant
 * name, and rowcol is parsed on demand as "row:col". find pulls the value that gets compared out
 * of a StringRecordDataHolder.
 */
package hiro.yoshioka.sql.yaml.bean;

import hiro.yoshioka.sdh.StringRecordDataHolder;

/**
 * ケースの結果に対する期待(YAMLの result_expects の要素)
 */
public class ResultExpect {

	/** 検証方法(ResultSetValidatorTypeの名前) */
	public String type;

	public ComparisionOperatorType operator_type;

	/** 対象のセル。"行:列"(1始まり) */
	public String rowcol;

	/** 期待値 */
	public String value;

	public ResultSetValidatorType getResultSetValidatorType() {
		for (ResultSetValidatorType t : ResultSetValidatorType.values()) {
			// Matches the constant name exactly and with case: "RowCount" matches, but the display
			// text "Row count" does not. null or unknown text gives None.
			if (t.name().equals(type)) {
				return t;
			}
		}
		return ResultSetValidatorType.None;
	}

	/**
	 * @return 未設定ならEqual
	 */
	public ComparisionOperatorType getOperatorType() {
		return operator_type == null ? ComparisionOperatorType.Equal : operator_type;
	}

	public void setOperator_type(ComparisionOperatorType operator_type) {
		this.operator_type = operator_type;
	}

	public boolean hasRowCol() {
		// Needs at least one character before the colon: ":3" fails, while "2:" passes but then
		// yields a null column.
		return rowcol != null && rowcol.indexOf(':') > 0;
	}

	/**
	 * @return "行:列"の行。数値でなければnull
	 */
	public Integer getExpectedRow() {
		return rowColPart(0);
	}

	/**
	 * @return "行:列"の列。数値でなければnull
	 */
	public Integer getExpectedCol() {
		return rowColPart(1);
	}

	private Integer rowColPart(int index) {
		if (!hasRowCol()) {
			return null;
		}
		// "2:3" splits into 2 and 3, and " 2 : 3 " gives the same after trim. "2:" splits into one
		// element because split drops trailing empty strings, so the column is null. "a:3" gives a
		// null row.
		String[] rc = rowcol.split(":");
		try {
			return rc.length > index ? Integer.valueOf(rc[index].trim()) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return 検証方法で結果から取り出した値(行数、又は"行:列"のセルの値。NULL値は空文字)。該当するセルが無い、又は検証しない場合はnull
	 */
	public String find(StringRecordDataHolder rdh) {
		switch (getResultSetValidatorType()) {
		case RowCount:
			// The row count is returned as a decimal string, so numeric operators compare it as a
			// number.
			return String.valueOf(rdh.getRowCount());
		case CellValue:
			Integer row = getExpectedRow();
			Integer col = getExpectedCol();
			// The row is 1-based and shifted by one for getStringRecordRow, while the column is
			// used as the array index unchanged and must be below the key count. For example,
			// "2:3" reads getStringRecordRow(1)[3].
			if (row == null || col == null || row < 1 || row > rdh.getRowCount() || col < 1 || col >= rdh.getKey().length) {
				return null;
			}
			return rdh.getStringRecordRow(row - 1)[col].getString();
		default:
			return null;
		}
	}
}
