/*
 * Copies a column's data type, size, decimal digits, key and not-null flags, and name-length limit
 * into a bean whose parent is the table value passed in. It also renders the column as a name with
 * a quoted "As" comment, optionally cut to a byte limit.
 */
package hiro.yoshioka.sql.resource.xml;

import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.util.SQLDataType;
import hiro.yoshioka.util.StringUtil;

import java.nio.charset.Charset;

/**
 * カラム(IDBColumn)の値です。
 */
public class DBColumnValue extends DBResouceValue {
	private static final long serialVersionUID = 8860390012473502003L;

	/**
	 * These defaults are what a bean built with the no-arg constructor keeps until its setters are
	 * called.
	 */
	private SQLDataType type = SQLDataType.UNKNOWN;
	private String dataTypeString = "";
	private int size;
	private int decimalDigits;
	private boolean pkey;
	private boolean notnull;
	/** 別名(コメント)を付けるときの最大バイト長 */
	private int maxColumnNameLength;

	public DBColumnValue() {
	}

	public DBColumnValue(IDBColumn column, DBTableValue table) {
		super(column);
		// The parent is the table value being built, not anything taken from the column.
		setParent(table);
		type = column.getDataType();
		dataTypeString = column.getDataTypeString();
		size = column.getSize();
		decimalDigits = column.getDecimalDigits();
		pkey = column.isPkey();
		notnull = column.isNotNull();
		maxColumnNameLength = column.getMaxColumnNameLength();
	}

	public SQLDataType getType() {
		return type;
	}

	public void setType(SQLDataType type) {
		this.type = type;
	}

	public String getDataTypeString() {
		return dataTypeString;
	}

	public void setDataTypeString(String dataTypeString) {
		this.dataTypeString = dataTypeString;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getDecimalDigits() {
		return decimalDigits;
	}

	public void setDecimalDigits(int decimalDigits) {
		this.decimalDigits = decimalDigits;
	}

	public boolean isPkey() {
		return pkey;
	}

	public void setPkey(boolean pkey) {
		this.pkey = pkey;
	}

	public boolean isNotnull() {
		return notnull;
	}

	public void setNotnull(boolean notnull) {
		this.notnull = notnull;
	}

	public int getMaxColumnNameLength() {
		return maxColumnNameLength;
	}

	public void setMaxColumnNameLength(int maxColumnNameLength) {
		this.maxColumnNameLength = maxColumnNameLength;
	}

	/**
	 * 例 ENAME As "社員名"。コメントが無ければ名前だけ
	 */
	public String getNameWithAsComment() {
		// An empty comment gives the bare name, for example ENAME.
		if (getComment().length() == 0) return getName();
		return String.format("%s As \"%s\"", getName(), getComment());
	}

	/**
	 * getNameWithAsCommentと同じですが、コメントをmaxColumnNameLengthバイト(既定の文字コード)までに切り詰めます
	 */
	public String getNameWithAsCommentLimLen() {
		// With no comment or a limit of 0 or less, the uncut form is used. The cut counts bytes in
		// the platform default charset, so the same comment can end at different characters on
		// machines with different defaults.
		if (getComment().length() == 0 || maxColumnNameLength <= 0) return getNameWithAsComment();
		return String.format("%s As \"%s\"", getName(),
				StringUtil.cutByBytes(getComment(), maxColumnNameLength, Charset.defaultCharset()));
	}
}
