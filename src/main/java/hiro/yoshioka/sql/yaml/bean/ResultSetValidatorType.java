/*
 * How a case's result is checked. getMessage gives the display text, but ResultExpect stores and
 * matches the constant name, so renaming a constant changes which stored type strings match.
 */
package hiro.yoshioka.sql.yaml.bean;

/**
 * ケースの結果の検証方法
 */
public enum ResultSetValidatorType {
	/** 検証しない */
	None("None"),
	/** 指定したセル(行:列)の値を期待値と比べる */
	CellValue("Cell value"),
	/** 結果の行数を期待値と比べる */
	RowCount("Row count");

	private final String fMessage;

	private ResultSetValidatorType(String message) {
		fMessage = message;
	}

	public String getMessage() {
		return fMessage;
	}

	public boolean isNone() {
		return this == None;
	}
}
