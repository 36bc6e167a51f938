/*
 * Describes one table column or procedure parameter as a node in the resource tree. It holds size,
 * decimal digits, data type, nullability, key and index flags, an alias and a search setting.
 * toString and the name-with-comment methods build display text from these fields. The procedure
 * role tests compare columnType with the JDBC procedure column constants. compareTo orders columns
 * by parent name, then by column name.
 */
package hiro.yoshioka.sql.resource;

import hiro.yoshioka.util.SQLDataType;

import java.nio.charset.Charset;
import java.sql.DatabaseMetaData;
import java.util.Collection;

public class DBColumn extends DBResource implements IDBColumn, Comparable<IDBColumn> {
	private static final long serialVersionUID = 9999846456L;

	/**
	 * Visible means any value except SEARCHABLE_INVISIBLE, and searchable means any value except
	 * UNSEARCHABLE. So SEARCHABLE_INVISIBLE is searchable but hidden.
	 */
	public static enum SearchableType {
		SEARCHABLE_INVISIBLE, SEARCHABLE_VISIBLE, UNSEARCHABLE;
		public boolean isVisible() {
			return !SEARCHABLE_INVISIBLE.equals(this);
		}

		public boolean isSearchable() {
			return !UNSEARCHABLE.equals(this);
		}
	}

	
	private SearchableType usingCondition = SearchableType.SEARCHABLE_VISIBLE;
	
	/**
	 * Used as the length limit by the name-with-comment methods.
	 */
	int maxColumnNameLength;

	/**
	 * Static, so a single image is shared by every column and returned by getImage.
	 */
	public static transient Object image;

	/** クエリに登場する時のエイリアス */
	private String fAlias;

	private boolean onClickable;

	private int size;
	private SQLDataType dataType = SQLDataType.UNKNOWN;
	private String dataTypeString;

	private int decimalDigits;
	private boolean notnull;
	private boolean pkey;
	private boolean indexColumn;
	private boolean insertDisabled;
	/**
	 * -1 means no column type has been set. toString checks for it, and no JDBC procedure column
	 * constant equals it.
	 */
	private short columnType = -1;

	public DBColumn(IDBColumn column) {
		super(column);
	}

	public DBColumn(IDBTable table) {
		super(table);
	}

	@Override
	public int getSize() {
		return size;
	}

	/**
	 * Gives the size alone, or "size,digits" when decimal digits are positive. Example: size 10
	 * with 2 digits gives "10,2", and size 10 with 0 digits gives "10".
	 */
	public String getSizeString() {
		StringBuilder buf = new StringBuilder();
		buf.append(getSize());
		if (hasDecimalDigits()) {
			buf.append(",").append(decimalDigits);
		}
		return buf.toString();
	}

	/**
	 * Always false for a column. The index flag of a column is held by isIndexColumn instead.
	 */
	@Override
	public boolean isIndex() {
		return false;
	}

	@Override
	public int getDecimalDigits() {
		return decimalDigits;
	}

