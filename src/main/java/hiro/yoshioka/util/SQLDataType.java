/*
 * Maps JDBC type codes and database-specific type names onto one enum, with two extra Oracle codes
 * and UNKNOWN as the fallback. parse(int) scans the constants for a matching code. parse(String)
 * normalizes the name, tries the constant names first, then works through a chain of alias checks.
 * The is... predicates group constants into string, number, date, time, timestamp, binary, blob
 * and bit families, which SQLUtil uses to choose conversions.
 */
package hiro.yoshioka.util;

import java.sql.Types;

/**
 * java.sql.Types に対応するSQLのデータ型
 */
public enum SQLDataType {
	ARRAY(Types.ARRAY),
	BIGINT(Types.BIGINT),
	BINARY(Types.BINARY),
	BIT(Types.BIT),
	BLOB(Types.BLOB),
	BOOLEAN(Types.BOOLEAN),
	CHAR(Types.CHAR),
	CLOB(Types.CLOB),
	DATALINK(Types.DATALINK),
	DATE(Types.DATE),
	DECIMAL(Types.DECIMAL),
	DISTINCT(Types.DISTINCT),
	DOUBLE(Types.DOUBLE),
	FLOAT(Types.FLOAT),
	INTEGER(Types.INTEGER),
	JAVA_OBJECT(Types.JAVA_OBJECT),
	LONGNVARCHAR(Types.LONGNVARCHAR),
	LONGVARBINARY(Types.LONGVARBINARY),
	LONGVARCHAR(Types.LONGVARCHAR),
	NCHAR(Types.NCHAR),
	NCLOB(Types.NCLOB),
	NULL(Types.NULL),
	NUMERIC(Types.NUMERIC),
	NVARCHAR(Types.NVARCHAR),
	OTHER(Types.OTHER),
	REAL(Types.REAL),
	REF(Types.REF),
	ROWID(Types.ROWID),
	SMALLINT(Types.SMALLINT),
	SQLXML(Types.SQLXML),
	STRUCT(Types.STRUCT),
	TIME(Types.TIME),
	TIME_WITH_TIMEZONE(Types.TIME_WITH_TIMEZONE),
	TIMESTAMP(Types.TIMESTAMP),
	TIMESTAMP_WITH_TIMEZONE(Types.TIMESTAMP_WITH_TIMEZONE),
	TINYINT(Types.TINYINT),
	VARBINARY(Types.VARBINARY),
	VARCHAR(Types.VARCHAR),
	/** Oracle BINARY_FLOAT */
	BINARY_FLOAT(100),
	/** Oracle BINARY_DOUBLE */
	BINARY_DOUBLE(101),
	/**
	 * Integer.MIN_VALUE is UNKNOWN's code; SQLUtil replaces it with Types.VARCHAR before binding a
	 * null.
	 */
	UNKNOWN(Integer.MIN_VALUE);

	private final int fType;

	private SQLDataType(int type) {
		fType = type;
	}

	/** java.sql.Types の値 */
	public int getType() {
		return fType;
	}

	/** 型の表示名 */
	public String getMessage() {
		return name();
	}

	/**
	 * java.sql.Types の値から型を返します。対応しない値は UNKNOWN
	 */
	public static SQLDataType parse(int type) {
		// A linear scan in declaration order; any code not listed here falls through to UNKNOWN.
		for (SQLDataType t : values()) {
			if (t.fType == type) {
				return t;
			}
		}
		return UNKNOWN;
	}

