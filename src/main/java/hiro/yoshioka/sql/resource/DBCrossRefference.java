/*
 * Records one foreign-key relationship: the primary key columns, the foreign key columns, and the
 * JDBC update and delete rules. Both column sets stay sorted and free of duplicates through the
 * column compareTo. Columns go in through putPkColumn and putFkColumn, because the generic
 * putResource throws.
 */
package hiro.yoshioka.sql.resource;

import java.sql.DatabaseMetaData;
import java.util.Iterator;
import java.util.TreeSet;

public class DBCrossRefference extends DBResource {

	private static final long serialVersionUID = 999962784216L;
	/**
	 * A TreeSet with no comparator, so each element must be Comparable. Two columns with equal
	 * table and column names count as one.
	 */
	public TreeSet<IDBColumn> pkList = new TreeSet<IDBColumn>();
	public TreeSet<IDBColumn> fkList = new TreeSet<IDBColumn>();
	private int updateRule;
	private int deleteRule;

	public DBCrossRefference(DBIndexRoot root) {
		super(root);
	}

	public void putPkColumn(IDBColumn column) {
		pkList.add(column);
	}

	public void putFkColumn(IDBColumn column) {
		fkList.add(column);
	}

	/**
	 * Throws on every call, so nothing is added through the generic child map.
	 */
	@Override
	public void putResource(String key, IDBResource child) {
		throw new RuntimeException("use putFkColumn method");
	}

	/**
	 * Compares column name and parent name with case-sensitive equals, instead of relying on the
	 * set's ordering.
	 */
	boolean isPk(IDBColumn column) {
		for (Iterator<IDBColumn> ite = pkList.iterator(); ite.hasNext();) {
			final IDBColumn col = ite.next();
			if (col.getName().equals(column.getName())) {
				if (col.getParent().getName().equals(column.getParent().getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks this resource's own name or comment first, then each child from listResources. It
	 * does not look at pkList or fkList.
	 */
	@Override
	public boolean contain(String pattern) {
		String key = pattern.toUpperCase();
		if (containKeyInNameOrComment(key)) {
			return true;
		}

		for (final Iterator ite = listResources().iterator(); ite.hasNext();) {
			if (((IDBColumn) ite.next()).contain(pattern)) {
				return true;
			}
		}
		return false;
	}

	public void setUpdateRule(int rule) {
		updateRule = rule;
	}

	public void setDeleteRule(int rule) {
		deleteRule = rule;
	}

	/**
	 * Converts the stored rule to the name of the matching DatabaseMetaData constant. An unset
	 * rule is 0, which equals importedKeyCascade, so it prints as that. Values outside the five
	 * constants give "unKnown".
	 */
	public String getDeleteRuleString() {
		switch (deleteRule) {
		case DatabaseMetaData.importedKeyCascade:
			return "importedKeyCascade";
		case DatabaseMetaData.importedKeyRestrict:
			return "importedKeyRestrict";
		case DatabaseMetaData.importedKeySetNull:
			return "importedKeySetNull";
		case DatabaseMetaData.importedKeyNoAction:
			return "importedKeyNoAction";
		case DatabaseMetaData.importedKeySetDefault:
			return "importedKeySetDefault";
		default:
			return "unKnown";
		}
	}

	/**
	 * Same mapping as getDeleteRuleString, applied to the update rule.
	 */
	public String getUpdateRuleString() {
		switch (updateRule) {
		case DatabaseMetaData.importedKeyCascade:
			return "importedKeyCascade";
		case DatabaseMetaData.importedKeyRestrict:
			return "importedKeyRestrict";
		case DatabaseMetaData.importedKeySetNull:
			return "importedKeySetNull";
		case DatabaseMetaData.importedKeyNoAction:
			return "importedKeyNoAction";
		case DatabaseMetaData.importedKeySetDefault:
			return "importedKeySetDefault";
		default:
			return "unKnown";
		}
	}

	@Override
	public String toString() {
		// Example output: "FK1:[...] ⇒[...] U[importedKeyCascade] D[importedKeyNoAction]".
		return new StringBuilder(String.valueOf(name)).append(":").append(pkList).append(" ⇒").append(fkList).append(" U[")
				.append(getUpdateRuleString()).append("] D[").append(getDeleteRuleString()).append("]").toString();
	}

	public int getDeleteRule() {
		return deleteRule;
	}

	public int getUpdateRule() {
		return updateRule;
	}

}
