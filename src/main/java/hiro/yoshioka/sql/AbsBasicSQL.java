/*
 * Base JDBC layer that opens a main connection for user statements and a lazily created
 * auto-commit extra connection used for metadata, and notifies connection and transaction
 * listeners. getMetaData drives resource capture. It rebuilds the DBRoot, or refreshes one schema
 * or table, by running schema, table, procedure, dictionary, foreign key, trigger, sequence,
 * comment and DDL steps in that order, and it checks for cancellation between them.
 * catalogAndSchema maps a schema name onto the catalog or schema argument of DatabaseMetaData
 * calls, so databases that keep tables in catalogs are handled alike. Subclasses supply comments,
 * DDL text, triggers and sequences, and can override the dictionary and schema-skip hooks.
 */
package hiro.yoshioka.sql;

import hiro.yoshioka.ast.sql.util.DBResourceUtil;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.HsqlServerManager;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBColumn;
import hiro.yoshioka.sql.resource.DBCrossRefference;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.ProcedureType;
import hiro.yoshioka.sql.resource.TableType;
import hiro.yoshioka.util.FileUtil;
import hiro.yoshioka.util.SQLDataType;
import hiro.yoshioka.util.SQLUtil;
import hiro.yoshioka.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JDBCの基本クラス。
 * <p>
 * ClassManagerがドライバファイルから読み込んだDriverで接続し、利用者の文を流す主接続(_con)と、
 * メタ情報の読み込み等に使う自動コミットの補助接続(_extra_con)を持つ。DatabaseMetaDataから
 * DBRootへリソースを取り込む手順を持ち、DB固有の部分はサブクラスが上書きする。
 */
public abstract class AbsBasicSQL implements IAbsBasicSQL, IConnectSQL {

	protected Log fLogger = LogFactory.getLog(getClass());

	/** バインドの無い文に渡す空の引数 */
	protected static final String[] EMPTY = StringUtil.EMPTY_STRING_ARRAY;

	protected Driver _driver;

	protected String _url;

	protected ConnectionProperties _info;

	protected Connection _con;

	protected Connection _extra_con;

	/** 接続処理中はtrue */
	protected boolean connectiong;

	/** リソースの取り込み中はtrue */
	protected boolean capturing;

	/** 主接続の自動コミット */
	protected boolean autoCommitMode;

	/** 直前のgetSchemasで起きた例外。無ければnull */
	protected SQLException schemasError;

	/** セッションを識別する為の接続名(接続定義の表示名) */
	protected String clientInfo;

	/**
	 * Converts result sets into ResultSetDataHolder2 and holds the display string, blob and build
	 * settings passed through below.
	 */
	protected ResultSetUtil rsUtil = new ResultSetUtil();

	/**
	 * Listeners are kept in registration order; the add methods reject null and duplicates.
	 */
	protected List<SqlBasicListener> fConnectionListenerList = new ArrayList<SqlBasicListener>();

	protected List<SqlTransactionListener> fTransactionListenerList = new ArrayList<SqlTransactionListener>();

	/**
	 * The driver may be null, in which case connect throws with a message that depends on whether
	 * the driver file exists.
	 */
	protected AbsBasicSQL(Driver driver) {
		_driver = driver;
	}

	/**
	 * 直列化されたDBRootをファイルから読み込む。
	 */
	public static DBRoot loadDBRoot(File file) {
		return DBResourceUtil.loadDBRoot(file);
	}

	@Override
	public boolean connect(ConnectionProperties properties) throws SQLException {
		// The properties are stored before the driver check, so getRoot and getDatabaseType
		// already see them even if connecting then fails.
		_info = properties;
		_url = properties.getURLString();
		clientInfo = properties.getDisplayString();
		rsUtil.setConnectionDisplayString(properties.getDisplayString());
		if (_driver == null) {
			File f = new File(properties.getDriverFilePath());
			// If the driver file exists, the driver class could not be loaded from it; otherwise
			// the file itself is missing, so the two messages differ.
			if (f.isFile()) {
				throw new IllegalStateException(String.format(Messages.getString("AbsBasicSQL.MissingClass"),
						properties.getDriverName(), properties.getDriverFilePath()));
			}
			throw new IllegalStateException(String.format(Messages.getString("AbsBasicSQL.MissingJDBCDriverFile"),
					properties.getDriverFilePath()));
		}
		HsqlServerManager.startIfLocalServer(_url);
		connectiong = true;
		try {
			// Driver.connect returns null instead of throwing when the URL is not for this driver,
			// hence the explicit check.
			_con = _driver.connect(_url, properties.getRelationalDBConnectionProperties());
			if (_con == null) {
				throw new SQLException(String.format("The driver [%s] does not accept the URL [%s]", _driver.getClass().getName(), _url));
			}
			// Auto-commit is forced on for database types that require it, whatever the connection
			// definition says.
			autoCommitMode = properties.isAutoCommit() || properties.getDatabaseType().forceAutoCommitTrue();
			_con.setAutoCommit(autoCommitMode);
			properties.setConnected(true);
			fLogger.info("connected " + properties);
		} finally {
			connectiong = false;
		}
		// Listeners are notified outside the try, so only after a successful connect; connectiong
		// has already been reset either way.
		for (int i = 0; i < fConnectionListenerList.size(); i++) {
			fConnectionListenerList.get(i).connected();
		}
		return true;
	}