	/**
	 * 各DBの型名(例: VARCHAR2, NUMBER(10,2), character varying, int4)から型を返します。
	 * 判定できない名前は UNKNOWN
	 */
	public static SQLDataType parse(String typeName) {
		if (typeName == null) {
			return UNKNOWN;
		}
		// Removes each parenthesized part, collapses whitespace and upper-cases the name, so
		// "timestamp(6) with time zone" becomes "TIMESTAMP WITH TIME ZONE" and "numeric(10, 2)"
		// becomes "NUMERIC".
		String s = typeName.replaceAll("\\(.*?\\)", " ").replaceAll("\\s+", " ").trim().toUpperCase();
		try {
			// Spaces become underscores so a normalized name can match a constant directly.
			// "CHARACTER_VARYING" fails here and is resolved by the alias checks below.
			return valueOf(s.replace(' ', '_'));
		} catch (IllegalArgumentException e) {
			// 別名で判定する
		}
		// True when " WITH " follows a base name, as in "TIME WITH TIME ZONE"; it decides the
		// zoned variant in the two checks below.
		boolean withZone = s.indexOf(" WITH ") > 0;
		// The TIMESTAMP family is checked before TIME because "TIMESTAMP" also starts with "TIME";
		// swapping the checks would map timestamps to TIME.
		if (s.startsWith("TIMESTAMP") || s.startsWith("DATETIME") || s.startsWith("SMALLDATETIME")) {
			return withZone ? TIMESTAMP_WITH_TIMEZONE : TIMESTAMP;
		}
		if (s.startsWith("TIME")) {
			return withZone ? TIME_WITH_TIMEZONE : TIME;
		}
		// String.matches tests the whole name, so each alternative must equal it exactly, except
		// VARCHAR.*, which accepts any name beginning with VARCHAR.
		if (s.matches("N?VARCHAR2|CHARACTER VARYING|VARCHAR_IGNORECASE|TEXT|STRING|ASCII|TINYTEXT|INET|VARCHAR.*")) {
			return VARCHAR;
		}
		if (s.matches("MEDIUMTEXT|LONGTEXT|LONG|NTEXT|JSON|JSONB|XML")) {
			return LONGVARCHAR;
		}
		if (s.matches("CHARACTER|BPCHAR|UUID|TIMEUUID|UNIQUEIDENTIFIER")) {
			return CHAR;
		}
		if (s.matches("NUMBER|MONEY|SMALLMONEY|VARINT")) {
			return NUMERIC;
		}
		// Unsigned suffixes survive normalization because only parenthesized parts are removed:
		// "int(10) unsigned" becomes "INT UNSIGNED" and maps to INTEGER.
		if (s.matches("INT|INT4|SERIAL|MEDIUMINT|INT UNSIGNED|INTEGER UNSIGNED")) {
			return INTEGER;
		}
		if (s.matches("INT8|BIGSERIAL|COUNTER|BIGINT UNSIGNED")) {
			return BIGINT;
		}
		if (s.matches("INT2|SMALLSERIAL|SMALLINT UNSIGNED|YEAR")) {
			return SMALLINT;
		}
		if (s.matches("FLOAT4")) {
			return REAL;
		}
		if (s.matches("FLOAT8|DOUBLE PRECISION")) {
			return DOUBLE;
		}
		if (s.matches("BOOL")) {
			return BOOLEAN;
		}
		if (s.matches("RAW|BYTEA|TINYBLOB")) {
			return VARBINARY;
		}
		if (s.matches("LONG RAW|IMAGE|MEDIUMBLOB|LONGBLOB")) {
			return LONGVARBINARY;
		}
		// A name that matches no alias, for example "GEOMETRY", ends as UNKNOWN.
		return UNKNOWN;
	}

	/**
	 * Character and character-LOB types, national variants included; SQLUtil.setBinds binds an
	 * empty string as text only for these.
	 */
	public boolean isString() {
		switch (this) {
		case CHAR:
		case VARCHAR:
		case LONGVARCHAR:
		case NCHAR:
		case NVARCHAR:
		case LONGNVARCHAR:
		case CLOB:
		case NCLOB:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Integer, floating and decimal types, including the two Oracle binary floats; BIT and BOOLEAN
	 * do not count as numbers.
	 */
	public boolean isNumerics() {
		switch (this) {
		case TINYINT:
		case SMALLINT:
		case INTEGER:
		case BIGINT:
		case REAL:
		case FLOAT:
		case DOUBLE:
		case NUMERIC:
		case DECIMAL:
		case BINARY_FLOAT:
		case BINARY_DOUBLE:
			return true;
		default:
			return false;
		}
	}

	public boolean isDate() {
		return this == DATE;
	}

	public boolean isTime() {
		return this == TIME || this == TIME_WITH_TIMEZONE;
	}

	public boolean isTimeStamp() {
		return this == TIMESTAMP || this == TIMESTAMP_WITH_TIMEZONE;
	}

	public boolean isDateOrDateTimeOrTime() {
		return isDate() || isTime() || isTimeStamp();
	}

	public boolean isBinary() {
		return this == BINARY || this == VARBINARY || this == LONGVARBINARY;
	}

	public boolean isBlob() {
		return this == BLOB;
	}

	/**
	 * BIT and BOOLEAN are treated alike, so SQLUtil binds both from the text "1" or "true".
	 */
	public boolean isBit() {
		return this == BIT || this == BOOLEAN;
	}
}
