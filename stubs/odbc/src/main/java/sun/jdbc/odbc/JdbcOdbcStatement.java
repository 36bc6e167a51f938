/*
 * Part of the JDBC-ODBC bridge replacement (stubs/odbc, see JdbcOdbcDriver): Statement and
 * PreparedStatement; results are read whole into a CachedRowSet.
 */
package sun.jdbc.odbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.ShortByReference;

/**
 * Each execution runs on its own ODBC statement handle (SQLExecDirect, or SQLPrepare with the
 * parameters bound as text of their SQL type and SQLExecute), reads the rows or the row count and
 * frees the handle. Members the program does not call throw SQLFeatureNotSupportedException.
 */
class JdbcOdbcStatement implements InvocationHandler {

	private static final short SQL_DESC_TYPE_NAME = 14;

	private final JdbcOdbcConnection fConnection;

	private final Object fConnectionProxy;

	private final String fSql;

	/** parameter index to {text, SQL type} */
	private final Map<Integer, Object[]> fParameters = new TreeMap<Integer, Object[]>();

	private final List<String> fBatch = new ArrayList<String>();

	private int fMaxRows;

	private ResultSet fResultSet;

	private long fUpdateCount = -1;

	private volatile Pointer fRunning;

	private boolean fClosed;

	JdbcOdbcStatement(JdbcOdbcConnection connection, Object connectionProxy, String sql) {
		fConnection = connection;
		fConnectionProxy = connectionProxy;
		fSql = sql;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		// Every setter whose first argument is an index keeps only the text of its second argument
		// and a type chosen from its class; any further argument, such as setObject's target SQL
		// type, is ignored, where JDBC converts the value to that type.
		if (name.startsWith("set") && method.getParameterTypes().length >= 2 && method.getParameterTypes()[0] == int.class) {
			Object value = args[1];
			int type = name.equals("setNull") ? (Integer) value : sqlType(value);
			fParameters.put((Integer) args[0], new Object[] { name.equals("setNull") || value == null ? null
					: value.toString(), type });
			return null;
		}
		switch (name) {
		case "executeQuery":
			execute(args);
			if (fResultSet == null) {
				throw new SQLException("the statement returned no result set");
			}
			return fResultSet;
		case "executeUpdate":
			execute(args);
			// A statement that returns rows gives 0 here, where JDBC's executeUpdate throws an
			// SQLException.
			return (int) Math.max(fUpdateCount, 0);
		case "execute":
			execute(args);
			return fResultSet != null;
		case "getResultSet":
			return fResultSet;
		case "getUpdateCount":
			return (int) fUpdateCount;
		case "getMoreResults":
			fResultSet = null;
			fUpdateCount = -1;
			return false;
		case "addBatch":
			fBatch.add((String) args[0]);
			return null;
		case "executeBatch":
			int[] counts = new int[fBatch.size()];
			for (int i = 0; i < counts.length; i++) {
				execute(new Object[] { fBatch.get(i) });
				counts[i] = (int) fUpdateCount;
			}
			fBatch.clear();
			return counts;
		case "clearParameters":
			fParameters.clear();
			return null;
		case "setMaxRows":
			fMaxRows = (Integer) args[0];
			return null;
		case "getMaxRows":
			return fMaxRows;
		case "setFetchSize":
		// These settings are ignored, so no timeout stops a running statement, unlike JDBC, where
		// setQueryTimeout limits the seconds the driver waits.
		case "setQueryTimeout":
		case "clearWarnings":
		case "getWarnings":
			return null;
		case "cancel":
			Pointer running = fRunning;
			if (running != null) {
				Odbc.LIB.SQLCancel(running);
			}
			return null;
		case "close":
			// Only the reference is dropped: a result set already handed out is a CachedRowSet
			// holding its rows in memory and stays open, where JDBC closes a statement's current
			// ResultSet along with the statement.
			fClosed = true;
			fResultSet = null;
			return null;
		case "isClosed":
			return fClosed;
		case "getConnection":
			return fConnectionProxy;
		default:
			return JdbcOdbcConnection.objectMethod(proxy, method, args);
		}
	}