	@Override
	public boolean hasDecimalDigits() {
		if (decimalDigits > 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isOnClickable() {
		return onClickable;
	}

	public void setOnClickable(boolean onClickable) {
		this.onClickable = onClickable;
	}

	@Override
	public boolean isNotNull() {
		return notnull;
	}

	public void setDecimalDigits(int decimalDigits) {
		this.decimalDigits = decimalDigits;
	}

	public void setNotNull(boolean notnull) {
		this.notnull = notnull;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setDataType(SQLDataType dataType) {
		this.dataType = dataType;
	}

	@Override
	public void setPKey(boolean pkey) {
		this.pkey = pkey;
	}

	/**
	 * Tries an exact match on getName first, then a case-insensitive match against the name field.
	 * A match sets the key flag. No match leaves the flag as it was rather than clearing it, and a
	 * null collection changes nothing.
	 */
	@Override
	public void setPKey(Collection<String> pkeyCollection) {
		if (pkeyCollection == null) {
			return;
		}
		if (
			pkeyCollection.contains(getName())
			) {
			setPKey(true);
			return ;
		}

		for (String key : pkeyCollection) {
			if (super.name.equalsIgnoreCase(key)) {
				setPKey(true);
				return;
			}
		}
	}

	@Override
	public boolean isInsertDisabled() {
		return insertDisabled;
	}

	@Override
	public void setInsertDisabled(boolean insertDisabled) {
		this.insertDisabled = insertDisabled;
	}

	@Override
	public boolean isPkey() {
		return pkey;
	}

	@Override
	public boolean isIndexColumn() {
		return indexColumn;
	}

	public void setIndexColumn(boolean value) {
		indexColumn = value;
	}

	/**
	 * Maps codes 0 through 5 to short marker strings. Any other code, including the unset -1,
	 * gives an empty string.
	 */
	public static String cnvColumnType(short type) {
		switch (type) {
		case 0:
			return "\u24ca\u24da";
		case 1:
			return "\u24be\u24dd";
		case 2:
			return "\u24be\u24c4";
		case 3:
			return "\u24c7\u24e2";
		case 4:
			return "\u24c4\u24e3";
		case 5:
			return "\u24c7\u24e3";
		default:
			return "";
		}
	}

	@Override
	public String toString() {
		// When columnType is set, the output is marker, name, type and size in parentheses, and
		// the comment is never shown. Otherwise it is name, type and size, plus the comment in
		// brackets when non-empty. That path needs getComment to be non-null.
		if (-1 != columnType) {
			return new StringBuilder(cnvColumnType(getColumnType())).append(" ").append(getName()).append(" ")
					.append(getDataTypeString()).append("(").append(getSizeString()).append(")").toString();
		}
		if (getComment().length() == 0) {
			return new StringBuilder(String.valueOf(getName())).append(" ").append(getDataTypeString()).append("(")
					.append(getSizeString()).append(")").toString();
		} else {
			return new StringBuilder(String.valueOf(getName())).append(" ").append(getDataTypeString()).append("(")
					.append(getSizeString()).append(") 【").append(getComment()).append("】").toString();
		}
	}

	@Override
	public String getProposalString() {
		return getName();
	}

	public String toStringWithIndexInfo() {
		return toString();
	}

	/**
	 * Same result as getNameWithAsComment(charset): both pass maxColumnNameLength as the limit.
	 */
	public String getNameWithCommentLimLen(final Charset charset) {
		return getNameWithAsComment(charset, maxColumnNameLength);
	}

	@Override
	public String getNameWithAsComment() {
		return getNameWithAsComment(Charset.defaultCharset());
	}

	@Override
	public String getNameWithAsComment(final Charset charset) {
		return getNameWithAsComment(charset, maxColumnNameLength);
	}

	@Override
	public void setComment(String remarks) {
		comment = remarks;
	}

	@Override
	public SQLDataType getDataType() {
		return dataType;
	}

	public void setColumnType(short columnType) {
		this.columnType = columnType;

	}

	@Override
	public short getColumnType() {
		return columnType;
	}

	/**
	 * Only DatabaseMetaData.columnNoNulls marks the column not-null. columnNullable and
	 * columnNullableUnknown both count as nullable.
	 */
	public void setNullable(short nullable) {
		if (nullable == DatabaseMetaData.columnNoNulls) {
			notnull = true;
		} else {
			notnull = false;
		}
	}

	/**
	 * Matches if the parent's name or comment equals the pattern ignoring case, so searching a
	 * table name finds all of its columns. Otherwise the upper-cased pattern is checked against
	 * this column's own name or comment. The parent's comment must be non-null.
	 */
	@Override
	public boolean contain(String pattern) {
		if (getParent() != null) {
			if (getParent().getName().equalsIgnoreCase(pattern) || getParent().getComment().equalsIgnoreCase(pattern)) {
				return true;
			}
		}
		String key = pattern.toUpperCase();
		if (containKeyInNameOrComment(key)) {
			return true;
		}
		return false;
	}

	@Override
	public String getAlias() {
		// A null alias reads as empty, so hasAlias and getUAlias never see null.
		return fAlias == null ? "" : fAlias;
	}

	@Override
	public String getImageString() {
		this.getClass().toString();
		// The key marker wins over the not-null marker. A column with neither flag gets an empty
		// string.
		if (isPkey()) {
			return "\u24ab";
		}
		if (isNotNull()) {
			return "\u24a9";
		}
		return "";
	}

	@Override
	public void setAlias(String alias) {
		this.fAlias = alias;
	}

	@Override
	public boolean hasAlias() {
		if (getAlias().length() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public Object getImage() {
		return DBColumn.image;
	}

	public String getUAlias() {
		return getAlias().toUpperCase();
	}

	@Override
	public int getMaxColumnNameLength() {
		return maxColumnNameLength;
	}

	@Override
	public void setMaxColumnNameLength(int maxColumnNameLength) {
		this.maxColumnNameLength = maxColumnNameLength;
	}

	/**
	 * Each of the four role tests compares columnType with one JDBC procedure column constant. The
	 * unset -1 matches none of them.
	 */
	@Override
	public boolean isColumnIn() {
		if (DatabaseMetaData.procedureColumnIn == columnType) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isColumnInOut() {
		if (DatabaseMetaData.procedureColumnInOut == columnType) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isColumnOut() {
		if (DatabaseMetaData.procedureColumnOut == columnType) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isColumnReturn() {
		if (DatabaseMetaData.procedureColumnReturn == columnType) {
			return true;
		}
		return false;
	}

	@Override
	public String getDataTypeString() {
		return dataTypeString;
	}

	@Override
	public void setDataTypeString(String dataTypeString) {
		this.dataTypeString = dataTypeString;
	}

	@Override
	public void setConditionParameter(SearchableType pUsingCondition) {
		usingCondition = pUsingCondition;
	}


	@Override
	public SearchableType getSearchableType() {
		return usingCondition;
	}

	@Override
	public String getDefaultConditionValue() {
		return "";
	}




	/**
	 * Orders columns by table name, then column name, for the key column sets of DBCrossRefference.
	 */
	public int compareTo(IDBColumn o) {
		// String.valueOf turns a null parent name into "null" so it sorts as text. Both columns
		// must still have a parent. Example: table A column Z sorts before table B column A.
		int ret = String.valueOf(getParent().getName()).compareTo(String.valueOf(o.getParent().getName()));
		return ret != 0 ? ret : getName().compareTo(o.getName());
	}
}
