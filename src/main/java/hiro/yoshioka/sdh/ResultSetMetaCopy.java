/*
 * Holds one MetaInfo per column and answers each ResultSetMetaData query from it, so metadata
 * stays readable and serializable after the ResultSet is closed. It is built either by copying
 * every property from live metadata or from a list of MetaInfo, and add appends further columns
 * later. Getters take 1-based JDBC indexes and throw SQLException for indexes outside 1..count.
 */
package hiro.yoshioka.sdh;

import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * ResultSetMetaData の内容を写し取った、ResultSet を閉じた後も使えるメタデータ
 */
public class ResultSetMetaCopy implements ResultSetMetaData, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 1列分のメタデータ
	 */
	public static class MetaInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Defaults describe a VARCHAR mapped to String with unknown nullability, used for columns
		 * built by hand rather than copied; name and label start as null.
		 */
		public String catalogName = "";
		public String schemaName = "";
		public String tableName = "";
		public String columnName;
		public String columnLabel;
		public String columnClassName = String.class.getName();
		public int columnType = java.sql.Types.VARCHAR;
		public String columnTypeName = "VARCHAR";
		public int columnDisplaySize;
		public int precision;
		public int scale;
		/**
		 * columnNullableUnknown is inherited from ResultSetMetaData, which this class implements.
		 */
		public int nullable = columnNullableUnknown;
		public boolean autoIncrement;
		public boolean caseSensitive = true;
		public boolean currency;
		public boolean signed;
		public boolean searchable = true;
		public boolean readOnly;
		public boolean writable = true;
		public boolean definitelyWritable;
	}

	/**
	 * List position i-1 holds JDBC column i.
	 */
	private final List<MetaInfo> fInfos;

	public ResultSetMetaCopy(List<MetaInfo> infos) {
		// Copies the list itself, so later changes to the caller's list don't add or remove
		// columns; the MetaInfo objects are shared.
		fInfos = new ArrayList<MetaInfo>(infos);
	}

	/**
	 * meta の全列を写し取ります。
	 */
	public ResultSetMetaCopy(ResultSetMetaData meta) throws SQLException {
		fInfos = new ArrayList<MetaInfo>();
		// Any getter throwing SQLException aborts the whole copy; ResultSetDataHolder.setMeta then
		// keeps no metadata.
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			MetaInfo m = new MetaInfo();
			m.catalogName = meta.getCatalogName(i);
			m.schemaName = meta.getSchemaName(i);
			m.tableName = meta.getTableName(i);
			m.columnName = meta.getColumnName(i);
			m.columnLabel = meta.getColumnLabel(i);
			m.columnClassName = meta.getColumnClassName(i);
			m.columnType = meta.getColumnType(i);
			m.columnTypeName = meta.getColumnTypeName(i);
			m.columnDisplaySize = meta.getColumnDisplaySize(i);
			m.precision = meta.getPrecision(i);
			m.scale = meta.getScale(i);
			m.nullable = meta.isNullable(i);
			m.autoIncrement = meta.isAutoIncrement(i);
			m.caseSensitive = meta.isCaseSensitive(i);
			m.currency = meta.isCurrency(i);
			m.signed = meta.isSigned(i);
			m.searchable = meta.isSearchable(i);
			m.readOnly = meta.isReadOnly(i);
			m.writable = meta.isWritable(i);
			m.definitelyWritable = meta.isDefinitelyWritable(i);
			fInfos.add(m);
		}
	}

	/**
	 * 列を追加します。
	 */
	public void add(MetaInfo info) {
		// The new column takes number count+1.
		fInfos.add(info);
	}

	private MetaInfo get(int column) throws SQLException {
		// Maps the 1-based index onto the list; 0 and values past the count are rejected before
		// reaching it.
		if (column < 1 || column > fInfos.size()) {
			throw new SQLException("Invalid column index " + column);
		}
		return fInfos.get(column - 1);
	}

	public int getColumnCount() {
		return fInfos.size();
	}

	public boolean isAutoIncrement(int column) throws SQLException {
		return get(column).autoIncrement;
	}

	public boolean isCaseSensitive(int column) throws SQLException {
		return get(column).caseSensitive;
	}

	public boolean isSearchable(int column) throws SQLException {
		return get(column).searchable;
	}

	public boolean isCurrency(int column) throws SQLException {
		return get(column).currency;
	}

	public int isNullable(int column) throws SQLException {
		return get(column).nullable;
	}

	public boolean isSigned(int column) throws SQLException {
		return get(column).signed;
	}

	public int getColumnDisplaySize(int column) throws SQLException {
		return get(column).columnDisplaySize;
	}

	public String getColumnLabel(int column) throws SQLException {
		MetaInfo m = get(column);
		// Falls back to the column name when no label was set, since a hand-built MetaInfo starts
		// with a null label.
		return m.columnLabel != null ? m.columnLabel : m.columnName;
	}

	public String getColumnName(int column) throws SQLException {
		return get(column).columnName;
	}

	public String getSchemaName(int column) throws SQLException {
		return get(column).schemaName;
	}

	public int getPrecision(int column) throws SQLException {
		return get(column).precision;
	}

	public int getScale(int column) throws SQLException {
		return get(column).scale;
	}

	public String getTableName(int column) throws SQLException {
		return get(column).tableName;
	}

	public String getCatalogName(int column) throws SQLException {
		return get(column).catalogName;
	}

	public int getColumnType(int column) throws SQLException {
		return get(column).columnType;
	}

	public String getColumnTypeName(int column) throws SQLException {
		return get(column).columnTypeName;
	}

	public boolean isReadOnly(int column) throws SQLException {
		return get(column).readOnly;
	}

	public boolean isWritable(int column) throws SQLException {
		return get(column).writable;
	}

	public boolean isDefinitelyWritable(int column) throws SQLException {
		return get(column).definitelyWritable;
	}

	public String getColumnClassName(int column) throws SQLException {
		return get(column).columnClassName;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself can be unwrapped, for example as ResultSetMetaData; no driver
		// object is wrapped.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException("Not a wrapper for " + iface);
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
