/*
 * Identifies one column by its schema, table and column names. Its natural order, which the
 * TreeSets in DBCrossRefferenceValue rely on, compares schema, then table, then column.
 */
package hiro.yoshioka.sql.resource.xml;

import hiro.yoshioka.sql.resource.IDBColumn;

import java.io.Serializable;

/**
 * 外部キーを構成するカラムの所在(Schema, Table, Column)です。
 */
public class STC implements Comparable<STC>, Serializable {
	private static final long serialVersionUID = 8860390012473502005L;

	private String schema = "";
	private String table = "";
	private String column = "";

	public STC() {
	}

	public STC(IDBColumn column) {
		this.column = column.getName();
		// A column without a parent keeps table and schema as ""; a table without a parent keeps
		// schema as "".
		if (column.getParent() != null) {
			this.table = column.getParent().getName();
			if (column.getParent().getParent() != null) {
				this.schema = column.getParent().getParent().getName();
			}
		}
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public int compareTo(STC o) {
		// String.valueOf turns a null field, which the setters allow, into "null" instead of
		// throwing. The comparison is case-sensitive, so "EMP" and "emp" differ. For example, (S,
		// A, x) sorts before (S, B, a) because the tables decide.
		int ret = String.valueOf(schema).compareTo(String.valueOf(o.schema));
		if (ret == 0) ret = String.valueOf(table).compareTo(String.valueOf(o.table));
		if (ret == 0) ret = String.valueOf(column).compareTo(String.valueOf(o.column));
		return ret;
	}

	public String toString() {
		return String.format("%s.%s.%s", schema, table, column);
	}
}
