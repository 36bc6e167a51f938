/*
 * Copies a table into a detached bean. It records the kind flags and the primary-key flag, makes a
 * column value for each column with this bean as its parent, and wraps the parent schema in a new
 * DBSchemaValue. It also collects those foreign-key references from the root's index root whose
 * primary-key side is this table.
 */
package hiro.yoshioka.sql.resource.xml;

import hiro.yoshioka.sql.resource.DBCrossRefference;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBTable;

import java.util.ArrayList;
import java.util.List;

/**
 * テーブル(IDBTable)の値です。カラムと、このテーブルを主キー側とする外部キー参照を持ちます。
 * 親はスキーマの値(DBSchemaValue)です。
 */
public class DBTableValue extends DBResouceValue {
	private static final long serialVersionUID = 8860390012473502002L;

	private DBColumnValue[] columns = new DBColumnValue[0];
	private DBCrossRefferenceValue[] crossRefferenceValue = new DBCrossRefferenceValue[0];
	private boolean type_table;
	private boolean type_view;
	private boolean type_function;
	private boolean type_procedure;
	private boolean hasPk;

	public DBTableValue() {
	}

	public DBTableValue(IDBTable table) {
		super(table);
		if (table.getParent() != null) {
			// Each table value gets its own new DBSchemaValue, so two tables from one schema do
			// not share a schema object.
			setParent(new DBSchemaValue(table.getParent()));
		}
		type_table = table.isTable();
		type_view = table.isView();
		type_function = table.isFunction();
		type_procedure = table.isProcudeure();
		hasPk = table.hasPk();

		IDBColumn[] cols = table.getColumns();
		columns = new DBColumnValue[cols.length];
		for (int i = 0; i < cols.length; i++) {
			// Passing this lets each column value point back at the table that holds it.
			columns[i] = new DBColumnValue(cols[i], this);
		}

		DBRoot root = table.getRoot();
		List<DBCrossRefferenceValue> list = new ArrayList<DBCrossRefferenceValue>();
		// Without a root or an index root, the reference array stays empty.
		if (root != null && root.getDBIndexRoot() != null) {
			for (IDBResource res : root.getDBIndexRoot().listResources()) {
				// References in which this table is only the foreign-key side are not kept.
				if (res instanceof DBCrossRefference && isPkSideOf((DBCrossRefference) res, table)) {
					list.add(new DBCrossRefferenceValue((DBCrossRefference) res));
				}
			}
		}
		crossRefferenceValue = list.toArray(new DBCrossRefferenceValue[list.size()]);
	}

	/**
	 * 主キー側のカラムがこのテーブル(スキーマ名・テーブル名が一致)のものか
	 */
	private static boolean isPkSideOf(DBCrossRefference cross, IDBTable table) {
		// The table of the first primary-key column stands for the whole primary-key side. Names
		// are compared ignoring case, and a missing schema counts as "". For example, a pk table
		// "emp" in schema "SCOTT" matches table EMP in schema "scott", and two tables without
		// schemas match on name alone.
		if (cross.pkList.isEmpty()) return false;
		IDBResource pkTable = cross.pkList.first().getParent();
		if (pkTable == null || !pkTable.getName().equalsIgnoreCase(table.getName())) return false;
		String s1 = pkTable.getParent() == null ? "" : pkTable.getParent().getName();
		String s2 = table.getParent() == null ? "" : table.getParent().getName();
		return s1.equalsIgnoreCase(s2);
	}

	public DBColumnValue[] getColumns() {
		return columns;
	}

	public void setColumns(DBColumnValue[] columns) {
		this.columns = columns;
	}

	public DBCrossRefferenceValue[] getCrossRefferenceValue() {
		return crossRefferenceValue;
	}

	public void setCrossRefferenceValue(DBCrossRefferenceValue[] crossRefferenceValue) {
		this.crossRefferenceValue = crossRefferenceValue;
	}

	public boolean isType_table() {
		return type_table;
	}

	public void setType_table(boolean type_table) {
		this.type_table = type_table;
	}

	public boolean isType_view() {
		return type_view;
	}

	public void setType_view(boolean type_view) {
		this.type_view = type_view;
	}

	public boolean isType_function() {
		return type_function;
	}

	public void setType_function(boolean type_function) {
		this.type_function = type_function;
	}

	public boolean isType_procedure() {
		return type_procedure;
	}

	public void setType_procedure(boolean type_procedure) {
		this.type_procedure = type_procedure;
	}

	public boolean isHasPk() {
		return hasPk;
	}

	public void setHasPk(boolean hasPk) {
		this.hasPk = hasPk;
	}
}