	@Override
	public boolean close() throws SQLException {
		try {
			if (_con != null && !_con.isClosed()) {
				_con.close();
			}
			closeExtraConnection();
		} finally {
			// This runs even if closing throws: the main reference is dropped, the connected flag
			// cleared and listeners told. _extra_con is cleared only inside closeExtraConnection.
			_con = null;
			if (_info != null) {
				_info.setConnected(false);
			}
			for (int i = 0; i < fConnectionListenerList.size(); i++) {
				fConnectionListenerList.get(i).disconnected();
			}
		}
		return true;
	}

	@Override
	public boolean connected() {
		try {
			return _con != null && !_con.isClosed();
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * メタ情報の読み込み等に使う、自動コミットの補助接続を返す。無いか閉じていれば作り直す。
	 */
	protected Connection getOrCreateExtraConnection() throws SQLException {
		// Created lazily; before connect, with no driver or properties, the current value is
		// returned unchanged and can be null.
		if (_extra_con == null || _extra_con.isClosed()) {
			if (_driver == null || _info == null) {
				return _extra_con;
			}
			_extra_con = _driver.connect(_url, _info.getRelationalDBConnectionProperties());
			// Kept separate from _con and in auto-commit, so metadata reads do not join the user's
			// transaction on the main connection.
			_extra_con.setAutoCommit(true);
		}
		return _extra_con;
	}

	protected void closeExtraConnection() {
		if (_extra_con != null) {
			try {
				_extra_con.close();
			} catch (SQLException e) {
				fLogger.warn(e.getMessage());
			}
			_extra_con = null;
		}
	}

	/**
	 * Close errors are swallowed so that cleanup in a finally block does not replace an exception
	 * already thrown.
	 */
	protected static void closeQuietly(AutoCloseable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
			}
		}
	}

	public DatabaseType getDatabaseType() {
		return _info == null ? DatabaseType.UNKNOWN : _info.getDatabaseType();
	}

	@Override
	public void addConnectionListner(SqlBasicListener listener) {
		if (listener != null && !fConnectionListenerList.contains(listener)) {
			fConnectionListenerList.add(listener);
		}
	}

	@Override
	public void removeConnetionListener(SqlBasicListener listener) {
		fConnectionListenerList.remove(listener);
	}

	@Override
	public void addTracsactionListner(SqlTransactionListener listener) {
		if (listener != null && !fTransactionListenerList.contains(listener)) {
			fTransactionListenerList.add(listener);
		}
	}

	@Override
	public void removeTracsactionListner(SqlTransactionListener listener) {
		fTransactionListenerList.remove(listener);
	}

	/**
	 * 実行状況をトランザクションリスナーへ伝える。AFTER_EXECUTEの引数は結果と経過時間(ms)。
	 */
	protected void notifyExecute(Connection connection, SQLExecutionStatus status, String... params) {
		if (fLogger.isTraceEnabled()) {
			// main[...] shows whether the given connection is the main one or the extra
			// connection.
			fLogger.trace(String.format("%s %s main[%b]", status, String.join(",", params), connection == _con));
		}
		for (int i = 0; i < fTransactionListenerList.size(); i++) {
			try {
				// The success flag is false only for EXCEPTION. A listener throwing a
				// RuntimeException is logged, and the remaining listeners are still called.
				fTransactionListenerList.get(i).executionStatus(status, status != SQLExecutionStatus.EXCEPTION, params);
			} catch (RuntimeException e) {
				fLogger.error(e);
			}
		}
	}

	@Override
	public boolean doOperation(SQLOperationType operation, Request request) throws SQLException {
		switch (operation) {
		case CONNECT:
			// a definition that is connected keeps its connection and its open transaction
			return connected() || connect(request.getConnectionProperties());
		case CLOSE:
			return close();
		case RESOURCE_CAPTION:
			// getMetaData returns null on failure or cancellation, which is reported here as
			// false.
			return getMetaData((GettingResourceRequest) request) != null;
		default:
			fLogger.fatal("what's this operation ? " + operation);
			return false;
		}
	}

	@Override
	public boolean canDoOperation(SQLOperationType operation) {
		switch (operation) {
		case CONNECT:
			// CONNECT is offered only while disconnected, and CLOSE and RESOURCE_CAPTION only
			// while connected; any other operation is unsupported.
			return !connected();
		case CLOSE:
		case RESOURCE_CAPTION:
			return connected();
		default:
			return false;
		}
	}

	public ResultSetDataHolder2 RS2RDH(ResultSet rs, boolean closeResultSet) throws SQLException {
		return rsUtil.RS2RDH(getDatabaseType(), rs, closeResultSet);
	}

