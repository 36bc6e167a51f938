/*
 * Holds rows that a subclass reads from an outside source in a CachedRowSet, and answers the
 * ResultSet methods declared here by forwarding each one to that row set. A subclass constructor
 * calls setColumns first, which builds the column metadata and records each column's
 * java.sql.Types code. It then calls addRow once per row; addRow converts every value by that code
 * through convert before inserting it. Finally it calls beforeFirst so that the first next() lands
 * on row 1. The types array is state shared between setColumns and addRow, so the call order
 * matters. invoke lets subclasses read a value through a named getter using reflection.
 */
package hiro.yoshioka.sql;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;
import javax.sql.rowset.serial.SerialClob;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * APIで読み込んだ行をCachedRowSetに保持し、ResultSetの操作をすべてそれに委ねる結果セットです。<br>
 * サブクラスはコンストラクタでsetColumnsでカラムを定め、addRowで行を加え、最後にbeforeFirstを呼びます。
 */
public abstract class AbsCachedResultSet implements ResultSet {
	/**
	 * Shared by all instances; invoke uses it to warn when a getter cannot be called.
	 */
	protected static Log fLogger = LogFactory.getLog(AbsCachedResultSet.class);

	/**
	 * Created once in the constructor and never replaced; it holds both the metadata and the rows.
	 * addRow and the public cursor methods move the same cursor.
	 */
	private final CachedRowSet fRowSet;

	/**
	 * The same array that was passed to setColumns, indexed from 0 while columns are numbered from
	 * 1. It is null until setColumns runs, so addRow with any values before that fails.
	 */
	private int[] fSqlTypes;

	protected AbsCachedResultSet() throws SQLException {
		// RowSetProvider.newFactory returns the platform's default RowSetFactory; any SQLException
		// from creating the row set passes out of the constructor.
		fRowSet = RowSetProvider.newFactory().createCachedRowSet();
	}

	/**
	 * カラムを定めます(名前はラベルも兼ねる)
	 *
	 * @param sqlTypes java.sql.Typesの値
	 */
	protected void setColumns(String tableName, String[] names, int[] sqlTypes, String[] typeNames)
			throws SQLException {
		// RowSetMetaDataImpl numbers columns from 1, and its per-column setters check the index
		// against the count, so setColumnCount must run before the loop.
		RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
		meta.setColumnCount(names.length);
		// names, sqlTypes and typeNames are read at the same index, so the last two need at least
		// names.length entries. For example, names {"ID","NAME"} gives columns 1 and 2, each
		// carrying tableName.
		for (int i = 0; i < names.length; i++) {
			meta.setColumnName(i + 1, names[i]);
			// The label is the name, so getColumnLabel and getColumnName return the same text.
			meta.setColumnLabel(i + 1, names[i]);
			meta.setColumnType(i + 1, sqlTypes[i]);
			meta.setColumnTypeName(i + 1, typeNames[i]);
			meta.setTableName(i + 1, tableName);
		}
		// Fixes the column layout that the later insert rows in addRow are built against.
		fRowSet.setMetaData(meta);
		// Kept so that convert can pick a conversion per column when addRow runs.
		fSqlTypes = sqlTypes;
	}

	/**
	 * 最後の行の後ろに1行を挿入します。値はカラムの型に合わせて変換します
	 */
	protected void addRow(Object[] values) throws SQLException {
		// Puts the cursor on the final row so the inserted row goes after it and rows keep the
		// order in which they were added. On an empty set, last() returns false and there is
		// nothing to follow.
		fRowSet.last();
		// The updates below fill the insert-row buffer, not an existing row.
		fRowSet.moveToInsertRow();
		// Value i is converted with fSqlTypes[i] and written to column i + 1. The loop follows
		// values.length, so passing more values than there are columns runs past the types array.
		for (int i = 0; i < values.length; i++) {
			fRowSet.updateObject(i + 1, convert(values[i], fSqlTypes[i]));
		}
		// Copies the filled buffer into the row set as a new row.
		fRowSet.insertRow();
		// Leaves the insert row and returns to the row the cursor was on before, the last row. The
		// next addRow and the subclass's closing beforeFirst then start from an ordinary cursor
		// position.
		fRowSet.moveToCurrentRow();
	}

