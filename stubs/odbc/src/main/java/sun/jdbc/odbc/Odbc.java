/*
 * Part of the JDBC-ODBC bridge replacement (stubs/odbc): the old JREs' bridge is gone, so this one
 * calls the unixODBC driver manager (libodbc.so.2, Debian package unixodbc) through JNA. Written
 * for this project from the program's calls; it is not the JRE's bridge.
 */
package sun.jdbc.odbc;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;

/**
 * The ODBC 3 calls the bridge makes (wide-character forms, SQLWCHAR being UTF-16 in unixODBC) and
 * the error check that turns a failed call into an SQLException with the driver's diagnostics.
 */
interface Odbc extends Library {

	Odbc LIB = Native.load("libodbc.so.2", Odbc.class);

	short SQL_HANDLE_ENV = 1, SQL_HANDLE_DBC = 2, SQL_HANDLE_STMT = 3;

	short SQL_SUCCESS = 0, SQL_SUCCESS_WITH_INFO = 1, SQL_NO_DATA = 100;

	int SQL_NTS = -3, SQL_NULL_DATA = -1;

	short SQL_C_WCHAR = -8;

	short SQLAllocHandle(short type, Pointer input, PointerByReference output);

	short SQLFreeHandle(short type, Pointer handle);

	short SQLSetEnvAttr(Pointer env, int attribute, Pointer value, int length);

	short SQLDriverConnectW(Pointer dbc, Pointer window, byte[] in, short inLength, byte[] out, short outLength,
			ShortByReference outLengthPtr, short completion);

	short SQLDisconnect(Pointer dbc);

	short SQLSetConnectAttrW(Pointer dbc, int attribute, Pointer value, int length);

	short SQLEndTran(short type, Pointer handle, short completion);

	short SQLGetInfoW(Pointer dbc, short infoType, byte[] value, short length, ShortByReference lengthPtr);

	short SQLExecDirectW(Pointer stmt, byte[] sql, int length);

	short SQLPrepareW(Pointer stmt, byte[] sql, int length);

	short SQLExecute(Pointer stmt);

	short SQLBindParameter(Pointer stmt, short number, short ioType, short valueType, short parameterType,
			long columnSize, short decimalDigits, Pointer value, long bufferLength, Pointer lengthOrIndicator);

	short SQLNumResultCols(Pointer stmt, ShortByReference count);

	short SQLRowCount(Pointer stmt, LongByReference count);

	short SQLDescribeColW(Pointer stmt, short column, byte[] name, short nameLength, ShortByReference nameLengthPtr,
			ShortByReference dataType, LongByReference columnSize, ShortByReference decimalDigits,
			ShortByReference nullable);

	short SQLColAttributeW(Pointer stmt, short column, short field, byte[] text, short length, ShortByReference lengthPtr,
			LongByReference number);

	short SQLFetch(Pointer stmt);

	short SQLGetData(Pointer stmt, short column, short targetType, byte[] value, long length, LongByReference indicator);

	short SQLCancel(Pointer stmt);

	short SQLTablesW(Pointer stmt, byte[] catalog, short l1, byte[] schema, short l2, byte[] table, short l3,
			byte[] types, short l4);

	short SQLColumnsW(Pointer stmt, byte[] catalog, short l1, byte[] schema, short l2, byte[] table, short l3,
			byte[] column, short l4);

	short SQLPrimaryKeysW(Pointer stmt, byte[] catalog, short l1, byte[] schema, short l2, byte[] table, short l3);

	short SQLForeignKeysW(Pointer stmt, byte[] pkCatalog, short l1, byte[] pkSchema, short l2, byte[] pkTable, short l3,
			byte[] fkCatalog, short l4, byte[] fkSchema, short l5, byte[] fkTable, short l6);

	short SQLGetDiagRecW(short type, Pointer handle, short record, byte[] state, IntByReference nativeError,
			byte[] message, short length, ShortByReference lengthPtr);

	/** A string as a NUL-terminated SQLWCHAR array; null stays null. */
	static byte[] w(String s) {
		return s == null ? null : (s + "\0").getBytes(StandardCharsets.UTF_16LE);
	}

	/** The string held in the first bytes of a SQLWCHAR buffer. */
	static String s(byte[] buffer, int bytes) {
		return new String(buffer, 0, Math.max(0, Math.min(bytes, buffer.length)), StandardCharsets.UTF_16LE);
	}

	/** Throws the handle's diagnostics when the call failed; returns the return code otherwise. */
	static short check(short rc, short type, Pointer handle) throws SQLException {
		if (rc == SQL_SUCCESS || rc == SQL_SUCCESS_WITH_INFO || rc == SQL_NO_DATA) {
			return rc;
		}
		byte[] state = new byte[12];
		byte[] message = new byte[2048];
		IntByReference nativeError = new IntByReference();
		ShortByReference length = new ShortByReference();
		if (handle == null || LIB.SQLGetDiagRecW(type, handle, (short) 1, state, nativeError, message,
				(short) (message.length / 2), length) != SQL_SUCCESS) {
			throw new SQLException("ODBC call failed (" + rc + ")");
		}
		throw new SQLException(s(message, length.getValue() * 2), s(state, 10), nativeError.getValue());
	}
}
