/*
 * Lists the kinds of table-like resources and groups them into fixed, unmodifiable sets that are
 * used for membership checks such as DBTable.isTable. parse maps a JDBC TABLE_TYPE string to a
 * constant by matching constant names after it has normalised the case and spaces. If no name
 * matches, it tries a few aliases and then falls back.
 */
package hiro.yoshioka.sql.resource;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * テーブルリソースの種別(テーブル、ビュー、シノニム、プロシージャなど)
 */
public enum TableType {
	TABLE, SYSTEM_TABLE, VIEW, SYNONYM, PROCEDURE, FUNCTION;

	/** テーブル(システムテーブルを含む) */
	public static final Set<TableType> TABLE_SET = Collections.unmodifiableSet(EnumSet.of(TABLE, SYSTEM_TABLE));

	public static final Set<TableType> TABLE_OR_VIEW_SET = Collections.unmodifiableSet(EnumSet.of(TABLE,
			SYSTEM_TABLE, VIEW));

	public static final Set<TableType> TABLE_OR_VIEW_OR_PROCEDURE_OR_FUNCTION_SET = Collections
			.unmodifiableSet(EnumSet.of(TABLE, SYSTEM_TABLE, VIEW, PROCEDURE, FUNCTION));

	public static final Set<TableType> SYNONYM_SET = Collections.unmodifiableSet(EnumSet.of(SYNONYM));

	public static final Set<TableType> PROCEDURE_SET = Collections.unmodifiableSet(EnumSet.of(PROCEDURE));

	public static final Set<TableType> FUNCTION_SET = Collections.unmodifiableSet(EnumSet.of(FUNCTION));

	public boolean isFunctionOrProcedure() {
		return this == FUNCTION || this == PROCEDURE;
	}

	/**
	 * JDBCのTABLE_TYPE文字列(例 "TABLE", "SYSTEM TABLE", "BASE TABLE", "ALIAS")を種別に変換します。
	 * 空白は'_'として扱い、大文字小文字は区別しません。不明な種別はビューを含む名前ならVIEW、それ以外はTABLEとします。
	 */
	public static TableType parse(String typeString) {
		// Normalising makes "system table" match SYSTEM_TABLE. A null input becomes "" and ends up
		// at the fallback.
		String key = typeString == null ? "" : typeString.trim().toUpperCase().replace(' ', '_');
		for (TableType type : values()) {
			if (type.name().equals(key)) {
				return type;
			}
		}
		// This is checked only after the exact-name loop: "ALIAS" becomes SYNONYM, and "BASE
		// TABLE" normalises to BASE_TABLE and becomes TABLE.
		if ("ALIAS".equals(key)) {
			return SYNONYM;
		}
		if ("BASE_TABLE".equals(key)) {
			return TABLE;
		}
		System.err.println("unkown table type [" + typeString + "]");
		// For example, "MATERIALIZED VIEW" normalises to MATERIALIZED_VIEW, which contains VIEW
		// and so maps to VIEW, while "GLOBAL TEMPORARY" maps to TABLE.
		return key.indexOf("VIEW") >= 0 ? VIEW : TABLE;
	}
}
