/*
 * Connects to a database through the JDBC-ODBC bridge and fills the resource tree with schemas,
 * tables and columns read from JDBC metadata. connect opens two connections with the same URL and
 * charset property. The main one runs queries and reads columns; the second is opened alongside
 * it. createDBTableDef lists every table through DatabaseMetaData.getTables, makes one schema node
 * per distinct upper-cased schema name, and calls setTableColumns for plain tables. Session and
 * lock views are reported unavailable. close rolls back the main connection before closing it and
 * then notifies listeners.
 */
package hiro.yoshioka.sql;

import hiro.yoshioka.ast.sql.oracle.WolfSQLParserConstants;
import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBColumn;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.util.SQLDataType;

import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ODBCSQL extends AbsTransactionSQL {

	/**
	 * Sample URL shown to the user; connect picks up the charSet part of such a URL as a
	 * connection property.
	 */
	public static String getSuggestURL() {
		return "jdbc:odbc:<name>;charSet=SJIS";
	}

	protected ODBCSQL(Driver ds) {
		super(ds);
	}

	/**
	 * Uncommitted work on the main connection is rolled back, not committed. The field is cleared
	 * even if rollback or close throws, then the extra connection is closed and each listener is
	 * told. A normal return always yields true.
	 */
	@Override
	public boolean close() throws SQLException {
		boolean status = true;
		if (_con != null) {
			try {
				if (!_con.isClosed()) {
					_con.rollback();
					_con.close();

				}
			} finally {
				_con = null;
			}
		}
		closeExtraConnection();
		for (int i = 0; i < fConnectionListenerList.size(); i++) {
			fConnectionListenerList.get(i).disconnected();
		}

		return status;
	}

	// Comma separated list of the parser's quoted word tokens
	@Override
	protected String getSupportToken() {
		StringBuffer buf = new StringBuffer();
		// A token image that is a quoted run of letters, digits or underscores yields that word
		// without its quotes. Quoted symbols fail the \w+ match and are left out.
		Pattern p = Pattern.compile("\"(\\w+)\"");
		String[] str = WolfSQLParserConstants.tokenImage;
		for (int i = 0; i < str.length; i++) {
			Matcher m = p.matcher(str[i]);
			if (m.matches()) {
				buf.append(m.group(1)).append(",");
			}
		}
		// Drops the trailing comma; when nothing matched the buffer stays empty and the result is
		// "".
		if (buf.length() > 0) {
			buf.setLength(buf.length() - 1);
		}
		return buf.toString();
	}

	@Override
	protected void createDBProcedureDef(GettingResourceRequest request) throws SQLException {
	}

	@Override
	protected void createDBTableDef(GettingResourceRequest request) throws SQLException {
		ResultSetDataHolder rdh = null;
		DatabaseMetaData meta = getOrCreateExtraConnection().getMetaData();
		// Null catalog, schema pattern, name pattern and types ask the driver for every table of
		// every type.
		rdh = RS2RDH(meta.getTables(null, null, null, null), true, null, null);
		DBRoot root = getRoot();
		for (int i = 0; i < rdh.getRowCount(); i++) {
			String tableSchem = rdh.getStringData(i, "TABLE_SCHEM");
			String tableName = rdh.getStringData(i, "TABLE_NAME").toUpperCase();
			String type = rdh.getStringData(i, "TABLE_TYPE").toUpperCase();
			// Names containing a slash are dropped from the holder. i is stepped back so the loop
			// rereads this index, where the following row is expected to sit. This keeps the row
			// index passed to setResourceProperties in line with the holder.
			if (tableName.indexOf("/") > -1) {
				rdh.deleteRow(i);
				i--;
				fLogger.warn(new StringBuilder("Ignore Schema/Table/TYPE [").append(tableSchem).append("/").append(tableName).append("/").append(type).append("] ").toString());
				continue;
			}
			// A source without schemas gives null here; null is kept as is and used unchanged as
			// the schema key below.
			if (tableSchem != null) {
				tableSchem = tableSchem.toUpperCase();
			}
			// Schema nodes are created on first sight, so later tables in the same schema reuse
			// that node.
			IDBSchema mschema = (IDBSchema) root.getResource(tableSchem);
			if (mschema == null) {
				mschema = new DBSchema(root);
				mschema.setName(tableSchem);
				root.putResource(mschema.getName(), mschema);
			}

			DBTable dbTable = new DBTable(mschema);
			dbTable.setName(tableName);
			dbTable.setTableType(type);
			// Whether this counts as a table follows from the type set just above; views and other
			// kinds get no column lookup.
			if (dbTable.isTable()) {
				setTableColumns(mschema.getName(), dbTable);
			}
			mschema.putTable(dbTable);
			// Passing i ties the table to its own metadata row in rdh.
			setResourceProperties(dbTable, i, rdh);
		}
	}

	@Override
	public boolean doOperation(SQLOperationType operation, Request request) throws SQLException {
		boolean retCode = true;
		switch (operation) {
		case SELECT_SESSION: {
			// getSessionInfo returns null here, so the request receives a null holder.
			request.setRDH(getSessionInfo());
		}
			break;
		default:
			retCode = super.doOperation(operation, request);
		}
		return retCode;
	}

	/**
	 * Returns null when no main connection exists. The measured time covers only statement
	 * execution, not the conversion into the holder. The statement is closed in finally whether or
	 * not the conversion throws.
	 */
	public ResultSetDataHolder2 executeQuery(String sql_statement) throws SQLException {
		Statement statement = null;
		ResultSet rs = null;
		if (_con == null) {
			return null;
		}
		try {
			statement = _con.createStatement();
			fLogger.trace(sql_statement);
			long time = System.currentTimeMillis();
			rs = statement.executeQuery(sql_statement);
			time = System.currentTimeMillis() - time;
			ResultSetDataHolder2 rdh = RS2RDH(rs, true, sql_statement, null);
			rdh.setWrapTime(time);
			return rdh;
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}

	@Override
	public boolean canDoOperation(SQLOperationType operation) {
		// Session and lock views are reported unavailable; every other operation defers to the
		// parent.
		switch (operation) {
		case SELECT_SESSION:
			return false;
		case SELECT_LOCK:
			return false;

		default:
			return super.canDoOperation(operation);
		}
	}

	@Override
	public boolean connect(ConnectionProperties properties) throws SQLException {
		try {
			_info = properties;
			_url = properties.getProperty("url");
			// Loading the bridge driver class registers it so DriverManager can resolve jdbc:odbc
			// URLs. If it is missing, the exception is caught below and connect returns false.
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
			Properties pp = new Properties();
			String url_str = properties.getProperty("url");
			// Case-insensitive search of the URL: "jdbc:odbc:<name>;charSet=SJIS" gives
			// charSet=SJIS. characterEncoding is also mapped to the charSet key. Only the first
			// match is used.
			Pattern P = Pattern.compile("(characterEncoding|charSet)=(SJIS|JIS|UTF-8|UTF8|UTF16|EUC|EUC-JP)", Pattern.CASE_INSENSITIVE);
			Matcher m = P.matcher(url_str);
			if (m.find()) {
				pp.setProperty("charSet", m.group(2));
			}
			// The connecting flag stays raised during both getConnection calls and is lowered in
			// finally on success or failure.
			connectiong = true;
			_con = DriverManager.getConnection(properties.getProperty("url"), pp);
			_con.setAutoCommit(properties.isAutoCommit());
			// A second, separate connection with the same URL and properties. Only the main
			// connection gets the auto-commit setting from the properties.
			_extra_con = DriverManager.getConnection(properties.getProperty("url"), pp);
			for (int i = 0; i < fConnectionListenerList.size(); i++) {
				fConnectionListenerList.get(i).connected();
			}
			properties.setConnected(true);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			connectiong = false;
		}
	}

	/**
	 * Reads column definitions from the metadata of a one-row SELECT on the table. A null or blank
	 * schema leaves the table name unqualified.
	 */
	public void setTableColumns(String schema, IDBTable table) throws SQLException {
		ResultSetDataHolder rdh = null;
		ResultSet rs = null;
		Statement st = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT * FROM ");
			if (schema != null && schema.trim().length() > 0) {
				sql.append(schema + ".");
			}
			sql.append(table.getName());
			st = _con.createStatement();
			// Only the result metadata is needed, so at most one row is fetched.
			st.setMaxRows(1);
			rs = st.executeQuery(sql.toString());
			ResultSetMetaData md = rs.getMetaData();
			// Column types come from SQLDataType.parse of the JDBC type code, size from precision
			// and decimal digits from scale. Each column is keyed by its getUName value.
			for (int i = 1; i <= md.getColumnCount(); i++) {
				DBColumn col = new DBColumn(table);
				col.setName(md.getColumnName(i));
				col.setDataType(SQLDataType.parse(md.getColumnType(i)));
				col.setDataTypeString(md.getColumnTypeName(i));
				col.setSize(md.getPrecision(i));
				col.setDecimalDigits(md.getScale(i));
				col.setNullable((short) md.isNullable(i));
				table.putResource(col.getUName(), col);
			}
		} catch (Exception e) {
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (st != null) {
				st.close();
			}
		}

	}

	@Override
	protected boolean setTableText(GettingResourceRequest request) throws SQLException {
		// Table source text is not supported; it always reports false.
		fLogger.fatal("Not support yet...");
		return false;
	}

	@Override
	protected void getTrigger(GettingResourceRequest request) throws SQLException {
		fLogger.fatal("Not support yet...");
	}

	@Override
	public ResultSetDataHolder2 getSessionInfo() throws SQLException {
		return null;
	}

	@Override
	public ResultSetDataHolder2 getLockInfo() throws SQLException {
		return null;
	}

	@Override
	protected void setComments(GettingResourceRequest request) throws SQLException {
	}

	@Override
	protected void getSequence(GettingResourceRequest request) throws SQLException {
		fLogger.fatal("Not support yet...");
	}
}