	/**
	 * valueのgetterを呼びます。呼べなければ警告を出してnull
	 */
	protected static Object invoke(Object value, String getter) {
		try {
			// getMethod finds only public, no-argument methods, including inherited ones.
			Method method = value.getClass().getMethod(getter);
			// 実装クラスは公開されていないことがある
			method.trySetAccessible();
			// Returns the getter's result unchanged; primitive results come back boxed.
			return method.invoke(value);
		} catch (Exception e) {
			// The message is the runtime class name and the getter, for example "Foo.getName",
			// with the exception attached.
			fLogger.warn(String.format("%s.%s", value.getClass().getName(), getter), e);
			return null;
		}
	}

	/**
	 * カラムの型に合わせた値にします(日付はjava.sql.Date(java.util.Dateまたはミリ秒から)、数値はBigDecimal/Integer、
	 * CLOBは本文、バイナリはbyte[]のまま、それ以外は文字列)
	 */
	private static Object convert(Object v, int sqlType) throws SQLException {
		// Null stays null for every type, so the column holds SQL NULL and wasNull reports true on
		// read.
		if (v == null) return null;
		switch (sqlType) {
		case Types.DATE:
			// A Number is taken as epoch milliseconds, so 86400000L becomes the Date one day after
			// the epoch. Any other type must be a java.util.Date, or the cast throws
			// ClassCastException.
			return new Date(v instanceof Number ? ((Number) v).longValue() : ((java.util.Date) v).getTime());
		case Types.NUMERIC:
			// Parses the value's text: Double 1.5 gives "1.5" and then BigDecimal 1.5. Text that
			// is not numeric throws NumberFormatException, which is not an SQLException and passes
			// out of addRow.
			return new BigDecimal(v.toString());
		case Types.INTEGER:
			// Also parses text, so Long 5 gives 5, but Double 5.0 gives "5.0" and throws
			// NumberFormatException.
			return Integer.valueOf(v.toString());
		case Types.BOOLEAN:
			// Boolean.valueOf is true only for "true" in any letter case; "1" or "yes" give false.
			return Boolean.valueOf(v.toString());
		case Types.CLOB:
			// Wraps the text so both getClob and getString work on the column.
			return new TextClob(v.toString());
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			// Binary values are stored as given, with no copying or checking.
			return v;
		default:
			// Every other code, such as VARCHAR or TIMESTAMP, is stored as the value's toString
			// text.
			return v.toString();
		}
	}

	/**
	 * CachedRowSetのgetStringは値のtoStringなので、getStringでも本文を返すCLOB
	 */
	private static class TextClob extends SerialClob {
		private static final long serialVersionUID = 1L;

		/**
		 * The original text, returned as it is by toString.
		 */
		private final String fText;

		TextClob(String text) throws SQLException {
			super(text.toCharArray());
			fText = text;
		}

		/**
		 * Replaces Object's class-and-hash text, so getString on a CLOB column yields the body.
		 */
		public String toString() {
			return fText;
		}
	}