	/** The SQL type a bound value is sent as. */
	private static int sqlType(Object value) {
		if (value instanceof Timestamp) {
			return Types.TIMESTAMP;
		} else if (value instanceof Date) {
			return Types.DATE;
		} else if (value instanceof Time) {
			return Types.TIME;
		} else if (value instanceof BigDecimal || value instanceof Double || value instanceof Float) {
			return Types.NUMERIC;
		} else if (value instanceof Number) {
			return Types.BIGINT;
		}
		return Types.VARCHAR;
	}

	private void execute(Object[] args) throws SQLException {
		String sql = args != null && args.length > 0 && args[0] instanceof String ? (String) args[0] : fSql;
		fResultSet = null;
		fUpdateCount = -1;
		Pointer stmt = fConnection.allocStatement();
		fRunning = stmt;
		try {
			short rc;
			if (fParameters.isEmpty()) {
				rc = Odbc.LIB.SQLExecDirectW(stmt, Odbc.w(sql), Odbc.SQL_NTS);
			} else {
				Odbc.check(Odbc.LIB.SQLPrepareW(stmt, Odbc.w(sql), Odbc.SQL_NTS), Odbc.SQL_HANDLE_STMT, stmt);
				List<Memory> buffers = new ArrayList<Memory>();
				for (Map.Entry<Integer, Object[]> e : fParameters.entrySet()) {
					String text = (String) e.getValue()[0];
					byte[] bytes = Odbc.w(text == null ? "" : text);
					Memory value = new Memory(bytes.length);
					value.write(0, bytes, 0, bytes.length);
					Memory indicator = new Memory(8);
					indicator.setLong(0, text == null ? Odbc.SQL_NULL_DATA : Odbc.SQL_NTS);
					buffers.add(value);
					buffers.add(indicator);
					Odbc.check(Odbc.LIB.SQLBindParameter(stmt, e.getKey().shortValue(), (short) 1, Odbc.SQL_C_WCHAR,
							(short) odbcType((Integer) e.getValue()[1]), Math.max(1, bytes.length / 2), (short) 0, value,
							bytes.length, indicator), Odbc.SQL_HANDLE_STMT, stmt);
				}
				rc = Odbc.LIB.SQLExecute(stmt);
			}
			if (Odbc.check(rc, Odbc.SQL_HANDLE_STMT, stmt) == Odbc.SQL_NO_DATA) {
				fUpdateCount = 0;
				return;
			}
			fResultSet = fetch(stmt, fMaxRows);
			if (fResultSet == null) {
				LongByReference count = new LongByReference();
				Odbc.check(Odbc.LIB.SQLRowCount(stmt, count), Odbc.SQL_HANDLE_STMT, stmt);
				fUpdateCount = count.getValue();
			}
		} finally {
			fRunning = null;
			Odbc.LIB.SQLFreeHandle(Odbc.SQL_HANDLE_STMT, stmt);
		}
	}

	/** ODBC's type for a JDBC type of a parameter (most numbers are the same). */
	private static int odbcType(int jdbcType) {
		switch (jdbcType) {
		case Types.BLOB:
			return Types.LONGVARBINARY;
		case Types.CLOB:
			return Types.LONGVARCHAR;
		case Types.BOOLEAN:
			return Types.BIT;
		default:
			return jdbcType;
		}
	}

	/** JDBC's type for an ODBC column type (the wide character types and GUID differ). */
	private static int jdbcType(int odbcType) {
		switch (odbcType) {
		case -8:
			return Types.NCHAR;
		case -10:
			return Types.LONGNVARCHAR;
		case -11:
			return Types.CHAR;
		default:
			return odbcType;
		}
	}