	public ResultSetDataHolder2 RS2RDH(ResultSet rs, boolean closeResultSet, String statement, Object[] binds) throws SQLException {
		return rsUtil.RS2RDH(getDatabaseType(), rs, closeResultSet, statement, binds);
	}

	@Override
	public void setMakeBlobData(boolean mode) {
		rsUtil.setMakeBlobData(mode);
	}

	@Override
	public boolean isMakeBlobData() {
		return rsUtil.isMakeBlobData();
	}

	@Override
	public void setBuildDate(String buildDate) {
		rsUtil.setBuildDate(buildDate);
	}

	@Override
	public void setBuildTimeStamp(String buildTimeStamp) {
		rsUtil.setBuildTimeStamp(buildTimeStamp);
	}

	@Override
	public boolean supportResultSet() {
		return true;
	}

	@Override
	public boolean isCapturing() {
		return capturing;
	}

	/**
	 * 列名を変更する(ALTER TABLE ... RENAME COLUMN ... TO ...)。
	 */
	@Override
	public ResultSetDataHolder renameField(IDBColumn column, String name) throws SQLException {
		IDBResource table = column.getParent();
		// The schema prefix is added only when the table has a parent with a non-empty name. All
		// names go into the SQL unquoted.
		String schema = table.getParent() == null ? "" : table.getParent().getName();
		String sql = String.format("ALTER TABLE %s%s RENAME COLUMN %s TO %s", StringUtil.isEmpty(schema) ? "" : schema + ".",
				table.getName(), column.getName(), name);
		// Runs on the main connection, with listeners notified before and after just like user
		// statements.
		Statement st = _con.createStatement();
		try {
			notifyExecute(_con, SQLExecutionStatus.BEFORE_EXECUTE);
			long time = System.currentTimeMillis();
			int cnt = st.executeUpdate(sql);
			time = System.currentTimeMillis() - time;
			notifyExecute(_con, SQLExecutionStatus.AFTER_EXECUTE, String.valueOf(cnt), String.valueOf(time));
			// The update count and the elapsed time are returned as a one-row result with a single
			// UpdateCount column.
			ResultSetDataHolder2 rdh = new ResultSetDataHolder2(new String[] { "UpdateCount" }, null, getDatabaseType());
			rdh.addRow(new String[] { String.valueOf(cnt) });
			rdh.setWrapTime(time);
			return rdh;
		} finally {
			st.close();
		}
	}

	@Override
	public DBRoot getRoot() {
		return _info == null ? null : _info.getDBRootResource();
	}

	@Override
	public void setRoot(DBRoot root) {
		// Needs _info, so connect must have been called first; getRoot, by contrast, tolerates a
		// null _info.
		_info.setDBRoot(root);
	}

