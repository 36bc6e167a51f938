/*
 * Describes one bind placeholder: its target column name, a type code and the entered value. When
 * a table is given, the type code is derived from the column's declared type string by keyword
 * matching, falling back to the name of its data type. The code indexes TYPE_STRING for display
 * and drives the is* checks, and getValue turns a path into a File for BLOB and BINARY.
 */
package hiro.yoshioka.ast.sql.util;

import hiro.yoshioka.ast.sql.IToken;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBTable;

import java.io.File;

/**
 * バインド変数(?)ひとつ分の情報。対象カラム名、値の型、入力された値を持つ。<br>
 * BLOB/BINARYの値はファイルのパスで、getValueはFileを返す。
 */
public class BindInfo {

	public static final BindInfo[] EMPTY_ARRAYS = new BindInfo[0];

	/**
	 * 型の表示名。添字が型(getType)
	 */
	public static final String[] TYPE_STRING = { "STRING", "NUMERIC", "DATE", "TIME",
			"TIMESTAMP", "BLOB", "BINARY" };

	/**
	 * These codes are indices into TYPE_STRING and must stay in the same order.
	 */
	static final int STRING = 0;
	static final int NUMERIC = 1;
	static final int DATE = 2;
	static final int TIME = 3;
	static final int TIMESTAMP = 4;
	static final int BLOB = 5;
	static final int BINARY = 6;

	String fTarget;

	IToken fBindToken;

	int fType = STRING;

	Object fValue;

	public BindInfo(String target) {
		this(target, null, null);
	}

	/**
	 * @param table
	 *            対象カラムの型を調べるテーブル(null可)
	 * @param bind
	 *            バインド変数のトークン
	 */
	public BindInfo(String target, IDBTable table, IToken bind) {
		fTarget = target;
		fBindToken = bind;
		// Without a table or a target name the type stays STRING.
		if (table != null && target != null) {
			IDBResource column = table.getResource(target);
			if (column instanceof IDBColumn) {
				fType = typeOf((IDBColumn) column);
			}
		}
	}

	/**
	 * @param target
	 *            バインド先カラムのトークン
	 */
	public BindInfo(IDBTable table, IToken target, IToken bind) {
		this(target == null ? null : target.getImage(), table, bind);
	}

	static int typeOf(IDBColumn column) {
		int type = typeOf(column.getDataTypeString());
		// The fallback is used only when the type string classifies as STRING, so a type string
		// that classifies as anything else wins.
		if (type == STRING && column.getDataType() != null) {
			type = typeOf(column.getDataType().name());
		}
		return type;
	}

	static int typeOf(String typeName) {
		String t = (typeName == null) ? "" : typeName.toUpperCase();
		// The checks run in order and the first match wins: "TIMESTAMP" is tested before "TIME",
		// and "DATETIME" matches TIMESTAMP before the DATE test. "CLOB" counts as BLOB, "LONG RAW"
		// as BINARY, and "NUMBER(10)" as NUMERIC, since the NUMERIC pattern is anchored at the
		// start. "VARCHAR2" and a null name become STRING.
		if (t.matches(".*(BLOB|CLOB|LOB).*")) {
			return BLOB;
		} else if (t.matches(".*(RAW|BINARY|BYTEA|IMAGE).*")) {
			return BINARY;
		} else if (t.matches(".*(TIMESTAMP|DATETIME).*")) {
			return TIMESTAMP;
		} else if (t.startsWith("DATE")) {
			return DATE;
		} else if (t.startsWith("TIME")) {
			return TIME;
		} else if (t.matches("(NUM|DEC|INT|BIGINT|SMALLINT|TINYINT|MEDIUMINT|FLOAT|DOUBLE|REAL|MONEY|SERIAL|BIGSERIAL).*")) {
			return NUMERIC;
		}
		return STRING;
	}

	public String getTarget() {
		return fTarget;
	}

	public int getType() {
		return fType;
	}

	/**
	 * The type must be one of the codes 0 to 6, because toString indexes TYPE_STRING with it.
	 */
	public void setType(int type) {
		fType = type;
	}

	/**
	 * 型を表示名(TYPE_STRINGのいずれか、大文字小文字は問わない)で設定する
	 */
	public void setTypeString(String typeString) {
		// An unknown name leaves the type unchanged; the names are distinct, so at most one entry
		// matches.
		for (int i = 0; i < TYPE_STRING.length; i++) {
			if (TYPE_STRING[i].equalsIgnoreCase(typeString)) {
				fType = i;
			}
		}
	}

	/**
	 * BLOB/BINARYでは値(パス)のFile、それ以外は設定した値
	 */
	public Object getValue() {
		// An empty or non-String value is returned as it is rather than as a File.
		if ((isBlob() || isBinary()) && fValue instanceof String
				&& ((String) fValue).length() > 0) {
			return new File((String) fValue);
		}
		return fValue;
	}

	public void setValue(Object value) {
		fValue = value;
	}

	public String getStringValue() {
		return (fValue == null) ? null : fValue.toString();
	}

	public boolean isString() {
		return fType == STRING;
	}

	public boolean isNumeric() {
		return fType == NUMERIC;
	}

	public boolean isDate() {
		return fType == DATE;
	}

	public boolean isTime() {
		return fType == TIME;
	}

	public boolean isTimeStamp() {
		return fType == TIMESTAMP;
	}

	public boolean isBlob() {
		return fType == BLOB;
	}

	public boolean isBinary() {
		return fType == BINARY;
	}

	public String toString() {
		StringBuilder buf = new StringBuilder("BindInfo[").append(fTarget).append(':')
				.append(TYPE_STRING[fType]).append('=').append(fValue);
		if (fBindToken != null) {
			buf.append(" at ").append(fBindToken.getBeginLine()).append(',')
					.append(fBindToken.getBeginColumn());
		}
		return buf.append(']').toString();
	}
}
