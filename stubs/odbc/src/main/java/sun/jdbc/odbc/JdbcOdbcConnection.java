/*
 * Part of the JDBC-ODBC bridge replacement (stubs/odbc, see JdbcOdbcDriver): the Connection and
 * its DatabaseMetaData on one ODBC connection handle.
 */
package sun.jdbc.odbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

/**
 * Connection (statements, transactions, close) and DatabaseMetaData (catalog calls and the
 * product/user information) of the bridge; members the program does not call throw
 * SQLFeatureNotSupportedException.
 */
class JdbcOdbcConnection implements InvocationHandler {

	private static final int SQL_ATTR_ODBC_VERSION = 200, SQL_ATTR_AUTOCOMMIT = 102;

	private final Pointer fEnv;

	private final Pointer fDbc;

	private boolean fAutoCommit = true;

	private boolean fClosed;

	private Object fProxy;

	JdbcOdbcConnection(String connectionString) throws SQLException {
		PointerByReference ref = new PointerByReference();
		Odbc.check(Odbc.LIB.SQLAllocHandle(Odbc.SQL_HANDLE_ENV, null, ref), Odbc.SQL_HANDLE_ENV, null);
		fEnv = ref.getValue();
		Odbc.check(Odbc.LIB.SQLSetEnvAttr(fEnv, SQL_ATTR_ODBC_VERSION, Pointer.createConstant(3), 0),
				Odbc.SQL_HANDLE_ENV, fEnv);
		Odbc.check(Odbc.LIB.SQLAllocHandle(Odbc.SQL_HANDLE_DBC, fEnv, ref), Odbc.SQL_HANDLE_ENV, fEnv);
		fDbc = ref.getValue();
		try {
			Odbc.check(Odbc.LIB.SQLDriverConnectW(fDbc, null, Odbc.w(connectionString), (short) Odbc.SQL_NTS, null,
					(short) 0, new ShortByReference(), (short) 0), Odbc.SQL_HANDLE_DBC, fDbc);
		} catch (SQLException e) {
			free();
			throw e;
		}
	}

	private void free() {
		Odbc.LIB.SQLFreeHandle(Odbc.SQL_HANDLE_DBC, fDbc);
		Odbc.LIB.SQLFreeHandle(Odbc.SQL_HANDLE_ENV, fEnv);
	}

	/** A new statement handle on this connection. */
	Pointer allocStatement() throws SQLException {
		if (fClosed) {
			throw new SQLException("connection closed");
		}
		PointerByReference ref = new PointerByReference();
		Odbc.check(Odbc.LIB.SQLAllocHandle(Odbc.SQL_HANDLE_STMT, fDbc, ref), Odbc.SQL_HANDLE_DBC, fDbc);
		return ref.getValue();
	}