	/**
	 * Reads the result of an executed statement handle into a CachedRowSet (at most maxRows rows when
	 * it is above 0); null when the statement has no result columns.
	 */
	static ResultSet fetch(Pointer stmt, int maxRows) throws SQLException {
		ShortByReference count = new ShortByReference();
		Odbc.check(Odbc.LIB.SQLNumResultCols(stmt, count), Odbc.SQL_HANDLE_STMT, stmt);
		int n = count.getValue();
		if (n <= 0) {
			return null;
		}
		RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
		meta.setColumnCount(n);
		int[] types = new int[n];
		byte[] name = new byte[512];
		for (int i = 1; i <= n; i++) {
			ShortByReference nameLength = new ShortByReference();
			ShortByReference type = new ShortByReference();
			LongByReference size = new LongByReference();
			ShortByReference digits = new ShortByReference();
			ShortByReference nullable = new ShortByReference();
			Odbc.check(Odbc.LIB.SQLDescribeColW(stmt, (short) i, name, (short) (name.length / 2), nameLength, type, size,
					digits, nullable), Odbc.SQL_HANDLE_STMT, stmt);
			String columnName = Odbc.s(name, nameLength.getValue() * 2);
			meta.setColumnName(i, columnName);
			meta.setColumnLabel(i, columnName);
			try {
				meta.setColumnType(i, jdbcType(type.getValue()));
			} catch (SQLException e) {
				meta.setColumnType(i, Types.VARCHAR);
			}
			types[i - 1] = meta.getColumnType(i);
			ShortByReference typeNameLength = new ShortByReference();
			Odbc.check(Odbc.LIB.SQLColAttributeW(stmt, (short) i, SQL_DESC_TYPE_NAME, name, (short) name.length,
					typeNameLength, new LongByReference()), Odbc.SQL_HANDLE_STMT, stmt);
			meta.setColumnTypeName(i, Odbc.s(name, typeNameLength.getValue()));
			meta.setPrecision(i, (int) Math.min(Integer.MAX_VALUE, Math.max(0, size.getValue())));
			meta.setScale(i, Math.max(0, digits.getValue()));
			meta.setNullable(i, nullable.getValue());
		}
		CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
		rows.setMetaData(meta);
		byte[] buffer = new byte[8192];
		LongByReference indicator = new LongByReference();
		for (int r = 0; (maxRows <= 0 || r < maxRows)
				&& Odbc.check(Odbc.LIB.SQLFetch(stmt), Odbc.SQL_HANDLE_STMT, stmt) != Odbc.SQL_NO_DATA; r++) {
			rows.last();
			rows.moveToInsertRow();
			for (int i = 1; i <= n; i++) {
				StringBuilder text = null;
				short rc;
				do {
					rc = Odbc.check(Odbc.LIB.SQLGetData(stmt, (short) i, Odbc.SQL_C_WCHAR, buffer, buffer.length, indicator),
							Odbc.SQL_HANDLE_STMT, stmt);
					if (rc == Odbc.SQL_NO_DATA || indicator.getValue() == Odbc.SQL_NULL_DATA) {
						break;
					}
					if (text == null) {
						text = new StringBuilder();
					}
					long length = indicator.getValue();
					int bytes = length < 0 || length > buffer.length - 2 ? buffer.length - 2 : (int) length;
					text.append(Odbc.s(buffer, bytes));
				} while (rc == Odbc.SQL_SUCCESS_WITH_INFO);
				rows.updateObject(i, text == null ? null : value(text.toString(), types[i - 1]));
			}
			rows.insertRow();
			rows.moveToCurrentRow();
		}
		rows.beforeFirst();
		return rows;
	}

	/** A column's text as the Java value of its JDBC type. */
	private static Object value(String text, int type) {
		switch (type) {
		case Types.BIT:
		case Types.BOOLEAN:
			return text.equals("1") || text.equalsIgnoreCase("t") || text.equalsIgnoreCase("true");
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return Integer.valueOf(text.trim());
		case Types.BIGINT:
			return Long.valueOf(text.trim());
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return Double.valueOf(text.trim());
		case Types.NUMERIC:
		case Types.DECIMAL:
			return new BigDecimal(text.trim());
		case Types.DATE:
			return Date.valueOf(text.trim());
		case Types.TIME:
			return Time.valueOf(text.trim());
		case Types.TIMESTAMP:
			return Timestamp.valueOf(text.trim());
		default:
			return text;
		}
	}
}