	/**
	 * After the subclass's beforeFirst, the first call moves to row 1; it returns false once it
	 * passes the last row.
	 */
	public boolean next() throws SQLException { return fRowSet.next(); }
	/**
	 * Closes the underlying row set; later reads go to the closed row set.
	 */
	public void close() throws SQLException { fRowSet.close(); }
	public boolean wasNull() throws SQLException { return fRowSet.wasNull(); }
	/**
	 * For most columns this returns the toString text that convert stored; for CLOB columns it
	 * returns TextClob.toString, the body.
	 */
	public String getString(int a0) throws SQLException { return fRowSet.getString(a0); }
	public boolean getBoolean(int a0) throws SQLException { return fRowSet.getBoolean(a0); }
	public byte getByte(int a0) throws SQLException { return fRowSet.getByte(a0); }
	public short getShort(int a0) throws SQLException { return fRowSet.getShort(a0); }
	public int getInt(int a0) throws SQLException { return fRowSet.getInt(a0); }
	public long getLong(int a0) throws SQLException { return fRowSet.getLong(a0); }
	public float getFloat(int a0) throws SQLException { return fRowSet.getFloat(a0); }
	public double getDouble(int a0) throws SQLException { return fRowSet.getDouble(a0); }
	public BigDecimal getBigDecimal(int a0, int a1) throws SQLException { return fRowSet.getBigDecimal(a0, a1); }
	public byte[] getBytes(int a0) throws SQLException { return fRowSet.getBytes(a0); }
	/**
	 * DATE columns hold the java.sql.Date that convert built, from either milliseconds or a
	 * java.util.Date.
	 */
	public Date getDate(int a0) throws SQLException { return fRowSet.getDate(a0); }
	public Time getTime(int a0) throws SQLException { return fRowSet.getTime(a0); }
	public Timestamp getTimestamp(int a0) throws SQLException { return fRowSet.getTimestamp(a0); }
	public InputStream getAsciiStream(int a0) throws SQLException { return fRowSet.getAsciiStream(a0); }
	public InputStream getUnicodeStream(int a0) throws SQLException { return fRowSet.getUnicodeStream(a0); }
	public InputStream getBinaryStream(int a0) throws SQLException { return fRowSet.getBinaryStream(a0); }
	public String getString(String a0) throws SQLException { return fRowSet.getString(a0); }
	public boolean getBoolean(String a0) throws SQLException { return fRowSet.getBoolean(a0); }
	public byte getByte(String a0) throws SQLException { return fRowSet.getByte(a0); }
	public short getShort(String a0) throws SQLException { return fRowSet.getShort(a0); }
	public int getInt(String a0) throws SQLException { return fRowSet.getInt(a0); }
	public long getLong(String a0) throws SQLException { return fRowSet.getLong(a0); }
	public float getFloat(String a0) throws SQLException { return fRowSet.getFloat(a0); }
	public double getDouble(String a0) throws SQLException { return fRowSet.getDouble(a0); }
	public BigDecimal getBigDecimal(String a0, int a1) throws SQLException { return fRowSet.getBigDecimal(a0, a1); }
	public byte[] getBytes(String a0) throws SQLException { return fRowSet.getBytes(a0); }
	public Date getDate(String a0) throws SQLException { return fRowSet.getDate(a0); }
	public Time getTime(String a0) throws SQLException { return fRowSet.getTime(a0); }
	public Timestamp getTimestamp(String a0) throws SQLException { return fRowSet.getTimestamp(a0); }
	public InputStream getAsciiStream(String a0) throws SQLException { return fRowSet.getAsciiStream(a0); }
	public InputStream getUnicodeStream(String a0) throws SQLException { return fRowSet.getUnicodeStream(a0); }
	public InputStream getBinaryStream(String a0) throws SQLException { return fRowSet.getBinaryStream(a0); }
	public SQLWarning getWarnings() throws SQLException { return fRowSet.getWarnings(); }
	public void clearWarnings() throws SQLException { fRowSet.clearWarnings(); }
	public String getCursorName() throws SQLException { return fRowSet.getCursorName(); }
	/**
	 * Returns the metadata built in setColumns, where the label equals the name and every column
	 * carries the same table name.
	 */
	public ResultSetMetaData getMetaData() throws SQLException { return fRowSet.getMetaData(); }
	public Object getObject(int a0) throws SQLException { return fRowSet.getObject(a0); }
	public Object getObject(String a0) throws SQLException { return fRowSet.getObject(a0); }
	public int findColumn(String a0) throws SQLException { return fRowSet.findColumn(a0); }
	public Reader getCharacterStream(int a0) throws SQLException { return fRowSet.getCharacterStream(a0); }
	public Reader getCharacterStream(String a0) throws SQLException { return fRowSet.getCharacterStream(a0); }
	/**
	 * NUMERIC columns hold a BigDecimal parsed from text, so no rounding is added when reading.
	 */
	public BigDecimal getBigDecimal(int a0) throws SQLException { return fRowSet.getBigDecimal(a0); }
	public BigDecimal getBigDecimal(String a0) throws SQLException { return fRowSet.getBigDecimal(a0); }
	public boolean isBeforeFirst() throws SQLException { return fRowSet.isBeforeFirst(); }
	public boolean isAfterLast() throws SQLException { return fRowSet.isAfterLast(); }
	public boolean isFirst() throws SQLException { return fRowSet.isFirst(); }
	public boolean isLast() throws SQLException { return fRowSet.isLast(); }
	/**
	 * Subclasses call this after their last addRow, because addRow leaves the cursor on the final
	 * row.
	 */
	public void beforeFirst() throws SQLException { fRowSet.beforeFirst(); }
	public void afterLast() throws SQLException { fRowSet.afterLast(); }
	public boolean first() throws SQLException { return fRowSet.first(); }
	public boolean last() throws SQLException { return fRowSet.last(); }
	/**
	 * Row numbers start at 1, in the order the rows were added by addRow.
	 */
	public int getRow() throws SQLException { return fRowSet.getRow(); }
	public boolean absolute(int a0) throws SQLException { return fRowSet.absolute(a0); }
	public boolean relative(int a0) throws SQLException { return fRowSet.relative(a0); }
	public boolean previous() throws SQLException { return fRowSet.previous(); }
	public void setFetchDirection(int a0) throws SQLException { fRowSet.setFetchDirection(a0); }
	public int getFetchDirection() throws SQLException { return fRowSet.getFetchDirection(); }
	public void setFetchSize(int a0) throws SQLException { fRowSet.setFetchSize(a0); }
	public int getFetchSize() throws SQLException { return fRowSet.getFetchSize(); }
	public int getType() throws SQLException { return fRowSet.getType(); }
	public int getConcurrency() throws SQLException { return fRowSet.getConcurrency(); }
	public boolean rowUpdated() throws SQLException { return fRowSet.rowUpdated(); }
	public boolean rowInserted() throws SQLException { return fRowSet.rowInserted(); }
	public boolean rowDeleted() throws SQLException { return fRowSet.rowDeleted(); }
	/**
	 * Update methods change the cached rows through the same cursor that addRow uses. Values set
	 * here skip convert and are stored as given.
	 */
	public void updateNull(int a0) throws SQLException { fRowSet.updateNull(a0); }
	public void updateBoolean(int a0, boolean a1) throws SQLException { fRowSet.updateBoolean(a0, a1); }
	public void updateByte(int a0, byte a1) throws SQLException { fRowSet.updateByte(a0, a1); }
	public void updateShort(int a0, short a1) throws SQLException { fRowSet.updateShort(a0, a1); }
	public void updateInt(int a0, int a1) throws SQLException { fRowSet.updateInt(a0, a1); }
	public void updateLong(int a0, long a1) throws SQLException { fRowSet.updateLong(a0, a1); }
	public void updateFloat(int a0, float a1) throws SQLException { fRowSet.updateFloat(a0, a1); }
	public void updateDouble(int a0, double a1) throws SQLException { fRowSet.updateDouble(a0, a1); }
	public void updateBigDecimal(int a0, BigDecimal a1) throws SQLException { fRowSet.updateBigDecimal(a0, a1); }
	public void updateString(int a0, String a1) throws SQLException { fRowSet.updateString(a0, a1); }
	public void updateBytes(int a0, byte[] a1) throws SQLException { fRowSet.updateBytes(a0, a1); }
	public void updateDate(int a0, Date a1) throws SQLException { fRowSet.updateDate(a0, a1); }
	public void updateTime(int a0, Time a1) throws SQLException { fRowSet.updateTime(a0, a1); }
	public void updateTimestamp(int a0, Timestamp a1) throws SQLException { fRowSet.updateTimestamp(a0, a1); }
	public void updateAsciiStream(int a0, InputStream a1, int a2) throws SQLException { fRowSet.updateAsciiStream(a0, a1, a2); }
	public void updateBinaryStream(int a0, InputStream a1, int a2) throws SQLException { fRowSet.updateBinaryStream(a0, a1, a2); }
	public void updateCharacterStream(int a0, Reader a1, int a2) throws SQLException { fRowSet.updateCharacterStream(a0, a1, a2); }
	public void updateObject(int a0, Object a1, int a2) throws SQLException { fRowSet.updateObject(a0, a1, a2); }
	public void updateObject(int a0, Object a1) throws SQLException { fRowSet.updateObject(a0, a1); }
	public void updateNull(String a0) throws SQLException { fRowSet.updateNull(a0); }
	public void updateBoolean(String a0, boolean a1) throws SQLException { fRowSet.updateBoolean(a0, a1); }
	public void updateByte(String a0, byte a1) throws SQLException { fRowSet.updateByte(a0, a1); }
	public void updateShort(String a0, short a1) throws SQLException { fRowSet.updateShort(a0, a1); }
	public void updateInt(String a0, int a1) throws SQLException { fRowSet.updateInt(a0, a1); }
	public void updateLong(String a0, long a1) throws SQLException { fRowSet.updateLong(a0, a1); }
	public void updateFloat(String a0, float a1) throws SQLException { fRowSet.updateFloat(a0, a1); }
	public void updateDouble(String a0, double a1) throws SQLException { fRowSet.updateDouble(a0, a1); }
	public void updateBigDecimal(String a0, BigDecimal a1) throws SQLException { fRowSet.updateBigDecimal(a0, a1); }
	public void updateString(String a0, String a1) throws SQLException { fRowSet.updateString(a0, a1); }
	public void updateBytes(String a0, byte[] a1) throws SQLException { fRowSet.updateBytes(a0, a1); }
	public void updateDate(String a0, Date a1) throws SQLException { fRowSet.updateDate(a0, a1); }
	public void updateTime(String a0, Time a1) throws SQLException { fRowSet.updateTime(a0, a1); }
	public void updateTimestamp(String a0, Timestamp a1) throws SQLException { fRowSet.updateTimestamp(a0, a1); }
	public void updateAsciiStream(String a0, InputStream a1, int a2) throws SQLException { fRowSet.updateAsciiStream(a0, a1, a2); }
	public void updateBinaryStream(String a0, InputStream a1, int a2) throws SQLException { fRowSet.updateBinaryStream(a0, a1, a2); }
	public void updateCharacterStream(String a0, Reader a1, int a2) throws SQLException { fRowSet.updateCharacterStream(a0, a1, a2); }
	public void updateObject(String a0, Object a1, int a2) throws SQLException { fRowSet.updateObject(a0, a1, a2); }
	public void updateObject(String a0, Object a1) throws SQLException { fRowSet.updateObject(a0, a1); }
	/**
	 * Public callers can add rows this way too, but without convert; values must already have the
	 * column's type.
	 */
	public void insertRow() throws SQLException { fRowSet.insertRow(); }
	public void updateRow() throws SQLException { fRowSet.updateRow(); }
	public void deleteRow() throws SQLException { fRowSet.deleteRow(); }
	public void refreshRow() throws SQLException { fRowSet.refreshRow(); }
	public void cancelRowUpdates() throws SQLException { fRowSet.cancelRowUpdates(); }
	/**
	 * Same insert-row mode that addRow enters; a caller left here would disturb a later addRow
	 * until moveToCurrentRow runs.
	 */
	public void moveToInsertRow() throws SQLException { fRowSet.moveToInsertRow(); }
	public void moveToCurrentRow() throws SQLException { fRowSet.moveToCurrentRow(); }
	public Statement getStatement() throws SQLException { return fRowSet.getStatement(); }
	public Object getObject(int a0, Map<String, Class<?>> a1) throws SQLException { return fRowSet.getObject(a0, a1); }
	public Ref getRef(int a0) throws SQLException { return fRowSet.getRef(a0); }
	public Blob getBlob(int a0) throws SQLException { return fRowSet.getBlob(a0); }
	/**
	 * On CLOB columns filled by addRow, this returns the TextClob that convert built.
	 */
	public Clob getClob(int a0) throws SQLException { return fRowSet.getClob(a0); }
	public Array getArray(int a0) throws SQLException { return fRowSet.getArray(a0); }
	public Object getObject(String a0, Map<String, Class<?>> a1) throws SQLException { return fRowSet.getObject(a0, a1); }
	public Ref getRef(String a0) throws SQLException { return fRowSet.getRef(a0); }
	public Blob getBlob(String a0) throws SQLException { return fRowSet.getBlob(a0); }
	public Clob getClob(String a0) throws SQLException { return fRowSet.getClob(a0); }
	public Array getArray(String a0) throws SQLException { return fRowSet.getArray(a0); }
	public Date getDate(int a0, Calendar a1) throws SQLException { return fRowSet.getDate(a0, a1); }
	public Date getDate(String a0, Calendar a1) throws SQLException { return fRowSet.getDate(a0, a1); }
	public Time getTime(int a0, Calendar a1) throws SQLException { return fRowSet.getTime(a0, a1); }
	public Time getTime(String a0, Calendar a1) throws SQLException { return fRowSet.getTime(a0, a1); }
	public Timestamp getTimestamp(int a0, Calendar a1) throws SQLException { return fRowSet.getTimestamp(a0, a1); }
	public Timestamp getTimestamp(String a0, Calendar a1) throws SQLException { return fRowSet.getTimestamp(a0, a1); }
	public URL getURL(int a0) throws SQLException { return fRowSet.getURL(a0); }
	public URL getURL(String a0) throws SQLException { return fRowSet.getURL(a0); }
	public void updateRef(int a0, Ref a1) throws SQLException { fRowSet.updateRef(a0, a1); }
	public void updateRef(String a0, Ref a1) throws SQLException { fRowSet.updateRef(a0, a1); }
	public void updateBlob(int a0, Blob a1) throws SQLException { fRowSet.updateBlob(a0, a1); }
	public void updateBlob(String a0, Blob a1) throws SQLException { fRowSet.updateBlob(a0, a1); }
	public void updateClob(int a0, Clob a1) throws SQLException { fRowSet.updateClob(a0, a1); }
	public void updateClob(String a0, Clob a1) throws SQLException { fRowSet.updateClob(a0, a1); }
	public void updateArray(int a0, Array a1) throws SQLException { fRowSet.updateArray(a0, a1); }
	public void updateArray(String a0, Array a1) throws SQLException { fRowSet.updateArray(a0, a1); }
	public RowId getRowId(int a0) throws SQLException { return fRowSet.getRowId(a0); }
	public RowId getRowId(String a0) throws SQLException { return fRowSet.getRowId(a0); }
	public void updateRowId(int a0, RowId a1) throws SQLException { fRowSet.updateRowId(a0, a1); }
	public void updateRowId(String a0, RowId a1) throws SQLException { fRowSet.updateRowId(a0, a1); }
	public int getHoldability() throws SQLException { return fRowSet.getHoldability(); }
	/**
	 * Reports the row set's state, so it turns true after close.
	 */
	public boolean isClosed() throws SQLException { return fRowSet.isClosed(); }
	public void updateNString(int a0, String a1) throws SQLException { fRowSet.updateNString(a0, a1); }
	public void updateNString(String a0, String a1) throws SQLException { fRowSet.updateNString(a0, a1); }
	public void updateNClob(int a0, NClob a1) throws SQLException { fRowSet.updateNClob(a0, a1); }
	public void updateNClob(String a0, NClob a1) throws SQLException { fRowSet.updateNClob(a0, a1); }
	public NClob getNClob(int a0) throws SQLException { return fRowSet.getNClob(a0); }
	public NClob getNClob(String a0) throws SQLException { return fRowSet.getNClob(a0); }
	public SQLXML getSQLXML(int a0) throws SQLException { return fRowSet.getSQLXML(a0); }
	public SQLXML getSQLXML(String a0) throws SQLException { return fRowSet.getSQLXML(a0); }
	public void updateSQLXML(int a0, SQLXML a1) throws SQLException { fRowSet.updateSQLXML(a0, a1); }
	public void updateSQLXML(String a0, SQLXML a1) throws SQLException { fRowSet.updateSQLXML(a0, a1); }
	/**
	 * For CLOB columns the stored TextClob decides the text returned, as with getString.
	 */
	public String getNString(int a0) throws SQLException { return fRowSet.getNString(a0); }
	public String getNString(String a0) throws SQLException { return fRowSet.getNString(a0); }
	public Reader getNCharacterStream(int a0) throws SQLException { return fRowSet.getNCharacterStream(a0); }
	public Reader getNCharacterStream(String a0) throws SQLException { return fRowSet.getNCharacterStream(a0); }
	public void updateNCharacterStream(int a0, Reader a1, long a2) throws SQLException { fRowSet.updateNCharacterStream(a0, a1, a2); }
	public void updateNCharacterStream(String a0, Reader a1, long a2) throws SQLException { fRowSet.updateNCharacterStream(a0, a1, a2); }
	public void updateAsciiStream(int a0, InputStream a1, long a2) throws SQLException { fRowSet.updateAsciiStream(a0, a1, a2); }
	public void updateBinaryStream(int a0, InputStream a1, long a2) throws SQLException { fRowSet.updateBinaryStream(a0, a1, a2); }
	public void updateCharacterStream(int a0, Reader a1, long a2) throws SQLException { fRowSet.updateCharacterStream(a0, a1, a2); }
	public void updateAsciiStream(String a0, InputStream a1, long a2) throws SQLException { fRowSet.updateAsciiStream(a0, a1, a2); }
	public void updateBinaryStream(String a0, InputStream a1, long a2) throws SQLException { fRowSet.updateBinaryStream(a0, a1, a2); }
	public void updateCharacterStream(String a0, Reader a1, long a2) throws SQLException { fRowSet.updateCharacterStream(a0, a1, a2); }
	public void updateBlob(int a0, InputStream a1, long a2) throws SQLException { fRowSet.updateBlob(a0, a1, a2); }
	public void updateBlob(String a0, InputStream a1, long a2) throws SQLException { fRowSet.updateBlob(a0, a1, a2); }
	public void updateClob(int a0, Reader a1, long a2) throws SQLException { fRowSet.updateClob(a0, a1, a2); }
	public void updateClob(String a0, Reader a1, long a2) throws SQLException { fRowSet.updateClob(a0, a1, a2); }
	public void updateNClob(int a0, Reader a1, long a2) throws SQLException { fRowSet.updateNClob(a0, a1, a2); }
	public void updateNClob(String a0, Reader a1, long a2) throws SQLException { fRowSet.updateNClob(a0, a1, a2); }
	public void updateNCharacterStream(int a0, Reader a1) throws SQLException { fRowSet.updateNCharacterStream(a0, a1); }
	public void updateNCharacterStream(String a0, Reader a1) throws SQLException { fRowSet.updateNCharacterStream(a0, a1); }
	public void updateAsciiStream(int a0, InputStream a1) throws SQLException { fRowSet.updateAsciiStream(a0, a1); }
	public void updateBinaryStream(int a0, InputStream a1) throws SQLException { fRowSet.updateBinaryStream(a0, a1); }
	public void updateCharacterStream(int a0, Reader a1) throws SQLException { fRowSet.updateCharacterStream(a0, a1); }
	public void updateAsciiStream(String a0, InputStream a1) throws SQLException { fRowSet.updateAsciiStream(a0, a1); }
	public void updateBinaryStream(String a0, InputStream a1) throws SQLException { fRowSet.updateBinaryStream(a0, a1); }
	public void updateCharacterStream(String a0, Reader a1) throws SQLException { fRowSet.updateCharacterStream(a0, a1); }
	public void updateBlob(int a0, InputStream a1) throws SQLException { fRowSet.updateBlob(a0, a1); }
	public void updateBlob(String a0, InputStream a1) throws SQLException { fRowSet.updateBlob(a0, a1); }
	public void updateClob(int a0, Reader a1) throws SQLException { fRowSet.updateClob(a0, a1); }
	public void updateClob(String a0, Reader a1) throws SQLException { fRowSet.updateClob(a0, a1); }
	public void updateNClob(int a0, Reader a1) throws SQLException { fRowSet.updateNClob(a0, a1); }
	public void updateNClob(String a0, Reader a1) throws SQLException { fRowSet.updateNClob(a0, a1); }
	/**
	 * The requested class is handled by the row set itself; no type conversion is done here.
	 */
	public <T> T getObject(int a0, Class<T> a1) throws SQLException { return fRowSet.getObject(a0, a1); }
	public <T> T getObject(String a0, Class<T> a1) throws SQLException { return fRowSet.getObject(a0, a1); }
	/**
	 * Forwarded, so unwrapping gives the row set's own answer rather than this class.
	 */
	public <T> T unwrap(Class<T> a0) throws SQLException { return fRowSet.unwrap(a0); }
	public boolean isWrapperFor(Class<?> a0) throws SQLException { return fRowSet.isWrapperFor(a0); }
}
