/*
 * Describes one output parameter. Name, position, type and columnType are fixed at construction;
 * only result changes, and it stays null until setResult is called.
 */
package hiro.yoshioka.sql.params;

import hiro.yoshioka.util.SQLDataType;

/**
 * ストアド呼び出しの出力パラメータ(OUT, INOUT, 戻り値)です。実行後に結果が文字列で設定されます。
 */
public class OutPutParameter {
	public final String name;
	/** バインド位置(1から) */
	public final int index;
	public final SQLDataType datatype;
	/** DatabaseMetaData.procedureColumnXXX */
	public final short columnType;
	private String result;

	public OutPutParameter(String name, int index, SQLDataType datatype, short columnType) {
		this.name = name;
		this.index = index;
		this.datatype = datatype;
		this.columnType = columnType;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
