/*
 * Builds one parameterized INSERT, UPDATE or DELETE statement for a single table row when the
 * object is constructed, and keeps the values to bind in the same order as the ? placeholders.
 * Each constructor fills the insert, update and condition maps and then calls build, which walks
 * those maps in that order, appending SQL text and collecting bind values into fBinds. Callers
 * prepare getStatement() on their own connection and then pass that PreparedStatement to setBinds.
 * The column-keyed maps stay readable afterwards.
 */
package hiro.yoshioka.sdh2;

import hiro.yoshioka.sdh.BindObject;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sdh.ResultSetMetaCopy;
import hiro.yoshioka.util.SQLDataType;
import hiro.yoshioka.util.SQLUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 1行分の INSERT / UPDATE / DELETE 文とそのバインド値。値と条件は列名をキーにしたマップでも参照できます。
 */
public class ReflectionPreparedStatement {

	private enum Kind {
		INSERT, UPDATE, DELETE
	}

	private final Kind fKind;

	private final String fTableName;

	private final Map<String, BindObject> fInsertValuesMap = new LinkedHashMap<String, BindObject>();

	private final Map<String, BindObject> fUpdateValuesMap = new LinkedHashMap<String, BindObject>();

	private final Map<String, BindObject> fConditionParamsMap = new LinkedHashMap<String, BindObject>();

	/**
	 * Bind values in placeholder order: VALUES or SET values first, then the non-null condition
	 * values; setBinds depends on this order.
	 */
	private final List<BindObject> fBinds = new ArrayList<BindObject>();

	private String fStatement;

	/**
	 * 1行分の INSERT 文を作ります。
	 * 
	 * @param meta
	 *            挿入先の列(値の順)
	 * @param values
	 *            列の値。足りない列は NULL
	 * @param columnNameSubstitutionMap
	 *            挿入先の列名の置き換え(大文字の元の列名がキー)。null 可
	 */
	public ReflectionPreparedStatement(DatabaseType databaseType, ResultSetMetaCopy meta, String[] values,
			String tableName, Map<String, String> columnNameSubstitutionMap) throws SQLException {
		fKind = Kind.INSERT;
		fTableName = tableName;
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			// Missing trailing values become SQL NULL. For example, with 3 columns and a 2-element
			// array the binds are values[0], values[1] and null; meta is 1-based, hence i - 1.
			String value = i - 1 < values.length ? values[i - 1] : null;
			fInsertValuesMap.put(meta.getColumnName(i),
					new BindObject(value, SQLDataType.parse(meta.getColumnType(i))));
		}
		build(databaseType, columnNameSubstitutionMap);
	}

	ReflectionPreparedStatement(DatabaseType databaseType, String tableName, Map<String, BindObject> insertValues,
			Map<String, BindObject> updateValues, Map<String, BindObject> conditions,
			Map<String, String> columnNameSubstitutionMap) {
		// The kind follows which map is non-null, and insert values win. Insert values given means
		// INSERT even if other maps are also given; update values without insert values means
		// UPDATE; otherwise it is DELETE.
		fKind = insertValues != null ? Kind.INSERT : (updateValues != null ? Kind.UPDATE : Kind.DELETE);
		fTableName = tableName;
		if (insertValues != null) {
			fInsertValuesMap.putAll(insertValues);
		}
		if (updateValues != null) {
			fUpdateValuesMap.putAll(updateValues);
		}
		if (conditions != null) {
			fConditionParamsMap.putAll(conditions);
		}
		build(databaseType, columnNameSubstitutionMap);
	}

	private void build(DatabaseType type, Map<String, String> substitution) {
		StringBuilder buf = new StringBuilder();
		// When the database type needs it, each dot-separated part is quoted separately, so
		// SCH.EMP becomes "SCH"."EMP".
		String table = type.needsTableNameQuote() ? "\"" + fTableName.replace(".", "\".\"") + "\"" : fTableName;
		switch (fKind) {
		case INSERT:
			StringBuilder values = new StringBuilder();
			buf.append("INSERT INTO ").append(table).append(" (");
			for (Map.Entry<String, BindObject> e : fInsertValuesMap.entrySet()) {
				// values is empty only before the first column, so its length decides whether both
				// lists need a separating comma.
				if (values.length() > 0) {
					buf.append(",");
					values.append(",");
				}
				buf.append(columnName(type, e.getKey(), substitution));
				values.append("?");
				fBinds.add(e.getValue());
			}
			buf.append(") VALUES (").append(values).append(")");
			break;
		case UPDATE:
			buf.append("UPDATE ").append(table).append(" SET ");
			int i = 0;
			for (Map.Entry<String, BindObject> e : fUpdateValuesMap.entrySet()) {
				buf.append(i++ > 0 ? "," : "").append(columnName(type, e.getKey(), substitution)).append(" = ?");
				fBinds.add(e.getValue());
			}
			break;
		default:
			buf.append("DELETE FROM ").append(table);
			break;
		}
		// Conditions are appended for every kind; with an empty condition map no WHERE clause is
		// written at all.
		String and = " WHERE ";
		for (Map.Entry<String, BindObject> e : fConditionParamsMap.entrySet()) {
			buf.append(and).append(columnName(type, e.getKey(), substitution));
			// A null condition is written as IS NULL and is not bound, since = NULL matches
			// nothing; this is why fBinds can hold fewer entries than the maps.
			if (e.getValue().target == null) {
				buf.append(" IS NULL");
			} else {
				buf.append(" = ?");
				fBinds.add(e.getValue());
			}
			and = " AND ";
		}
		fStatement = buf.toString();
	}

	private static String columnName(DatabaseType type, String name, Map<String, String> substitution) {
		// The substitution map is looked up with the upper-cased column name, and the replacement
		// or original name is then quoted as the database type decides.
		if (substitution != null && substitution.containsKey(name.toUpperCase())) {
			name = substitution.get(name.toUpperCase());
		}
		return type.getQuotedColumnName(name, null);
	}

	public String getStatement() {
		return fStatement;
	}

	public String getTableName() {
		return fTableName;
	}

	/**
	 * 文の ? の順に値をバインドします。
	 */
	public void setBinds(PreparedStatement statement) throws SQLException {
		// JDBC parameter indexes are 1-based, so the bind at list position i goes to index i + 1.
		for (int i = 0; i < fBinds.size(); i++) {
			SQLUtil.setBinds(statement, i + 1, fBinds.get(i));
		}
	}

	public boolean isInsertQuery() {
		return fKind == Kind.INSERT;
	}

	public boolean isUpdateQuery() {
		return fKind == Kind.UPDATE;
	}

	public boolean isDeleteQuery() {
		return fKind == Kind.DELETE;
	}

	public Map<String, BindObject> getInsertValuesMap() {
		return fInsertValuesMap;
	}

	public Map<String, BindObject> getUpdateValuesMap() {
		return fUpdateValuesMap;
	}

	public Map<String, BindObject> getConditionParamsMap() {
		return fConditionParamsMap;
	}

	@Override
	public String toString() {
		return fStatement + " " + fBinds;
	}
}