	private Object statement(Class<?> type, String sql) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type },
				new JdbcOdbcStatement(this, fProxy, sql));
	}

	private String info(int type) throws SQLException {
		byte[] value = new byte[1024];
		ShortByReference length = new ShortByReference();
		Odbc.check(Odbc.LIB.SQLGetInfoW(fDbc, (short) type, value, (short) value.length, length), Odbc.SQL_HANDLE_DBC,
				fDbc);
		return Odbc.s(value, length.getValue());
	}

	/** A number (SQLUINTEGER, or SQLUSMALLINT in the low bytes) of SQLGetInfo. */
	private int infoBits(int type) throws SQLException {
		byte[] value = new byte[4];
		Odbc.check(Odbc.LIB.SQLGetInfoW(fDbc, (short) type, value, (short) 4, new ShortByReference()),
				Odbc.SQL_HANDLE_DBC, fDbc);
		return (value[0] & 0xff) | (value[1] & 0xff) << 8 | (value[2] & 0xff) << 16 | (value[3] & 0xff) << 24;
	}

	private void endTransaction(int completion) throws SQLException {
		Odbc.check(Odbc.LIB.SQLEndTran(Odbc.SQL_HANDLE_DBC, fDbc, (short) completion), Odbc.SQL_HANDLE_DBC, fDbc);
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == DatabaseMetaData.class) {
			return metaData(method.getName(), args);
		}
		if (fProxy == null) {
			fProxy = proxy;
		}
		switch (method.getName()) {
		case "createStatement":
			return statement(Statement.class, null);
		case "prepareStatement":
			return statement(PreparedStatement.class, (String) args[0]);
		case "setAutoCommit":
			fAutoCommit = (Boolean) args[0];
			Odbc.check(Odbc.LIB.SQLSetConnectAttrW(fDbc, SQL_ATTR_AUTOCOMMIT, Pointer.createConstant(fAutoCommit ? 1 : 0),
					0), Odbc.SQL_HANDLE_DBC, fDbc);
			return null;
		case "getAutoCommit":
			return fAutoCommit;
		case "commit":
			// Commit ends the transaction through SQLEndTran even in auto-commit mode, where
			// JDBC's Connection.commit throws an SQLException.
			endTransaction(0);
			return null;
		case "rollback":
			endTransaction(1);
			return null;
		case "close":
			if (!fClosed) {
				fClosed = true;
				Odbc.LIB.SQLDisconnect(fDbc);
				free();
			}
			return null;
		case "isClosed":
			return fClosed;
		case "getMetaData":
			return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DatabaseMetaData.class }, this);
		// Always null here, where a JDBC connection returns its chain of warnings when it has one.
		case "getWarnings":
			return null;
		case "clearWarnings":
			return null;
		default:
			return objectMethod(proxy, method, args);
		}
	}

	private Object metaData(String name, Object[] args) throws SQLException {
		switch (name) {
		case "getTables": {
			String[] types = (String[]) args[3];
			String typeList = types == null ? null : String.join(",", types);
			return catalog(name, (String) args[0], (String) args[1], (String) args[2], typeList);
		}
		case "getColumns":
			return catalog(name, (String) args[0], (String) args[1], (String) args[2], (String) args[3]);
		case "getPrimaryKeys":
		case "getImportedKeys":
			return catalog(name, (String) args[0], (String) args[1], (String) args[2], null);
		case "getSchemas":
			// Schemas come from SQLTables with an empty catalog, "%" as schema and an empty table
			// name, so the rows have the columns of a table list (TABLE_CAT, TABLE_SCHEM and
			// more), not the TABLE_SCHEM and TABLE_CATALOG columns that JDBC's getSchemas gives.
			return catalog("getTables", "", "%", "", null);
		case "getUserName":
			return info(47);
		case "getDatabaseProductName":
			return info(17);
		case "getDatabaseProductVersion":
			return info(18);
		case "getDriverName":
			return info(6);
		case "getIdentifierQuoteString":
			return info(29);
		case "getSQLKeywords":
			return info(89);
		case "supportsSchemasInTableDefinitions":
			return (infoBits(91) & 4) != 0;
		case "supportsCatalogsInTableDefinitions":
			return (infoBits(92) & 4) != 0;
		case "getMaxColumnNameLength":
			return infoBits(30) & 0xffff;
		case "getConnection":
			return fProxy;
		default:
			throw new SQLFeatureNotSupportedException("DatabaseMetaData." + name);
		}
	}

	/** Runs an ODBC catalog function and returns its rows as a result set. */
	private Object catalog(String name, String a, String b, String c, String d) throws SQLException {
		Pointer stmt = allocStatement();
		try {
			short n = (short) Odbc.SQL_NTS;
			short rc;
			if (name.equals("getTables")) {
				rc = Odbc.LIB.SQLTablesW(stmt, Odbc.w(a), n, Odbc.w(b), n, Odbc.w(c), n, Odbc.w(d), n);
			} else if (name.equals("getColumns")) {
				rc = Odbc.LIB.SQLColumnsW(stmt, Odbc.w(a), n, Odbc.w(b), n, Odbc.w(c), n, Odbc.w(d), n);
			} else if (name.equals("getImportedKeys")) {
				rc = Odbc.LIB.SQLForeignKeysW(stmt, null, n, null, n, null, n, Odbc.w(a), n, Odbc.w(b), n, Odbc.w(c), n);
			} else {
				rc = Odbc.LIB.SQLPrimaryKeysW(stmt, Odbc.w(a), n, Odbc.w(b), n, Odbc.w(c), n);
			}
			Odbc.check(rc, Odbc.SQL_HANDLE_STMT, stmt);
			return JdbcOdbcStatement.fetch(stmt, 0);
		} finally {
			Odbc.LIB.SQLFreeHandle(Odbc.SQL_HANDLE_STMT, stmt);
		}
	}

	/** equals, hashCode and toString of a proxy; any other member is not supported. */
	static Object objectMethod(Object proxy, Method method, Object[] args) throws SQLException {
		switch (method.getName()) {
		case "equals":
			return proxy == args[0];
		case "hashCode":
			return System.identityHashCode(proxy);
		case "toString":
			return "odbc " + method.getDeclaringClass().getSimpleName() + "@"
					+ Integer.toHexString(System.identityHashCode(proxy));
		default:
			throw new SQLFeatureNotSupportedException(method.getDeclaringClass().getSimpleName() + "." + method.getName());
		}
	}
}
