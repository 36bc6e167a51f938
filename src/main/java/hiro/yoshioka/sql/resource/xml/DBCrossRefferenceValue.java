/*
 * Copies a foreign-key reference: its name fields, the primary-key and foreign-key columns as STC
 * locations, and its delete rule text.
 */
package hiro.yoshioka.sql.resource.xml;

import hiro.yoshioka.sql.resource.DBCrossRefference;
import hiro.yoshioka.sql.resource.IDBColumn;

import java.util.TreeSet;

/**
 * 外部キー参照(DBCrossRefference)の値です。主キー側と外部キー側のカラムをSTCで保持します。
 */
public class DBCrossRefferenceValue extends DBResouceValue {
	private static final long serialVersionUID = 8860390012473502004L;

	/**
	 * A TreeSet orders entries by STC.compareTo (schema, then table, then column), so the source
	 * order of the columns is not kept and identical locations collapse into one.
	 */
	private TreeSet<STC> pkList = new TreeSet<STC>();
	private TreeSet<STC> fkList = new TreeSet<STC>();
	private String deleteRuleString = "";

	public DBCrossRefferenceValue() {
	}

	public DBCrossRefferenceValue(DBCrossRefference cross) {
		super(cross);
		for (IDBColumn column : cross.pkList) {
			pkList.add(new STC(column));
		}
		for (IDBColumn column : cross.fkList) {
			fkList.add(new STC(column));
		}
		deleteRuleString = cross.getDeleteRuleString();
	}

	public TreeSet<STC> getPkList() {
		return pkList;
	}

	public void setPkList(TreeSet<STC> pkList) {
		this.pkList = pkList;
	}

	public TreeSet<STC> getFkList() {
		return fkList;
	}

	public void setFkList(TreeSet<STC> fkList) {
		this.fkList = fkList;
	}

	/**
	 * 削除規則の名前(例 CASCADE)
	 */
	public String getDeleteRuleString() {
		return deleteRuleString;
	}

	public void setDeleteRuleString(String deleteRuleString) {
		this.deleteRuleString = deleteRuleString;
	}
}