	/**
	 * 直列化を使ってDBRootを複製する。失敗した場合はnull。
	 */
	@Override
	public DBRoot getCopyRoot() {
		// Round-trips through Java serialization to make a deep copy. Everything reachable from
		// the root must be serializable; otherwise the error is logged and null is returned.
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bout);
			out.writeObject(getRoot());
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bout.toByteArray()));
			try {
				return (DBRoot) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			fLogger.error("", e);
			return null;
		}
	}

	@Override
	public boolean load(File file) {
		DBRoot root = loadDBRoot(file);
		if (root == null) {
			return false;
		}
		setRoot(root);
		return true;
	}

	@Override
	public boolean save(File file) throws IOException {
		return FileUtil.save(file, getRoot());
	}

	/**
	 * 接続のカレントスキーマ名。取得できなければnull。
	 */
	@Override
	public String getDefaultSchemaName() {
		try {
			// Throwable is caught so that an Error from a driver lacking getSchema, such as
			// AbstractMethodError, also yields null.
			return _con == null ? null : _con.getSchema();
		} catch (Throwable e) {
			return null;
		}
	}

	@Override
	public Set<String> getSchemas() {
		Set<String> retSet = new LinkedHashSet<String>();
		ResultSet rs = null;
		// Reset on each call so createDBSchemaDef can tell whether this call failed; on failure
		// the set keeps any names read before it.
		schemasError = null;
		try {
			notifyExecute(getOrCreateExtraConnection(), SQLExecutionStatus.GET_META_SCHEMA);
			DatabaseMetaData meta = getOrCreateExtraConnection().getMetaData();
			// Databases that keep tables in catalogs and not schemas list catalogs instead,
			// matching catalogAndSchema.
			boolean catalogs = !meta.supportsSchemasInTableDefinitions() && meta.supportsCatalogsInTableDefinitions();
			rs = catalogs ? meta.getCatalogs() : meta.getSchemas();
			while (rs.next()) {
				// The LinkedHashSet keeps the driver's order and drops duplicate names.
				retSet.add(rs.getString(catalogs ? "TABLE_CAT" : "TABLE_SCHEM"));
			}
		} catch (SQLException e) {
			fLogger.error("", e);
			schemasError = e;
		} finally {
			closeQuietly(rs);
		}
		return retSet;
	}

	@Override
	public Set<String> getTables(String schemaName) {
		Set<String> retSet = new LinkedHashSet<String>();
		ResultSet rs = null;
		try {
			DatabaseMetaData meta = getOrCreateExtraConnection().getMetaData();
			notifyExecute(getOrCreateExtraConnection(), SQLExecutionStatus.GET_META_TABLE);
			String[] cs = catalogAndSchema(meta, schemaName);
			// Only the TABLE type is listed; errors are logged and the names read so far are
			// returned.
			rs = meta.getTables(cs[0], cs[1], "%", new String[] { "TABLE" });
			while (rs.next()) {
				retSet.add(rs.getString("TABLE_NAME"));
			}
		} catch (SQLException e) {
			fLogger.error("", e);
		} finally {
			closeQuietly(rs);
		}
		return retSet;
	}

	/**
	 * JDBCにはログインロールの一覧が無いので、対応するDB(PostgreSQL)だけが返す。
	 */
	@Override
	public Set<String> getLoginRoles() {
		return new LinkedHashSet<String>();
	}

	@Override
	public boolean existsSchema(String schemaName) throws SQLException {
		for (String name : getSchemas()) {
			// Null names are skipped and case is ignored; because getSchemas catches its own
			// errors, a failure yields false here.
			if (name != null && name.equalsIgnoreCase(schemaName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public List<String> getTablePrimaryKeys(String catalog, String schemaName, String tableName) throws SQLException {
		DatabaseMetaData meta = getOrCreateExtraConnection().getMetaData();
		// With a null catalog the schema name is mapped as in catalogAndSchema; a given catalog is
		// used as is, together with schemaName.
		if (catalog == null) {
			String[] cs = catalogAndSchema(meta, schemaName);
			catalog = cs[0];
			schemaName = cs[1];
		}
		// Sorting by KEY_SEQ returns key columns in key order, not row order: rows with KEY_SEQ 2
		// then 1 give the sequence-1 column first.
		Map<Integer, String> keys = new TreeMap<Integer, String>();
		ResultSet rs = meta.getPrimaryKeys(catalog, schemaName, tableName);
		try {
			while (rs.next()) {
				keys.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME"));
			}
		} finally {
			rs.close();
		}
		return new ArrayList<String>(keys.values());
	}

	/**
	 * テーブルの主キー列名。リソース取り込みの中で使う。
	 */
	protected List<String> getTablePrimaryKeys(String schemaName, String tableName) throws SQLException {
		return getTablePrimaryKeys(null, schemaName, tableName);
	}

	@Override
	public ResultSetDataHolder getProcedures(String schemaName) {
		try {
			DatabaseMetaData meta = getOrCreateExtraConnection().getMetaData();
			String[] cs = catalogAndSchema(meta, schemaName);
			// The result set is closed after conversion, and failures are logged and give null.
			return RS2RDH(meta.getProcedures(cs[0], cs[1], "%"), true);
		} catch (SQLException e) {
			fLogger.error("", e);
			return null;
		}
	}

	/**
	 * スキーマ名をDatabaseMetaDataの(catalog, schemaPattern)にする。データベースをカタログとして
	 * 扱うDB(MySQL等)ではカタログに、それ以外はスキーマに入れる。空のスキーマ名はnull。
	 */
	protected String[] catalogAndSchema(DatabaseMetaData meta, String schemaName) throws SQLException {
		// Schema SALES gives {SALES, null} on a catalog-only database and {null, SALES} elsewhere;
		// an empty name gives {null, null}, which does not narrow the search.
		if (StringUtil.isEmpty(schemaName)) {
			return new String[] { null, null };
		}
		if (!meta.supportsSchemasInTableDefinitions() && meta.supportsCatalogsInTableDefinitions()) {
			return new String[] { schemaName, null };
		}
		return new String[] { null, schemaName };
	}

	/**
	 * テーブル(又はビュー等)の列をDatabaseMetaData#getColumnsから読み込み直す。
	 * プロシジャとファンクションは引数を読み込む。
	 */
	@Override
	public void setTableColumns(String schemaName, IDBTable table) throws SQLException {
		// Procedures and functions get their argument list instead and return before the primary
		// key and column lookups.
		if (table.isProcudeure() || table.isFunction()) {
			table.setResources(getProcedureColumns(schemaName, table));
			return;
		}
		List<String> pkey = null;
		// Primary keys are read only for real tables, so views and other types get no key marks.
		if (table.isTable()) {
			pkey = getTablePrimaryKeys(schemaName, table.getName());
		}
		// Existing columns are removed first, so an error while reading leaves only the columns
		// read so far.
		table.removeAllColumns();
		DatabaseMetaData meta = getOrCreateExtraConnection().getMetaData();
		int maxLen = SQLUtil.getMaxColumnNameBytes(getOrCreateExtraConnection());
		String[] cs = catalogAndSchema(meta, schemaName);
		ResultSet rs = meta.getColumns(cs[0], cs[1], table.getName(), "%");
		try {
			while (rs.next()) {
				DBColumn col = new DBColumn(table);
				col.setName(rs.getString("COLUMN_NAME"));
				col.setDataType(SQLDataType.parse(rs.getInt("DATA_TYPE")));
				col.setDataTypeString(rs.getString("TYPE_NAME"));
				col.setSize(rs.getInt("COLUMN_SIZE"));
				col.setDecimalDigits(rs.getInt("DECIMAL_DIGITS"));
				col.setNullable(rs.getShort("NULLABLE"));
				col.setComment(rs.getString("REMARKS"));
				if (pkey != null) {
					col.setPKey(pkey);
				}
				col.setMaxColumnNameLength(maxLen);
				// Columns are keyed by getUName, so a repeated name replaces the earlier column.
				table.putResource(col.getUName(), col);
			}
		} finally {
			rs.close();
		}
	}

	/** DatabaseMetaData.functionColumnXXX を procedureColumnXXX にする */
	private static final short[] FUNCTION_TO_PROCEDURE_COLUMN = { DatabaseMetaData.procedureColumnUnknown,
			DatabaseMetaData.procedureColumnIn, DatabaseMetaData.procedureColumnInOut, DatabaseMetaData.procedureColumnOut,
			DatabaseMetaData.procedureColumnReturn, DatabaseMetaData.procedureColumnResult };

	/**
	 * プロシジャ・ファンクションの引数と戻り値を、名前(大文字)をキーにして返す。ファンクションは
	 * getFunctionColumnsから読み、列の種類はprocedureColumnXXXにそろえる。
	 */
	protected Map<String, IDBResource> getProcedureColumns(String schemaName, IDBTable procedure) throws SQLException {
		Map<String, IDBResource> map = new LinkedHashMap<String, IDBResource>();
		DatabaseMetaData meta = getOrCreateExtraConnection().getMetaData();
		String[] cs = catalogAndSchema(meta, schemaName);
		// Function rows come from getFunctionColumns, whose COLUMN_TYPE codes differ from the
		// procedure codes and are mapped below.
		boolean function = procedure.isFunction();
		ResultSet rs = function ? meta.getFunctionColumns(cs[0], cs[1], procedure.getName(), "%")
				: meta.getProcedureColumns(cs[0], cs[1], procedure.getName(), "%");
		try {
			while (rs.next()) {
				DBColumn col = new DBColumn(procedure);
				String name = rs.getString("COLUMN_NAME");
				// an unnamed return value
				col.setName(StringUtil.isEmpty(name) ? "RETURN_VALUE" : name);
				short type = rs.getShort("COLUMN_TYPE");
				// The function code is used as the array index; for example, functionColumnIn (1)
				// maps to procedureColumnIn.
				col.setColumnType(function ? FUNCTION_TO_PROCEDURE_COLUMN[type] : type);
				col.setDataType(SQLDataType.parse(rs.getInt("DATA_TYPE")));
				col.setDataTypeString(rs.getString("TYPE_NAME"));
				// Procedure and function column rows report size and digits as PRECISION and
				// SCALE, not COLUMN_SIZE and DECIMAL_DIGITS.
				col.setSize(rs.getInt("PRECISION"));
				col.setDecimalDigits(rs.getInt("SCALE"));
				col.setNullable(rs.getShort("NULLABLE"));
				col.setComment(rs.getString("REMARKS"));
				map.put(col.getUName(), col);
			}
		} finally {
			rs.close();
		}
		return map;
	}

	/**
	 * リソースのプロパティに結果の行の値を列名をキーにして設定する。
	 */
	protected void setResourceProperties(IDBResource resource, int row, ResultSetDataHolder rdh) {
		// Every non-row-number column of the result becomes a property key on the resource, with
		// that row's value.
		for (String key : rdh.getNoRowKeys()) {
			resource.setPropertyValue(key, StringUtil.nvl(rdh.getStringData(row, key)));
		}
	}

	/**
	 * DatabaseMetaDataの引数の無いget/supports/is系の値を、接頭辞を除いた名前をキーにして返す。
	 * (例: getDatabaseProductName→DatabaseProductName, supportsOuterJoins→OuterJoins)
	 */
	protected Properties getDBMetaProperties(DatabaseMetaData meta) {
		Properties p = new Properties();
		// Reflection picks every public no-argument DatabaseMetaData method returning String,
		// boolean or int, so no getter has to be listed by hand.
		for (Method m : DatabaseMetaData.class.getMethods()) {
			Class<?> type = m.getReturnType();
			if (m.getParameterTypes().length > 0
					|| !(type == String.class || type == boolean.class || type == int.class)) {
				continue;
			}
			try {
				Object value = m.invoke(meta);
				if (value != null) {
					// supportsOuterJoins gives OuterJoins and isReadOnly gives ReadOnly; a name
					// with none of the prefixes is kept whole.
					p.setProperty(m.getName().replaceFirst("^(get|supports|is)", ""), String.valueOf(value));
				}
			} catch (Throwable e) {
				// not supported by the driver
			}
		}
		return p;
	}

	/**
	 * 色付け等で使う、このDBのSQLキーワード(カンマ区切り)。
	 */
	protected String getSupportToken() {
		try {
			return getOrCreateExtraConnection().getMetaData().getSQLKeywords();
		} catch (SQLException e) {
			fLogger.warn(e.getMessage());
			return "";
		}
	}

	/**
	 * 全体の取り込みで読み飛ばすスキーマならtrue。
	 */
	protected boolean isSkipSchemaAtGetAllMetaData(String schemaName) {
		return false;
	}

	/**
	 * テーブルの列も読み込むか。列情報の取り込み指定があるか、最近使ったテーブルならtrue。
	 */
	protected boolean doCaptureColumn(IDBTable table, Request request) {
		// Without connection properties no columns are captured.
		if (_info == null) {
			return false;
		}
		if (_info.isCaptureWithColumnInfo()) {
			return true;
		}
		DBRoot root = getRoot();
		return root != null && root.isRecentryUsed(table);
	}

	/**
	 * リソースを取り込む。対象(request.targetType)が全体ならDBRootを作り直し、スキーマ・テーブルなら
	 * 選ばれたリソースだけを読み込み直す。失敗又は取消の場合はnullを返し、失敗はrequestに記録する。
	 */
	protected DBRoot getMetaData(GettingResourceRequest request) {
		// Set for the whole capture and reset in finally, so isCapturing also returns to false
		// after a failure.
		capturing = true;
		try {
			// Single-table refresh: it reloads the columns, then the comments and optionally the
			// DDL, and returns without touching schemas or other tables.
			if (request.targetType.isOnlyTable()) {
				IDBTable table = (IDBTable) request.selectionResource;
				request.beginTask("SELECT ALL TAB COLS", 1);
				// The table's parent name is used as the schema name.
				setTableColumns(table.getParent().getName(), table);
				request.worked(1);
				setComments(request);
				if (_info.isCaptureWithDDL()) {
					setTableText(request);
				}
				return getRoot();
			}
			// A schema refresh empties only the selected schema and keeps the current root; a full
			// capture builds a new root.
			if (request.targetType.isOnlySchema()) {
				((IDBSchema) request.selectionResource).removeAll();
			} else {
				createDBSchemaDef(request);
			}
			// Cancellation is checked between phases. A cancelled capture returns null, and
			// whatever was loaded so far stays in the root.
			if (request.canceld()) {
				return null;
			}
			notifyExecute(getOrCreateExtraConnection(), SQLExecutionStatus.GET_META_TABLE);
			createDBTableDef(request);
			if (request.canceld()) {
				return null;
			}
			notifyExecute(getOrCreateExtraConnection(), SQLExecutionStatus.GET_META_PROCEDURE);
			createDBProcedureDef(request);
			// The dictionary is built only for full captures, not for a single schema.
			if (!request.targetType.isOnlySchema()) {
				createDictionary();
			}
			// Foreign key columns are looked up on tables already in the root, so this runs after
			// tables and their columns are loaded.
			if (request.fCaptionForignKey) {
				createCrossReferenceDef(request);
			}
			notifyExecute(getOrCreateExtraConnection(), SQLExecutionStatus.GET_META_TRIGGER);
			getTrigger(request);
			if (_info.isCaptureWithSequenceInfo()) {
				getSequence(request);
			}
			if (request.canceld()) {
				return null;
			}
			setComments(request);
			if (_info.isCaptureWithDDL()) {
				setTableText(request);
			}
			if (request.canceld()) {
				return null;
			}
			return getRoot();
		} catch (SQLException e) {
			fLogger.error("", e);
			request.setThrowable(e);
			return null;
		} finally {
			capturing = false;
		}
	}

	/**
	 * DBRootを作り直してスキーマを登録し、デフォルトスキーマを決める。
	 */
	protected void createDBSchemaDef(GettingResourceRequest request) throws SQLException {
		DatabaseMetaData meta = getOrCreateExtraConnection().getMetaData();
		Set<String> names = getSchemas();
		// getSchemas swallows its SQLException, so it is rethrown here rather than building a root
		// with an empty schema list.
		if (schemasError != null) {
			throw schemasError;
		}
		DBRoot oldRoot = getRoot();
		DBRoot root = new DBRoot(meta.getUserName());
		root.setProperties(getDBMetaProperties(meta));
		// Recently used resources carry over from the old root, so doCaptureColumn still loads
		// columns for those tables.
		if (oldRoot != null) {
			root.getRecentryUsedResource().addAll(oldRoot.getRecentryUsedResource());
		}
		// The new root is installed before any schema is added, so it replaces the old one even if
		// the capture later fails or is cancelled.
		setRoot(root);
		request.beginTask("DatabaseMetaData#getSchemas", names.size());
		for (String name : names) {
			// Null names and schemas excluded by the capture settings are skipped but still count
			// as worked.
			if (name != null && _info.isCapturingTarget(name)) {
				DBSchema schema = new DBSchema(root);
				schema.setName(name);
				root.putResource(name, schema);
				request.subTask(name);
			}
			request.worked(1);
		}
		// The default schema is the connection's current schema if captured, else the root's own
		// default, else the first schema.
		IDBSchema schema = (IDBSchema) root.getResource(getDefaultSchemaName());
		if (schema == null) {
			schema = root.getDefaultSchema();
		}
		if (schema == null && root.getSchemas().length > 0) {
			schema = root.getSchemas()[0];
		}
		if (schema != null) {
			root.setDefaultSchema(schema);
		}
	}

	/**
	 * 取り込み指定に従い、スキーマ毎にテーブル・ビュー・シノニムを登録する。
	 */
	protected void createDBTableDef(GettingResourceRequest request) throws SQLException {
		List<String> typesList = new ArrayList<String>();
		// Tables are always read for a single-schema capture, views and synonyms only when
		// enabled; with no type selected nothing is read.
		if (request.targetType.isOnlySchema() || _info.isCaptureWithTableInfo()) {
			typesList.add("TABLE");
		}
		if (_info.isCaptureWithViewInfo()) {
			typesList.add("VIEW");
		}
		if (_info.isCaptureWithSynonymInfo()) {
			typesList.add("SYNONYM");
		}
		if (typesList.isEmpty()) {
			return;
		}
		String[] types = typesList.toArray(new String[typesList.size()]);
		if (request.targetType.isOnlySchema()) {
			IDBSchema schema = (IDBSchema) request.selectionResource;
			createTableDefSub(request, schema, schema.getName(), types);
			return;
		}
		for (IDBSchema schema : getRoot().getSchemas()) {
			if (isSkipSchemaAtGetAllMetaData(schema.getName())) {
				continue;
			}
			createTableDefSub(request, schema, schema.getName(), types);
			if (request.canceld()) {
				return;
			}
		}
	}

	/**
	 * 1つのスキーマのテーブル等をDatabaseMetaData#getTablesから登録する。
	 */
	protected void createTableDefSub(GettingResourceRequest request, IDBSchema schema, String schemaName, String[] types)
			throws SQLException {
		DatabaseMetaData meta = getOrCreateExtraConnection().getMetaData();
		String[] cs = catalogAndSchema(meta, schemaName);
		// The result is converted and closed first, so that setTableColumns can make further
		// metadata calls on the same connection inside the loop.
		ResultSetDataHolder2 rdh = RS2RDH(meta.getTables(cs[0], cs[1], "%", types), true);
		request.beginTask(String.format("SCHEMA[%s] SELECT ALL TAB COLS", schemaName), rdh.getRowCount());
		for (int i = 0; i < rdh.getRowCount(); i++) {
			DBTable table = new DBTable(schema);
			table.setName(rdh.getStringData(i, "TABLE_NAME"));
			// TABLE_TYPE is upper-cased, so a driver reporting view gives VIEW.
			table.setTableType(rdh.getStringData(i, "TABLE_TYPE").toUpperCase());
			table.setComment(rdh.getStringData(i, "REMARKS"));
			request.subTask(table.getNameWithAsComment());
			if (doCaptureColumn(table, request)) {
				setTableColumns(schemaName, table);
			}
			// The table is registered after its columns are loaded, and its raw metadata row is
			// then copied into its properties.
			schema.putTable(table);
			setResourceProperties(table, i, rdh);
			request.worked(1);
			if (request.canceld()) {
				return;
			}
		}
	}

	/**
	 * プロシジャ・ファンクションの取り込み指定があれば、DatabaseMetaData#getProcedures・getFunctions
	 * から登録する。
	 */
	protected void createDBProcedureDef(GettingResourceRequest request) throws SQLException {
		if (!_info.isCaptureWithProcedureInfo()) {
			return;
		}
		IDBSchema[] schemas = request.targetType.isOnlySchema() ? new IDBSchema[] { (IDBSchema) request.selectionResource }
				: getRoot().getSchemas();
		DatabaseMetaData meta = getOrCreateExtraConnection().getMetaData();
		request.beginTask("DatabaseMetaData#getProcedures", schemas.length);
		for (IDBSchema schema : schemas) {
			// Progress is counted before the skip check, so skipped schemas still advance the
			// task.
			request.worked(1);
			if (isSkipSchemaAtGetAllMetaData(schema.getName())) {
				continue;
			}
			String[] cs = catalogAndSchema(meta, schema.getName());
			// Each schema is read twice, first for procedures and then for functions, and each
			// result set is closed on conversion.
			putProcedures(request, schema, RS2RDH(meta.getProcedures(cs[0], cs[1], "%"), true), "PROCEDURE");
			putProcedures(request, schema, RS2RDH(meta.getFunctions(cs[0], cs[1], "%"), true), "FUNCTION");
			if (request.canceld()) {
				return;
			}
		}
	}

	/**
	 * getProcedures(kind=PROCEDURE)又はgetFunctions(kind=FUNCTION)の結果の行をスキーマに登録する。
	 */
	private void putProcedures(GettingResourceRequest request, IDBSchema schema, ResultSetDataHolder2 rdh, String kind)
			throws SQLException {
		for (int i = 0; i < rdh.getRowCount(); i++) {
			DBTable procedure = new DBTable(schema);
			procedure.setName(rdh.getStringData(i, kind + "_NAME"));
			procedure.setComment(rdh.getStringData(i, "REMARKS"));
			// Rows from getFunctions are treated as returning a result; procedure rows take their
			// kind from PROCEDURE_TYPE.
			procedure.setProcedureType("FUNCTION".equals(kind) ? ProcedureType.ReturnsResult
					: ProcedureType.parse(rdh.getIntDataDefaultZero(i, "PROCEDURE_TYPE")));
			// Procedures of unknown kind are filed as PROCEDURE and the rest as FUNCTION.
			procedure.setTableType(procedure.getProcedureType().isProcedureOrUnknown() ? TableType.PROCEDURE : TableType.FUNCTION);
			// Arguments are read for each routine with one more metadata call.
			procedure.setResources(getProcedureColumns(schema.getName(), procedure));
			schema.putProcedure(procedure);
			setResourceProperties(procedure, i, rdh);
			request.subTask(procedure.getName());
		}
	}

	/**
	 * 外部キーをDatabaseMetaData#getImportedKeysから読み、DBIndexRootに登録する。
	 */
	protected void createCrossReferenceDef(GettingResourceRequest request) throws SQLException {
		DBRoot root = getRoot();
		DatabaseMetaData meta = getOrCreateExtraConnection().getMetaData();
		for (IDBSchema schema : root.getSchemas()) {
			// Progress counts each table or view, but only real tables are queried for imported
			// keys.
			IDBTable[] tables = schema.getTableOrViews();
			request.beginTask(String.format("SCHEMA[%s] DatabaseMetaData#getImportedKeys", schema.getName()), tables.length);
			String[] cs = catalogAndSchema(meta, schema.getName());
			for (IDBTable table : tables) {
				request.worked(1);
				if (!table.isTable()) {
					continue;
				}
				// Rows of a multi-column key share FK_NAME, so they are grouped into one reference
				// per name for this table.
				Map<String, DBCrossRefference> map = new LinkedHashMap<String, DBCrossRefference>();
				ResultSet rs = meta.getImportedKeys(cs[0], cs[1], table.getName());
				try {
					while (rs.next()) {
						String fkName = rs.getString("FK_NAME");
						DBCrossRefference cross = map.get(fkName);
						if (cross == null) {
							cross = new DBCrossRefference(root.getDBIndexRoot());
							cross.setName(fkName);
							cross.setUpdateRule(rs.getInt("UPDATE_RULE"));
							cross.setDeleteRule(rs.getInt("DELETE_RULE"));
							map.put(fkName, cross);
						}
						// The referenced schema falls back to the catalog name for databases that
						// report catalogs instead of schemas.
						String pkSchema = rs.getString("PKTABLE_SCHEM") == null ? rs.getString("PKTABLE_CAT") : rs.getString("PKTABLE_SCHEM");
						IDBTable pkTable = root.getTable(pkSchema, rs.getString("PKTABLE_NAME"));
						// A column is linked only when it is already in the root, so keys to
						// tables captured without columns stay partly filled.
						if (pkTable != null && pkTable.getResource(rs.getString("PKCOLUMN_NAME")) != null) {
							cross.putPkColumn((IDBColumn) pkTable.getResource(rs.getString("PKCOLUMN_NAME")));
						}
						if (table.getResource(rs.getString("FKCOLUMN_NAME")) != null) {
							cross.putFkColumn((IDBColumn) table.getResource(rs.getString("FKCOLUMN_NAME")));
						}
					}
				} finally {
					rs.close();
				}
				for (DBCrossRefference cross : map.values()) {
					// References are added to the index root only after every row for this table
					// has been read.
					root.getDBIndexRoot().putResource(cross.getName(), cross);
				}
			}
		}
	}

	/**
	 * 辞書(Oracleのデータディクショナリ等)を登録する。一般のJDBCには辞書が無い。
	 */
	protected void createDictionary() throws SQLException {
	}

	/**
	 * テーブル・ビュー等のDDLをテキストとして設定する。
	 */
	protected abstract boolean setTableText(GettingResourceRequest request) throws SQLException;

	/**
	 * テーブル・列のコメントを設定する。
	 */
	protected abstract void setComments(GettingResourceRequest request) throws SQLException;

	/**
	 * トリガーを登録する。
	 */
	protected abstract void getTrigger(GettingResourceRequest request) throws SQLException;

	/**
	 * シーケンスを登録する。
	 */
	protected abstract void getSequence(GettingResourceRequest request) throws SQLException;
}
