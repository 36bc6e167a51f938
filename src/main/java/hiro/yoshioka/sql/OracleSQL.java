/*
 * Adapts the generic transactional SQL layer to Oracle by reading the data dictionary into a
 * DBRoot tree and by running Oracle-only statements. getMetaData drives the load: user objects,
 * then columns, foreign keys, triggers, DDL text, sequences and validity, each reported to the
 * GettingResourceRequest as a task and checked for cancellation between stages. doOperation sends
 * Oracle-specific operations (LOB inserts, PL/SQL compilation, explain plan, session, lock and
 * slow-SQL views) to private helpers and hands every other operation to the superclass. Dictionary
 * reads mostly use the extra connection, while user statements run on _con. The migration and
 * create/drop methods build DDL text and pass it to executePrepare.
 */
package hiro.yoshioka.sql;

import hiro.yoshioka.ast.sql.oracle.WolfSQLParserConstants;
import hiro.yoshioka.ast.sql.util.BindInfo;
import hiro.yoshioka.classmanager.ClassManager;
import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBColumn;
import hiro.yoshioka.sql.resource.DBCrossRefference;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.DBSequence;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.DBTrigger;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBSequence;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.IDBTrigger;
import hiro.yoshioka.sql.resource.ProcedureType;
import hiro.yoshioka.sql.resource.TableType;
import hiro.yoshioka.sql.util.CreateDBResourceHelper;
import hiro.yoshioka.sql.util.OracleBlobInfo;
import hiro.yoshioka.util.SQLDataType;
import hiro.yoshioka.util.SQLUtil;
import hiro.yoshioka.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adds Oracle dictionary queries and Oracle-only operations to AbsTransactionSQL; any behaviour
 * not overridden here falls back to the superclass.
 */
public class OracleSQL extends AbsTransactionSQL implements IOracleConst,
		IDoExplainPlan {
	protected OracleSQL(Driver driver) {
		super(driver);
	}

	/**
	 * Same as the single-argument constructor, but also records the given file in classes12File.
	 */
	protected OracleSQL(Driver driver, File classes12File) {
		super(driver);
		this.classes12File = classes12File;
	}

	/**
	 * String.format template with one %s; connect fills it with a label so each session shows that
	 * label in V$SESSION.CLIENT_INFO, which getSessionInfo selects.
	 */
	static final String CLIENTINFOBEGIN = "begin dbms_application_info.set_client_info('%s'); end;";

	/**
	 * Single column header for the one-row SUCCESS result that createTrigFncProc returns when
	 * USER_ERRORS has no rows.
	 */
	public static final String[] RESULT_MESSAGE = new String[] { "RESULT" };

	public static final int EXPLAIN_PLAN = -3000;

	public static final int  WORST_SQL =-3950;
	
	
	/**
	 * Builds the keyword list from the parser's token images. Only images that are entirely a
	 * double-quoted run of word characters are kept, because matches() needs the whole string to
	 * fit. For example "\"SELECT\"" yields SELECT, while "<EOF>" and "\"(\"" are skipped.
	 */
	@Override
	protected String getSupportToken() {
		StringBuffer buf = new StringBuffer();
		Pattern p = Pattern.compile("\"(\\w+)\"");
		final String t[] = WolfSQLParserConstants.tokenImage;
		for (int i = 0; i < t.length; i++) {
			Matcher m = p.matcher(t[i]);
			if(m.matches()){
				buf.append(m.group(1)).append(",");
			}
		}
		// Drops the trailing comma left by the loop; with no matching token the result is the
		// empty string.
		if(buf.length()>0)
			buf.setLength(buf.length()-1);
		return buf.toString();
	}

	/**
	 * Resources for which isTable() is false go through the superclass path. Tables are read
	 * straight from the Oracle column views, with no progress request.
	 */
	@Override
	public void setTableColumns(String schemaName, IDBTable table)
			throws SQLException {
		if (!table.isTable()) {
			super.setTableColumns(schemaName, table);
			return;
		}
		setColumnsToDBTable(null, table, schemaName);
	}

	/**
	 * Rebuilds the whole root from USER_* views when only the connected user is captured, or
	 * refreshes only the selected table's columns when the target is only-table. Any other mode
	 * uses the superclass load. Returns null on cancellation or on any exception in the Oracle
	 * path, and otherwise returns the current root.
	 */
	@Override
	protected DBRoot getMetaData(GettingResourceRequest request) {
		// Fresh per-run cache filled by getTablePrimaryKeys; it is cleared and set to null at the
		// end, so getTablePrimaryKeys can only be called while this method runs.
		pkMap = new HashMap<String, ResultSetDataHolder>();
		// Kept so that the recently used resources of the previous root can be copied into the new
		// one.
		DBRoot oldRoot = this.getRoot();
		IDBSchema schema = null;
		fLogger.info(new StringBuilder("info=").append(this._info).toString());
		if (this._info.isOnlyConnectedUserInfo()) {
			try {
				DatabaseMetaData meta = this.getOrCreateExtraConnection()
						.getMetaData();
				// The capturing flag is reset in the finally block, so it is cleared even on early
				// returns and exceptions.
				this.capturing = true;
				if (request.canceld())
					return null;
					if (!request.targetType.isOnlyTable()) {
					// The root and its single schema are both named after the connecting user. The
					// schema name is upper-cased and the schema becomes both the default and the
					// current schema.
					DBRoot rt = new DBRoot(meta.getUserName());
					this.setRoot(rt);
					rt.setProperties(this.getDBMetaProperties(meta));

					fLogger.info("new DBRoot");
					// / create default schema
					schema = new DBSchema(rt);
					schema.setName(meta.getUserName().toUpperCase());
					rt.putResource(schema.getName(), schema);
					rt.setDefaultSchema(schema);
					rt.setCurrentSchema(schema);
				

					// / create default elements.
					fLogger.info("start TABLE");
					notifyExecute(this.getOrCreateExtraConnection(),
							SQLExecutionStatus.GET_META_TABLE);
					ResultSetDataHolder rdh = null;
					request.beginTask("SELECT USER OBJECTS", 1);
					// SO ranks types so that synonyms ('0') sort before tables ('1') through
					// sequences ('6'), followed by names. For synonyms, COMMENTS holds owner.table
					// of the target instead of a table comment, and indexes are excluded entirely.
					rdh = this.executePrepareQuery(this
							.getOrCreateExtraConnection(),
							" SELECT                                                                              DECODE(O.OBJECT_TYPE,'TABLE','1','VIEW','2','FUNCTION','3','PROCEDURE','4',  'TRIGGER','5','SEQUENCE','6','SYNONYM','0',O.OBJECT_TYPE)  AS SO,    O.OBJECT_NAME  ,                                                                  O.OBJECT_TYPE  ,                                                                  O.STATUS  ,                                                                       DECODE(O.OBJECT_TYPE,'SYNONYM',S.TABLE_OWNER||'.' || S.TABLE_NAME, C.COMMENTS) COMMENTS                                                                      FROM                                                                                USER_OBJECTS  O                                                                   LEFT JOIN SYS.USER_TAB_COMMENTS C ON (O.OBJECT_NAME = C.TABLE_NAME AND O.OBJECT_TYPE = C.TABLE_TYPE)    LEFT JOIN USER_SYNONYMS S ON (S.SYNONYM_NAME = O.OBJECT_NAME AND O.OBJECT_TYPE='SYNONYM')   WHERE                                                                               O.OBJECT_TYPE <> 'INDEX'                                                        ORDER BY                                                                            1, 2                                                                         ",
							EMPTY);
					request.beginTask("SELECT USER OBJECTS DETAIL", rdh
							.getRowCount());
					boolean notifyProc = true;
					for (int j = 0; j < rdh.getRowCount(); j++) {
						String name = rdh.getStringData(j, "OBJECT_NAME");
						String type = rdh.getStringData(j, "OBJECT_TYPE");
						rdh.getStringData(j, "STATUS");
						String comments = rdh.getStringData(j, "COMMENTS");
						// ignored System table name.
						if (name.indexOf("\\") >= 0 || name.indexOf("/") >= 0) {
							continue;
						}

						// ignored System table name.
						if (name.indexOf("BIN$") >= 0) {
							continue;
						}
						// Objects rejected by the name filter are neither added nor counted as
						// progress.
						if (this._info.isCapturingTarget(null, null, name)) {
							// Tables are always added; views and synonyms only when their capture
							// flags are on. Triggers, sequences and other types fall through
							// unadded here, and triggers and sequences are loaded later by
							// getTrigger and getSequence.
							if ("TABLE".equals(type)) {
								DBTable table = new DBTable(schema);
								table.setName(name);
								table.setTableType(type);
								table.setComment(comments);
								schema.putTable(table);
							} else if ("VIEW".equals(type)
									&& this._info.isCaptureWithViewInfo()) {
								DBTable table = new DBTable(schema);
								table.setName(name);
								table.setTableType(type);
								table.setComment(comments);
								schema.putTable(table);
							} else if ("SYNONYM".equals(type)
									&& this._info.isCaptureWithSynonymInfo()) {
								DBTable table = new DBTable(schema);
								table.setName(name);
								table.setTableType(type);
								table.setComment(comments);
								schema.putTable(table);
								// Synonym columns are loaded at once, because the bulk column
								// query below reads only USER_TAB_COLUMNS.
								this.setTableColumns(schema.getName(), table);
							} else if (this._info.isCaptureWithProcedureInfo()
									&& ("PROCEDURE".equals(type) || "FUNCTION".equals(type))) {
								// The flag makes the "SELECT FUNCTIONS" subtask appear once, at
								// the first procedure or function.
								if (notifyProc) {
									notifyProc = false;
									request.subTask("SELECT FUNCTIONS");
								}
								DBTable dbProcudure = new DBTable(schema);
								dbProcudure.setName(name);
								dbProcudure.setProcedureType(ProcedureType
										.parse(type));
								// Both PROCEDURE and unknown kinds become TableType.PROCEDURE, and
								// everything else becomes FUNCTION. Parameters are attached as the
								// resource's columns.
								if (dbProcudure.getProcedureType()
										.isProcedureOrUnknown()) {
									dbProcudure.setTableType(TableType.PROCEDURE);
								} else {
									dbProcudure.setTableType(TableType.FUNCTION);
								}
								// / columns,parameters
								dbProcudure
										.setResources(this.getProcedureColumns(
												schema.getName(), dbProcudure));
								schema.putProcedure(dbProcudure);
							}
							// Progress advances once for every object that passes the filter,
							// including types that were not added.
							request.subTask(new StringBuilder(String.valueOf(name)).append("/")
									.append(type).append("/").append(comments)
									.toString());
							request.worked(1);
							if (request.canceld())
								return null;
						}
					}
					// The maximum column-name byte length of this connection is stored on every
					// column created below.
					int maxLen = SQLUtil
							.getMaxColumnNameBytes(getOrCreateExtraConnection());
					// / get columns.
					fLogger.info("start COLUMN");
					// One query returns every column of every user table, ordered by table and
					// then COLUMN_ID. PK is 'PK' when the column belongs to a primary-key
					// constraint. Rows whose table was not added above, such as views with view
					// capture off, are skipped without advancing progress.
					if (request.getConnectionProperties().isCaptureWithColumnInfo()) {
						request.beginTask("SELECT ALL TAB COLS", 1);
						rdh = this.executePrepareQuery(this
								.getOrCreateExtraConnection(),
								" SELECT UC.TABLE_NAME,UC.COLUMN_NAME,UC.DATA_TYPE,UC.DATA_LENGTH,                 UC.DATA_PRECISION,UC.DATA_SCALE,UC.NULLABLE,COM.COMMENTS,DECODE(PK.COLUMN_NAME,NULL,NULL,'PK') PK FROM USER_TAB_COLUMNS UC                                                            LEFT JOIN user_COL_COMMENTS COM ON (UC.TABLE_NAME=COM.TABLE_NAME AND UC.COLUMN_NAME = COM.COLUMN_NAME) LEFT JOIN (                                                                      \tSELECT                                                                          \t  C.TABLE_NAME, C.COLUMN_NAME, T.VALIDATED                                      \tFROM                                                                            \t  USER_CONS_COLUMNS  C                                                          \t  INNER JOIN USER_CONSTRAINTS T ON (C.CONSTRAINT_NAME = T.CONSTRAINT_NAME AND T.CONSTRAINT_TYPE='P') ) PK ON (UC.TABLE_NAME=PK.TABLE_NAME AND UC.COLUMN_NAME = PK.COLUMN_NAME)        ORDER BY UC.TABLE_NAME,UC.COLUMN_ID                                             ",
								EMPTY);
						request.beginTask("SELECT ALL TAB COLS DETAIL", rdh
								.getRowCount());
						for (int j = 0; j < rdh.getRowCount(); j++) {
							String name = rdh.getStringData(j, "TABLE_NAME");
							String cname = rdh.getStringData(j, "COLUMN_NAME");
							String type = rdh.getStringData(j, "DATA_TYPE");
							String nullable = rdh
									.getStringData(j, "NULLABLE");
							String pk = rdh.getStringData(j, "PK");
							String comments = rdh.getStringData(j, "COMMENTS");
							int length = rdh.getIntDataDefaultZero(j,
									"DATA_LENGTH");
							int precision = rdh.getIntDataDefaultZero(j,
									"DATA_PRECISION");
							int scale = rdh.getIntDataDefaultZero(j,
									"DATA_SCALE");
							IDBTable table = schema.getTableResource(name);
							if (table != null) {
								DBColumn column = new DBColumn(table);
								column.setName(cname);
								column.setComment(comments);
								// Any non-empty PK value marks the column as a key column.
								column.setPKey(pk.length() > 0);
								column.setDataType(SQLDataType.parse(type));
								// Size is the precision when it is set, and the byte length
								// otherwise. For example NUMBER(10,2) gives size 10 with 2 decimal
								// digits, while VARCHAR2(50) has no precision (read as 0) and
								// gives size 50.
								if (precision == 0)
									column.setSize(length);
								else
									column.setSize(precision);
								column.setDecimalDigits(scale);
								// The NULLABLE value 'N' means the column is declared NOT NULL.
								column.setNotNull("N".equalsIgnoreCase(nullable));
								column.setDataTypeString(type);
								column.setMaxColumnNameLength(maxLen);
								fLogger.fatal(String.format(
										" %s %s[%s](%d.%d) PK[%b] ", cname,
										type, column.getDataType(), column
												.getSize(), column
												.getDecimalDigits(), pk));

								// / construct and add [column] instance object.
								table.putResource(column.getUName(), column);

								request.subTask(new StringBuilder(String.valueOf(name))
										.append("/").append(type).append("/")
										.append(comments).toString());
								request.worked(1);
								if (request.canceld())
									return null;
							}
						}
					}
					if (request.canceld())
						return null;
					// Foreign keys depend on the request flag and DDL text on the connection
					// property. getTrigger checks its own trigger flag.
					if (request.fCaptionForignKey) {
						createCrossReferenceDef(request);
					}
					this.getTrigger(request);
					// / ddl取得を許可しているか？
					if (request.getConnectionProperties()
							.isCaptureWithDDL()) {
						this.setTableText(request);
					}
					if (request.canceld())
						return null;
					if (this._info.isCaptureWithSequenceInfo()) {
						getSequence(request);
					}
					// Copying the previous root's history keeps recently used resources across a
					// refresh.
					if (oldRoot != null) {
						rt.getRecentryUsedResource().addAll(
								oldRoot.getRecentryUsedResource());
					}
				} else {
					// Only-table mode: the selected resource must be an IDBTable. Passing a null
					// schema makes setColumnsToDBTable use the table's parent name.
					fLogger.info("start COLUMN");
					request.beginTask("SELECT ALL TAB COLS", 1);
					this.setColumnsToDBTable(request,
							(IDBTable) request.selectionResource, null);
				}

			} catch (Exception e) {
				// Any failure in the Oracle path is logged and turned into a null result; the
				// finally block still clears capturing.
				this.fLogger.error(e);
				return null;
			} finally {
				this.capturing = false;
			}
		} else {
			super.getMetaData(request);
		}

		// Validation runs after either path, the superclass one included. A SQLException here is
		// only printed, and the root is still returned.
		try {
			if (this._info.isValidateDBResource()) {
				this.setValidation(request);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		pkMap.clear();
		pkMap = null;
		return this.getRoot();
	}

	/**
	 * Replaces a table's columns with a fresh dictionary read. When no schema name is known, it
	 * queries USER_TAB_COLUMNS by table name; otherwise it queries ALL_TAB_COLUMNS by owner and
	 * table name, both compared case-insensitively through UPPER. request may be null, and then no
	 * progress is reported. Always returns true, and query errors propagate.
	 */
	private boolean setColumnsToDBTable(GettingResourceRequest request,
			IDBTable table, String schemaName) throws SQLException {
		int maxLen = SQLUtil.getMaxColumnNameBytes(this
				.getOrCreateExtraConnection());
		boolean retCode = true;
		// Columns are removed first, so a table whose query returns no rows ends up with no
		// columns instead of stale ones.
		table.removeAllColumns();

		// An empty argument falls back to the parent schema's name; if that is empty too, the
		// USER_* query is used.
		if (StringUtil.isEmpty(schemaName)) {
			schemaName = table.getParent().getName();
		}
		ResultSetDataHolder rdh = null;
		if (StringUtil.isEmpty(schemaName)) {
			rdh = this.executePrepareQuery(this.getOrCreateExtraConnection(),
					" SELECT UC.TABLE_NAME,UC.COLUMN_NAME,UC.DATA_TYPE,UC.DATA_LENGTH,                 UC.DATA_PRECISION,UC.DATA_SCALE,UC.NULLABLE,COM.COMMENTS,DECODE(PK.COLUMN_NAME,NULL,NULL,'PK') PK FROM USER_TAB_COLUMNS UC                                                            LEFT JOIN user_COL_COMMENTS COM ON (UC.TABLE_NAME=COM.TABLE_NAME AND UC.COLUMN_NAME = COM.COLUMN_NAME) LEFT JOIN (                                                                      \tSELECT                                                                          \t  C.TABLE_NAME, C.COLUMN_NAME, T.VALIDATED                                      \tFROM                                                                            \t  USER_CONS_COLUMNS  C                                                          \t  INNER JOIN USER_CONSTRAINTS T ON (C.CONSTRAINT_NAME = T.CONSTRAINT_NAME AND T.CONSTRAINT_TYPE='P') ) PK ON (UC.TABLE_NAME=PK.TABLE_NAME AND UC.COLUMN_NAME = PK.COLUMN_NAME)        WHERE UPPER(UC.TABLE_NAME) = UPPER(?)                                              ORDER BY UC.COLUMN_ID                                             ",
					new String[] { table.getName() });
		} else {
			rdh = this.executePrepareQuery(this.getOrCreateExtraConnection(),
					" SELECT UC.OWNER,UC.TABLE_NAME,UC.COLUMN_NAME,UC.DATA_TYPE,UC.DATA_LENGTH,                 UC.DATA_PRECISION,UC.DATA_SCALE,UC.NULLABLE,COM.COMMENTS,DECODE(PK.COLUMN_NAME,NULL,NULL,'PK') PK  FROM ALL_TAB_COLUMNS UC                                                             LEFT JOIN all_COL_COMMENTS COM ON (UC.OWNER = COM.OWNER AND UC.TABLE_NAME=COM.TABLE_NAME AND UC.COLUMN_NAME = COM.COLUMN_NAME)  LEFT JOIN (                                                                       \tSELECT                                                                           \t  C.TABLE_NAME, C.COLUMN_NAME, T.VALIDATED, C.OWNER                                 \tFROM                                                                             \t  ALL_CONS_COLUMNS  C                                                           \t  INNER JOIN ALL_CONSTRAINTS T ON (C.OWNER = T.OWNER AND C.CONSTRAINT_NAME = T.CONSTRAINT_NAME AND T.CONSTRAINT_TYPE ='P')  ) PK ON (UC.OWNER=PK.OWNER AND UC.TABLE_NAME=PK.TABLE_NAME AND UC.COLUMN_NAME = PK.COLUMN_NAME)        WHERE UPPER(UC.OWNER) = UPPER(?) AND UPPER(UC.TABLE_NAME) = UPPER(?)                                              ORDER BY UC.COLUMN_ID                                             ",
					new String[] { schemaName,
							table.getName() });
		}
		if (request != null) {
			request.beginTask("SELECT ALL TAB COLS DETAIL", rdh.getRowCount());
		}
		for (int j = 0; j < rdh.getRowCount(); j++) {
			String name = rdh.getStringData(j, "TABLE_NAME");
			String cname = rdh.getStringData(j, "COLUMN_NAME");
			String type = rdh.getStringData(j, "DATA_TYPE");
			String nullable = rdh.getStringData(j, "NULLABLE");
			String pk = rdh.getStringData(j, "PK");
			String comments = rdh.getStringData(j, "COMMENTS");
			int length = rdh.getIntDataDefaultZero(j, "DATA_LENGTH");
			int precision = rdh.getIntDataDefaultZero(j, "DATA_PRECISION");
			int scale = rdh.getIntDataDefaultZero(j, "DATA_SCALE");
			fLogger.info(new StringBuilder(" name/cname/pk [").append(name)
					.append("/").append(cname).append("/").append(pk)
					.toString());
			DBColumn column = new DBColumn(table);
			column.setName(cname);
			column.setComment(comments);
			column.setPKey(pk.length() > 0);
			column.setDataType(SQLDataType.parse(type));
			// Same size rule as in getMetaData: the precision if non-zero, else DATA_LENGTH.
			if (precision == 0)
				column.setSize(length);
			else
				column.setSize(precision);
			column.setDecimalDigits(scale);
			column.setNotNull("N".equalsIgnoreCase(nullable));
			column.setDataTypeString(type);
			column.setMaxColumnNameLength(maxLen);
			// / construct and add [column] instance object.
			table.putResource(column.getUName(), column);
			if (request != null) {
				request.subTask(new StringBuilder(String.valueOf(name)).append("/")
						.append(type).append("/").append(comments).toString());
				request.worked(1);
			}
		}
		return retCode;
	}

	/**
	 * Connects through the superclass, then labels both the main connection and the extra
	 * connection through dbms_application_info. The extra connection gets a "Sys"/"System" label
	 * so the two sessions can be told apart. Any failure in the labelling or in the DBMS_OUTPUT
	 * setup is only logged at trace level and does not change the returned value.
	 */
	@Override
	public boolean connect(ConnectionProperties p) throws SQLException {
		boolean ret = false;
		ret = super.connect(p);
		try {
			String sqlst = null;
			if (StringUtil.isEmpty(this.clientInfo)) {
				sqlst = String.format(OracleSQL.CLIENTINFOBEGIN, "Wolf Connetion");
			} else {
				sqlst = String.format(OracleSQL.CLIENTINFOBEGIN, this.clientInfo+ " Connetion");
			}
			Statement stmt = this._con.createStatement();
			stmt.execute(sqlst);
			stmt = this.getOrCreateExtraConnection().createStatement();
			if (StringUtil.isEmpty(this.clientInfo)) {
				sqlst = String.format(OracleSQL.CLIENTINFOBEGIN, "Wolf System Connetion");
			} else {
				sqlst = String.format(OracleSQL.CLIENTINFOBEGIN, this.clientInfo+ " Sys Connetion");
			}
			stmt.execute(sqlst);

			// DBMSOutput is attached to _con only, so only output from statements run there is
			// collected by getDBMSLines.
			if (p.isWritableDBMS_PutLine()) {
				dbms = new DBMSOutput(this._con);
			}

		} catch (Exception e) {
			this.fLogger.trace(e);
		}
		return ret;
	}

	@Override
	public boolean close() throws SQLException {
		// Dropping the DBMSOutput first means that, after closing, getDBMSLines returns no
		// buffered lines.
		this.dbms = null;
		return super.close();
	}

	/**
	 * Fills resource text with dbms_metadata.get_ddl(type, name, schema). In selected-resource
	 * mode only an IDBTable selection is read, and false is returned when no row comes back. A
	 * non-table selection returns true without a query. Otherwise every schema is walked in turn:
	 * tables, procedures, functions, views and triggers, each as its own progress task. Missing
	 * DDL there leaves the text unchanged and the result stays true.
	 */
	@Override
	protected boolean setTableText(GettingResourceRequest request)
			throws SQLException {
		boolean retCode = true;
		ResultSetDataHolder rdh = null;
		if (request.targetType.isOnlySelectedResouce()) {
			request.beginTask(String.format("SCHEMA[%s] GET_DDL ",
					request.selectionResource.getName()), 3);
			if (request.selectionResource instanceof IDBTable) {
				IDBTable tbl = (IDBTable) request.selectionResource;
				System.out.println(new StringBuilder("table??? =")
						.append(tbl.getTableType().name()).toString());

				// / TABLE??? or PROCEDURE???.
				if (StringUtil.isEmpty(tbl.getCatalog())
						|| !tbl.getTableType().isFunctionOrProcedure()) {
					rdh = this
							.executePrepareQuery(
									this.getOrCreateExtraConnection(),
									"SELECT dbms_metadata.get_ddl(?,?,?) TEXT from dual",
									new String[] {
											tbl.getTableType().name(),
											tbl.getUName(),
											tbl.getParent().getUName() });
					if (rdh.getRowCount() > 0) {
						tbl.setText(rdh.getStringData(0, "TEXT"));
					} else {
						retCode = false;
					}
				} else {
					rdh = this
							.executePrepareQuery(
									this.getOrCreateExtraConnection(),
									"SELECT dbms_metadata.get_ddl(?,?,?) TEXT from dual",
									new String[] { "PACKAGE",
											tbl.getUCatalog(),
											tbl.getParent().getUName() });
					if (rdh.getRowCount() > 0) {
						StringBuilder buf = new StringBuilder();
						buf.append(rdh.getStringData(0, "TEXT"));
						tbl.setText(buf.toString());
					} else {
						retCode = false;
					}

				}
			}
			return retCode;
		}
		IDBSchema[] schemas = this.getRoot().getSchemas();
		for (int i = 0; i < schemas.length; i++) {
			IDBTable[] prs = schemas[i].getTableOrSystemTables();
			request.beginTask(String.format("SCHEMA[%s] GET_DDL TABLES ",
					schemas[i].getName()), prs.length);
			for (int j = 0; j < prs.length; j++) {
				request.subTask(String.format("TABLE[%s]", prs[j].getName()));
				rdh = this
						.executePrepareQuery(this.getOrCreateExtraConnection(),
								"SELECT dbms_metadata.get_ddl(?,?,?) TEXT from dual",
								new String[] { "TABLE", prs[j].getUName(),
										schemas[i].getUName() });
				if (rdh.getRowCount() > 0) {
					prs[j].setText(rdh.getStringData(0, "TEXT"));
				}
				request.worked(1);
			}
			prs = schemas[i].getProcedures();
			request.beginTask(String.format("SCHEMA[%s] GET_DDL PROCEDURES ",
					schemas[i].getName()), prs.length);
			for (int j = 0; j < prs.length; j++) {
				request.subTask(String.format("PROCEDURE[%s]", prs[j].getName()));
				rdh = this
						.executePrepareQuery(this.getOrCreateExtraConnection(),
								"SELECT dbms_metadata.get_ddl(?,?,?) TEXT from dual",
								new String[] { "PROCEDURE", prs[j].getUName(),
										schemas[i].getUName() });
				if (rdh.getRowCount() > 0) {
					prs[j].setText(rdh.getStringData(0, "TEXT"));
				}
				request.worked(1);
			}
			prs = schemas[i].getFunctions();
			request.beginTask(String.format("SCHEMA[%s] GET_DDL FUNCTIONS ",
					schemas[i].getName()), prs.length);
			for (int j = 0; j < prs.length; j++) {
				request.subTask(String.format("FUNCTION[%s]", prs[j].getName()));
				rdh = this
						.executePrepareQuery(this.getOrCreateExtraConnection(),
								"SELECT dbms_metadata.get_ddl(?,?,?) TEXT from dual",
								new String[] { "FUNCTION", prs[j].getUName(),
										schemas[i].getUName() });
				if (rdh.getRowCount() > 0) {
					prs[j].setText(rdh.getStringData(0, "TEXT"));
				}
				request.worked(1);
			}
			// Views are picked out of getTableOrViews with isView(); tables in the same list still
			// advance progress without a query.
			IDBTable[] tbl = schemas[i].getTableOrViews();
			request.beginTask(String.format("SCHEMA[%s] GET_DDL VIEWS ",
					schemas[i].getName()), tbl.length);
			for (int j = 0; j < tbl.length; j++) {
				if (tbl[j].isView()) {
					request.subTask(String.format("VIEW[%s]", tbl[j].getName()));
					rdh = this
							.executePrepareQuery(this
									.getOrCreateExtraConnection(),
									"SELECT dbms_metadata.get_ddl(?,?,?) TEXT from dual",
									new String[] { "VIEW", tbl[j].getUName(),
											schemas[i].getUName() });
					if (rdh.getRowCount() > 0) {
						tbl[j].setText(rdh.getStringData(0, "TEXT"));
					}
				}
				request.worked(1);
			}
			// / trigger
			IDBTrigger[] trg = schemas[i].getTriggers();
			request.beginTask(String.format("SCHEMA[%s] GET_DDL TRIGGERS ",
					schemas[i].getName()), trg.length);
			for (int j = 0; j < trg.length; j++) {
				request.subTask(String.format("TRIGGER[%s]", trg[j].getName()));
				rdh = this
						.executePrepareQuery(this.getOrCreateExtraConnection(),
								"SELECT dbms_metadata.get_ddl(?,?,?) TEXT from dual",
								new String[] { "TRIGGER", trg[j].getUName(),
										schemas[i].getUName() });
				if (rdh.getRowCount() > 0) {
					trg[j].setText(rdh.getStringData(0, "TEXT"));
				}
				request.worked(1);
			}
		}

		return retCode;
	}

	/**
	 * Copies non-null comments from ALL_TAB_COMMENTS onto the schema's tables and views. The OWNER
	 * match is exact, so the schema name must be stored in the dictionary's case. Rows for names
	 * not in the schema are ignored, and both JDBC objects are closed in finally.
	 */
	private void setTableComments(IDBSchema schema) throws SQLException {
		PreparedStatement pre = null;
		ResultSet rsC = null;
		try {
			pre = this.getOrCreateExtraConnection().prepareStatement(
					"SELECT OWNER,TABLE_NAME,TABLE_TYPE,COMMENTS FROM SYS.ALL_TAB_COMMENTS WHERE COMMENTS IS NOT NULL AND OWNER = ?",
					ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY);
			pre.setString(1, schema.getName());
			rsC = pre.executeQuery();
			int i = 0;
			IDBResource res;

			String name;
			while (rsC.next()) {
				name = rsC.getString("TABLE_NAME");
				// / loop [TABLE_NAME/COMMENT]
				res = schema.getTableResource(name);
				if (res != null) {
					res.setComment(rsC.getString("COMMENTS"));
				}
				i++;
			}
		} finally {
			if (rsC != null)
				rsC.close();
			if (pre != null)
				pre.close();
		}
	}

	/**
	 * Loads triggers from ALL_TRIGGERS, one query per schema, but only when trigger capture is
	 * enabled. Schemas with empty names are skipped. In only-schema mode, only the selected schema
	 * is read. Cancellation is checked after each schema, so a started schema is always finished.
	 */
	@Override
	protected void getTrigger(GettingResourceRequest request)
			throws SQLException {
		ResultSetDataHolder rdh = null;
		boolean withTrigger = request.getConnectionProperties()
				.isCaptureWithTriggerInfo();
		if (!withTrigger) {
			return;
		}
		IDBSchema[] schemas = this.getRoot().getSchemas();
		for (int i = 0; i < schemas.length; i++) {
			if (!(schemas[i].getName().length() == 0)) {
				if (!request.targetType.isOnlySchema()
						|| schemas[i].equals(request.selectionResource)) {
					rdh = this.executePrepareQuery(this
							.getOrCreateExtraConnection(),
							"select OWNER,TRIGGER_NAME,TRIGGER_TYPE,TRIGGERING_EVENT,TABLE_OWNER,TABLE_NAME,STATUS from ALL_TRIGGERS  where owner = ?",
							new String[] { schemas[i].getName() });
					DBTrigger trigger = null;
					for (int j = 0; j < rdh.getRowCount(); j++) {
						trigger = new DBTrigger(schemas[i]);

						trigger.setName(rdh.getStringData(j, "TRIGGER_NAME"));
						// The whole result row is passed to setResourceProperties, so every
						// selected column is available to the trigger, not just its name.
						this.setResourceProperties(trigger, j, rdh);
						schemas[i].putTrigger(trigger);
					}
					// / to check the operation is canceld?
					if (request.canceld()) {
						return;
					}
				}
			}
		}

	}

	/**
	 * Loads sequences with the same schema filtering and cancellation points as getTrigger. The
	 * aliases rename the dictionary columns to NAME, MIN, MAX, INCREMENT, CYCLE, CACHE and START;
	 * START holds LAST_NUMBER, which is also selected under its own name.
	 */
	@Override
	protected void getSequence(GettingResourceRequest request)
			throws SQLException {
		ResultSetDataHolder rdh = null;
		IDBSchema[] schemas = this.getRoot().getSchemas();
		for (int i = 0; i < schemas.length; i++) {
			if (!(schemas[i].getName().length() == 0)) {
				if (!request.targetType.isOnlySchema()
						|| schemas[i].equals(request.selectionResource)) {
					rdh = this.executePrepareQuery(this
							.getOrCreateExtraConnection(),
							"SELECT SEQUENCE_NAME \"NAME\", MIN_VALUE \"MIN\", MAX_VALUE \"MAX\", INCREMENT_BY \"INCREMENT\", CYCLE_FLAG \"CYCLE\", ORDER_FLAG, CACHE_SIZE \"CACHE\", LAST_NUMBER \"START\", LAST_NUMBER  FROM ALL_SEQUENCES where SEQUENCE_OWNER = ?",
							new String[] { schemas[i].getName() });
					DBSequence sequence = null;
					for (int j = 0; j < rdh.getRowCount(); j++) {
						sequence = new DBSequence(schemas[i]);
						sequence.setName(rdh.getStringData(j, "NAME"));
						this.setResourceProperties(sequence, j, rdh);
						schemas[i].putSequence(sequence);
					}
					// / to check the operation is canceld?
					if (request.canceld()) {
						return;
					}
				}
			}
		}

	}

	/**
	 * Builds the dictionary tree from DICTIONARY and DICT_COLUMNS for USER_, ALL_, DBA_ and V$
	 * views. Rows come ordered by view name and then column name, so each view's columns are
	 * contiguous. A new DBTable is started whenever TN changes from the previous row, and names
	 * and comments are upper-cased.
	 */
	@Override
	protected void createDictionary() throws SQLException {
		ResultSetDataHolder rdh = null;
		rdh = this.executePrepareQuery(
				"SELECT  MAIN.TABLE_NAME TN,MAIN.COMMENTS TC,  SLAVE .COLUMN_NAME CN,SLAVE .COMMENTS CC FROM  DICTIONARY MAIN,DICT_COLUMNS SLAVE  WHERE  MAIN.TABLE_NAME = SLAVE.TABLE_NAME AND  (MAIN.TABLE_NAME LIKE 'USER_%' OR MAIN.TABLE_NAME LIKE 'ALL_%'  OR  MAIN.TABLE_NAME LIKE 'DBA_%' OR MAIN.TABLE_NAME LIKE 'V$_%') ORDER BY TN,CN",
				null);
		// / create dbtableinstance.
		DBTable table = null;
		DBRoot root = this.getRoot();
		for (int i = 0; i < rdh.getRowCount(); i++) {
			String tn = rdh.getStringData(i, "TN").toUpperCase();
			if (table == null || !table.getName().equals(tn)) {
				table = new DBTable(root.getDBDictionaryRoot());
				table.setName(tn);
				table.setComment(rdh.getStringData(i, "TC").toUpperCase());
				root.getDBDictionaryRoot().putDictionary(table);
			}
			IDBColumn column = new DBColumn(table);
			column.setName(rdh.getStringData(i, "CN").toUpperCase());
			column.setComment(rdh.getStringData(i, "CC").toUpperCase());
			table.putResource(column.getName(), column);
		}
	}

	/**
	 * Returns the primary-key columns of one table. The first call for a schema fetches every
	 * primary-key column of that schema into pkMap, and later calls for the same schema reuse it.
	 * The table name is compared case-insensitively, and a table without a primary key gives an
	 * empty list.
	 */
	protected List<String> getTablePrimaryKeys(String schema, String table)
			throws SQLException {

		ResultSetDataHolder rdh = pkMap.get(schema);
		if (rdh == null) {
			rdh = this
					.executePrepareQuery(
							"SELECT   S.TABLE_NAME,S.COLUMN_NAME FROM ALL_CONSTRAINTS M  INNER JOIN ALL_CONS_COLUMNS S ON (M.CONSTRAINT_NAME = S.CONSTRAINT_NAME) WHERE M.OWNER = ? AND M.CONSTRAINT_TYPE='P' ",
							new String[] { schema });
			pkMap.put(schema, rdh);
		}
		ArrayList<String> items = new ArrayList<String>();

		for (int i = 0; i < rdh.getRowCount(); i++) {
			if (rdh.getStringData(i, "TABLE_NAME").equalsIgnoreCase(table)) {
				items.add(rdh.getStringData(i, "COLUMN_NAME"));
			}
		}
		return items;
	}

	/**
	 * Sets each known resource's valid flag from USER_OBJECTS.STATUS. A first count query sizes
	 * the progress task and falls back to 1000 if the count fails. Procedures and functions are
	 * matched with getProcedure, tables and synonyms with getTableResource, and triggers with
	 * getTrigger, all in the current schema only. Other types, such as views or sequences, are
	 * left unmatched but still advance progress.
	 */
	protected void setValidation(GettingResourceRequest request)
			throws SQLException {
		fLogger.info("start");
		int row = 1000;
		
		try {
			row = count(getOrCreateExtraConnection(),
					"SELECT OBJECT_NAME, OBJECT_TYPE,STATUS FROM USER_OBJECTS WHERE OBJECT_NAME NOT LIKE 'BIN$%' ",
					new String[0]);
		} catch (SQLException e) {
			fLogger.warn("COUNT ERROR",e);
		}
		DBRoot root = this.getRoot();
		request.beginTask("VALIDATION CHECK (ORACLE NATIVE) ", row);
		ResultSetDataHolder rdh = this
				.executePrepareQuery(this.getOrCreateExtraConnection(),
						"SELECT OBJECT_NAME, OBJECT_TYPE,STATUS FROM USER_OBJECTS WHERE OBJECT_NAME NOT LIKE 'BIN$%' ",
						new String[0]);
		for (int i = 0; i < rdh.getRowCount(); i++) {
			String name = rdh.getStringData(i, "OBJECT_NAME");
			String type = rdh.getStringData(i, "OBJECT_TYPE");
			String status = rdh.getStringData(i, "STATUS");
			IDBResource irs = null;
			if ("PROCEDURE".equals(type)) {
				irs = root.getCurrentSchema().getProcedure(name);
			} else if ("SYNONYM".equals(type)) {
				irs = root.getCurrentSchema().getTableResource(name);
			} else if ("FUNCTION".equals(type)) {
				irs = root.getCurrentSchema().getProcedure(name);
			} else if ("TABLE".equals(type)) {
				irs = root.getCurrentSchema().getTableResource(name);
			} else if ("TRIGGER".equals(type)) {
				irs = root.getCurrentSchema().getTrigger(name);
			}

			else
				;
			if (irs != null) {
				// A resource is valid only when STATUS is exactly "VALID".
				irs.setValid("VALID".equals(status));
			}
			request.subTask(new StringBuilder(String.valueOf(type)).append(":").append(name)
					.append("[").append(status).append("]").toString());
			request.worked(1);
		}
		fLogger.info("end");

	}

	/**
	 * Applies table comments, then column comments, then synonym targets and columns, schema by
	 * schema, with cancellation checks between the stages. Progress is sized at 3 units per root
	 * schema. In only-schema mode, only the selected schema is processed.
	 */
	@Override
	protected void setComments(GettingResourceRequest request)
			throws SQLException {

		DBRoot root = this.getRoot();

		// / set comment on TABLE,VIEW,COLUMN.
		request.beginTask("ALL_COL_COMMENTS ORACLE NATIVE ", 3 * root.getSchemas().length);
		// Column comments are also loaded for an only-table target, even when column capture is
		// off.
		boolean withColumn = request.getConnectionProperties().isCaptureWithColumnInfo() || request.targetType.isOnlyTable();

		IDBSchema[] schemas = null;
		
		if(request.targetType.isOnlySchema()){
			schemas = new IDBSchema[]{(IDBSchema)request.selectionResource};
		}else{
			schemas = root.getSchemas();
		}

		for (IDBSchema mschema : schemas) {
			setTableComments(mschema);
			request.worked(1);
			if (request.canceld())
				return;
			// / コラムコメント
			if (withColumn) {
				// / 準備されたコラムと外部情報とをマッチング..
				// / ループ開始
				String[] params = new String[] { mschema.getName() };
				ResultSetDataHolder rdh = this.executePrepareQuery(this
						.getOrCreateExtraConnection(),
						"SELECT OWNER,TABLE_NAME,COLUMN_NAME,COMMENTS FROM SYS.ALL_COL_COMMENTS WHERE COMMENTS IS NOT NULL AND OWNER = ? AND TABLE_NAME NOT LIKE '%BIN$%' ORDER BY 1,2,3",
						params);
				IDBColumn icolumn = null;
				for (int k = 0; k < rdh.getRowCount(); k++) {
					String str_table = rdh.getStringData(k, "TABLE_NAME");
					String str_column = rdh.getStringData(k, "COLUMN_NAME");
					String str_column_com = rdh.getStringData(k, "COMMENTS");
					// / FIND BY STR
					IDBTable t = mschema.getTableResource(str_table);
					if (t != null) {
						// Column names are upper-cased before lookup, so the match depends on
						// columns having been stored under upper-case keys.
						icolumn = (IDBColumn) t.getResource(str_column
								.toUpperCase());
						if (icolumn != null) {
							icolumn.setComment(str_column_com);
							request.subTask(new StringBuilder(String.valueOf(str_table)).append(
									".").append(str_column).append("[").append(
									str_column_com).append("]").toString());
						} else {
							// とれたけど未登録.
						}
					}
				}
				if (request.canceld()) {
					return;
				}
				request.worked(1);
				for (IDBTable synonym : mschema.getSynonyms()) {
					// / get table,owner
					ResultSetDataHolder rdh2 = this
							.executePrepareQuery(
									this.getOrCreateExtraConnection(),
									"SELECT SYNONYM_NAME, TABLE_OWNER,TABLE_NAME FROM ALL_SYNONYMS WHERE OWNER = ? AND SYNONYM_NAME = ? ",
									new String[] { mschema.getName(),
											synonym.getName() });
					// The synonym's comment becomes its target. For example, a synonym in APP
					// pointing to HR.EMP gets "HR.EMP", while one pointing to APP.EMP gets just
					// "EMP". Its columns are then reloaded through setTableColumns.
					if (rdh2.getRowCount() > 0) {
						String scm = rdh2.getStringData(0, "TABLE_OWNER");
						if (mschema.getName().equals(scm))
							synonym.setComment(rdh2.getStringData(0,
									"TABLE_NAME"));
						else
							synonym.setComment(new StringBuilder(String.valueOf(scm)).append(
									".").append(
									rdh2.getStringData(0, "TABLE_NAME"))
									.toString());
					}
					setTableColumns(mschema.getName(), synonym);
					if (request.canceld())
						return;
				}

			}
		}
		request.worked(1);

	}

	/**
	 * Handles the Oracle-specific operations and delegates all others to the superclass.
	 * PREPARED_EXECUTE, CREATE_TRIG_FNC_PROC and EXPLAIN_PLAN need a TransactionRequest, and
	 * CHECK_VALIDATION needs a GettingResourceRequest. After any operation that returns normally,
	 * getDBMSLines drains and logs the DBMS_OUTPUT buffer; its text is not used here.
	 */
	@Override
	public boolean doOperation(SQLOperationType operation, Request request)
			throws SQLException {
		TransactionRequest treq = null;
		if (request instanceof TransactionRequest)
			treq = (TransactionRequest) request;

		boolean retCode = true;
		switch (operation) {
		case CHECK_VALIDATION:
			this.setValidation((GettingResourceRequest) request);
			break;
		case PREPARED_EXECUTE:
			treq.setRDH(this.executeOraPrepare(treq.getSQLStatement(), treq
					.getBindObjects(),treq.getIDBTable()));
			break;
		case CREATE_TRIG_FNC_PROC:
			treq.setRDH(this.createTrigFncProc((TransactionRequest) request));
			break;
		case SELECT_SESSION:
			request.setRDH(this.getSessionInfo());
			break;
		case SELECT_LOCK:
			request.setRDH(this.getLockInfo());
			break;
		case EXPLAIN_PLAN:
			treq.setRDH(this.explainPlan(((TransactionRequest) request)
					.getSQLStatement()));
			break;
		case WORST_SQL:
			request.setRDH(this.getWORST());
			break;
		default:
			retCode = super.doOperation(operation, request);
			break;
		}
		getDBMSLines();
		return retCode;
	}

	/**
	 * Oracle BLOB/CLOB に対する特殊なアクションをまとめたメソッド。 まず、クエリ自体の処理を実行し、結果の処理を呼び出し元で分岐。
	 * クエリがINSERT/UPDATEである場合はネイティブな形でのBLOB/CLOB特殊処理をする。(UTL_RAW,DBMS_LOBは使わず)
	 * 途中でエラーが発生した場合はExceptionを投げる事がある。
	 */
	private ResultSetDataHolder2 executeOraPrepare(String sql_statement,
			Object[] args, IDBTable idbTable) throws SQLException {
		// Without a main connection, nothing is executed and null is returned.
		if (this._con == null)
			return null;
		if (idbTable != null) {
			// When a target table is given, every argument must be a BindInfo, because all of them
			// are cast here.
			BindInfo[] binds = new BindInfo[args.length];
			for (int i = 0; i < binds.length; i++) {
				binds[i] = (BindInfo) args[i];
			}

			// OracleBlobInfo decides whether LOB handling is needed. It supplies the statement
			// actually prepared (getChangedSql) and the binds whose files are streamed after
			// execution (getBlobedInfos).
			OracleBlobInfo info = new OracleBlobInfo(idbTable, sql_statement,
					binds);
			if(fLogger.isInfoEnabled()){
				fLogger.info(new StringBuilder("isMarkSpecialBlobExecution[").append(info.isMarkSpecialBlobExecution()).append("]").toString());
			}
			if (info.isMarkSpecialBlobExecution()) {
				CallableStatement statement = this._con
						.prepareCall(info.getChangedSql());
				ResultSetDataHolder2 rdh = this.createRdh2(
						new String[] { "UpdateCount" }, null);
				if(fLogger.isInfoEnabled()){
					fLogger.info(new StringBuilder("changedSQL=")
						.append(info.getChangedSql()).toString());
				}
				try {
					// / args
					int bi = 1;
					for (int i = 0; i < args.length; i++) {
						if (args[i] instanceof BindInfo) {
							BindInfo bind = (BindInfo) args[i];
							if (bind.isBlob()) {
								/**
								 * BLOB/CLOB型の場合
								 */
								if (StringUtil.isEmpty(bind.getStringValue())) {
									statement.setNull(bi++,
											java.sql.Types.BLOB);
								}
							}else if (bind.isBinary()) {
								/**
								 * BINARY/VARBINARY型の場合
								 */
								if (bind.getValue() == null
										|| bind.getStringValue().length() == 0){
									statement.setNull(bi++, java.sql.Types.BINARY);
								} else { 
									// The whole file is read into memory with a single read of its
									// full length and bound as bytes.
									java.io.File f = (java.io.File)bind.getValue();
									FileInputStream in = new FileInputStream(f);
									byte[] bytes = new byte[(int)f.length()];
									in.read(bytes,0,(int)f.length());
									in.close();
									statement.setBytes(bi++,bytes);
								}
							} else if (bind.isTimeStamp()) {
								if (bind.getValue() == null
										|| bind.getStringValue().length() == 0) {
									statement.setNull(bi++,
											java.sql.Types.TIMESTAMP);
								} else {
									statement.setTimestamp(bi++, SQLUtil
											.getTimeStamp(bind.getStringValue()));
								}
							} else if (bind.isDate()) {
								if (bind.getValue() == null
										|| bind.getStringValue().length() == 0) {
									statement.setNull(bi++,
											java.sql.Types.DATE);
								} else {
									statement.setDate(bi++, SQLUtil
											.getDate(bind.getStringValue()));
								}
							} else if (bind.isTime()) {
								if (bind.getValue() == null
										|| bind.getStringValue().length() == 0) {
									statement.setNull(bi++,
											java.sql.Types.TIME);
								} else {
									statement.setTime(bi++, SQLUtil
											.getTime(bind.getStringValue()));
								}
							} else {
								statement.setString(bi++, bind.getStringValue());
							}
						} else {
							statement.setString(bi++, ((String) args[i]));
						}
					}
					notifyExecute(this._con, SQLExecutionStatus.BEFORE_EXECUTE);
					long time = System.currentTimeMillis();

					// / register the LOB out parameters.
					BindInfo[] blobedInfos = info.getBlobedInfos();
					System.out.println(new StringBuilder("bi=[").append(bi)
							.append("]").toString());
					System.out.println(new StringBuilder(
							"registerOutParameter.length[").append(
							blobedInfos.length).append("]").toString());

					// The BLOB out parameters take the indexes after all bound inputs: bi, bi+1,
					// and so on, one per LOB bind. The rewritten statement must therefore place
					// its LOB placeholders after every input placeholder.
					for (int q = 0; q < blobedInfos.length; q++) {
						System.out
								.println(new StringBuilder(
										"registerOutParameter[").append(bi + q)
										.append("]").toString());

						statement.registerOutParameter(bi + q, java.sql.Types.BLOB);
					}
					int rs = statement.executeUpdate();
					// LOBs are filled only when the statement changed at least one row. The Oracle
					// classes are loaded through the connection's class loader and called by
					// reflection, so there is no compile-time dependency on the driver.
					if (rs > 0) {

						Class blobClazz = this._con.getClass()
								.getClassLoader().loadClass("oracle.sql.BLOB");
						Class callClazz = this._con
								.getClass()
								.getClassLoader()
								.loadClass(
										"oracle.jdbc.driver.OracleCallableStatement");
						if(fLogger.isInfoEnabled()){
							fLogger.info(new StringBuilder("load oracle.sql.BLOB success[")
								.append(blobClazz).append("]").toString());
							fLogger.info(new StringBuilder("load oracle.jdbc.driver.OracleCallableStatement success[")
								.append(callClazz).append("]").toString());
						}
						Method getBlobMethod = callClazz.getMethod("getBLOB",
								new Class[] { int.class });
						Method getBufferSizeMethod = blobClazz
								.getMethod("getBufferSize");
						Method method = blobClazz
								.getMethod("getBinaryOutputStream");

						// Buffer size comes from getBufferSize. If that call fails, the previous
						// value is kept, which starts at 100. Sizes below 5 are raised to 5: a
						// reported size of 3 becomes 5.
						int size = 100;
						byte[] buffer;
						for (int q = 0; q < blobedInfos.length; q++) {
							// / stream the file contents into the returned BLOB.
							Object o = getBlobMethod.invoke(statement, bi + q);

							try {
								size = ((Integer) getBufferSizeMethod
										.invoke(o)).intValue();
							} catch (Exception e) {

							}
							if (size < 5) {
								size = 5;
							}
							// Each file is copied in buffer-sized chunks into the BLOB's binary
							// output stream, and the stream is closed once the file is done.
							OutputStream outStream = (OutputStream) method
									.invoke(o);
							buffer = new byte[size];
							java.io.File f = (java.io.File)blobedInfos[q].getValue();
							FileInputStream inStream = new FileInputStream(f);
							int length = -1;
							while ((length = inStream.read(buffer)) != -1) {
								outStream.write(buffer, 0, length);
							}
							inStream.close();
							outStream.close();
						}
					} else {
						System.err.println("karaaaaaaaaaaaa.");
					}

					// The result has one UpdateCount row holding the executeUpdate count, together
					// with the elapsed milliseconds.
					time = System.currentTimeMillis() - time;
					// / notify message
					notifyExecute(this._con, SQLExecutionStatus.AFTER_EXECUTE,
							String.valueOf(rs), String.valueOf(time));

					// / set to SDH2
					rdh.addRow(new String[] { String.valueOf(rs) });
					rdh.setWrapTime(time);
					this.setTransactionTime(true);
				} catch (Throwable e) {
					this.fLogger.warn(e);
					if (e instanceof SQLException) {
						notifyExecute(this._con, SQLExecutionStatus.EXCEPTION,
								e.getMessage());
						throw (SQLException) e;
					}
					notifyExecute(this._con, SQLExecutionStatus.EXCEPTION,
							String.valueOf(e));
					throw new SQLException(String.valueOf(e), e);
				} finally {
					if (statement != null)
						statement.close();
				}
				return rdh;
			} else {
				// Statements that need no LOB handling, and calls without a target table, use the
				// generic prepared execution on _con.
				return super.executePrepare(this._con, sql_statement, args);
			}
		} else {
			return super.executePrepare(this._con, sql_statement, args);
		}
	}
	/**
	 * Created by connect when DBMS_OUTPUT capture is enabled, and cleared by close.
	 */
	private DBMSOutput dbms;
	/**
	 * Returns "" when DBMS_OUTPUT capture is off. Otherwise the text starts with a line separator,
	 * followed by the fetched lines joined by separators with the last one trimmed. With lines "a"
	 * and "b" the result is separator+"a"+separator+"b"; with none it is a single separator.
	 * Non-empty output is also logged.
	 */
	public synchronized String getDBMSLines() {
		if (!this._info.isWritableDBMS_PutLine())
			return "";
		StringBuffer buf = new StringBuffer(StringUtil.LINE_SEPARATOR);
		if (dbms != null) {
			String[] resultStrings = this.dbms.getLines();
			if(resultStrings.length > 0){
				for (int i = 0; i < resultStrings.length; i++) {
					buf.append(resultStrings[i]).append(StringUtil.LINE_SEPARATOR);
				}
				buf.setLength(buf.length()-StringUtil.LINE_SEPARATOR.length());
				fLogger.error(buf.toString());
			}
		}
		return buf.toString();
	}


	/**
	 * Executes a trigger/function/procedure definition and returns the rows of
	 * USER_ERRORS, or a single SUCCESS row when there are none.
	 */
	private ResultSetDataHolder2 createTrigFncProc(TransactionRequest request)
			throws SQLException {
		PreparedStatement statement = null;
		int rs = 0;
		if (this._con == null)
			return null;
		try {
			fLogger.trace(request.getSQLStatement());
			long time = System.currentTimeMillis();
			Statement st = null;
			boolean ret = false;
			try {
				st = this.getStatement(this._con,
						ResultSet.TYPE_FORWARD_ONLY,
						ResultSet.CONCUR_READ_ONLY);
				// Carriage returns, ideographic spaces (U+3000) and tabs collapse to one space
				// while line feeds stay, so the lines of a CRLF source keep their numbers in
				// USER_ERRORS.
				String sql_statement = request.getSQLStatement().replaceAll("[\r\u3000\t]+", " ");
				fLogger.info("=== REPLASED SQL_STATEMENT START");
				fLogger.info(sql_statement);
				fLogger.info("=== REPLASED SQL_STATEMENT END");
				notifyExecute(this._con, SQLExecutionStatus.BEFORE_EXECUTE);
				ret = st.execute(sql_statement);
			} finally {
				if (st != null)
					st.close();
			}

			time = System.currentTimeMillis() - time;
			notifyExecute(this._con, SQLExecutionStatus.AFTER_EXECUTE,
					Boolean.toString(ret), String.valueOf(time));

			// Errors are filtered to the created object's name when it can be parsed; otherwise
			// every USER_ERRORS row of the user is returned.
			String objectName = getCompiledObjectName(request.getSQLStatement());
			ResultSetDataHolder2 rdh = (objectName == null) ? this.executePrepareQuery(
					"SELECT * FROM USER_ERRORS", new String[0])
					: this.executePrepareQuery(
							"SELECT * FROM USER_ERRORS WHERE NAME = ?",
							new String[] { objectName });
			if(rdh.getRowCount()==0){
				rdh = new ResultSetDataHolder2(RESULT_MESSAGE,null,this
						.getDatabaseType());
				rdh.addRow(new String[]{"SUCCESS"});
			}
			
			rdh.setWrapTime(time);
			return rdh;

		} finally {
			if (statement != null)
				statement.close();
		}
	}

	/**
	 * Name of the object created by a CREATE statement, as stored in USER_ERRORS, or null when it
	 * cannot be found.
	 */
	private static String getCompiledObjectName(String sql) {
		// Case-insensitive and dot-all. After CREATE and an optional OR REPLACE, any words such as
		// EDITIONABLE are skipped lazily, then the object kind, an optional BODY and an optional
		// schema prefix. For example "create or replace trigger hr.trg_emp ..." gives TRG_EMP.
		// "CREATE FUNCTION \"MyFn\"" gives MyFn, because quoted names keep their case while plain
		// names are upper-cased the way Oracle stores them. A statement not starting with CREATE
		// gives null.
		Matcher m = Pattern.compile(
				"(?is)^\\s*CREATE\\s+(?:OR\\s+REPLACE\\s+)?(?:\\w+\\s+)*?(?:PROCEDURE|FUNCTION|TRIGGER|PACKAGE|TYPE)\\s+(?:BODY\\s+)?(?:(?:\"[^\"]+\"|[\\w$#]+)\\s*\\.\\s*)?(\"[^\"]+\"|[\\w$#]+)")
				.matcher(sql);
		if (!m.find())
			return null;
		String n = m.group(1);
		return n.startsWith("\"") ? n.substring(1, n.length() - 1) : n.toUpperCase();
	}

	/**
	 * Set once the session probe in canDoGetSessionInfo has run; from then on, canDoGetSession is
	 * returned without querying.
	 */
	private boolean sessionChecked;

	private boolean canDoGetSession;

	private File classes12File;

	private ClassManager class_manager;

	/**
	 * Per-schema cache of primary-key rows, keyed by schema name; it exists only while getMetaData
	 * runs.
	 */
	private HashMap<String, ResultSetDataHolder> pkMap;

	
	/**
	 * TRUNCATE needs a connected _info. Session and lock views depend on the one-time V$SESSION
	 * probe. WORST_SQL only needs _info to be set.
	 */
	@Override
	public boolean canDoOperation(SQLOperationType operation) {
		switch (operation) {
		case TRUNCATE:
			if (this._info == null || !this._info.isConnected())
				return false;
			return true;
		case SELECT_SESSION:
			if (this._info == null)
				return false;
			return canDoGetSessionInfo();
		case SELECT_LOCK:
			if (this._info == null)
				return false;
			return canDoGetSessionInfo();
		case WORST_SQL:
			if (this._info == null)
				return false;
			return true;
		default:
			return super.canDoOperation(operation);
		}
	}
	/**
	 * Probes once whether the session query can run: true only when it returns at least one row. A
	 * SQLException, for example from missing privileges on V$SESSION, leaves it false. Either
	 * answer is cached in the two fields for later calls.
	 */
	public boolean canDoGetSessionInfo(){
		if(this.sessionChecked){
			return this.canDoGetSession;
		}
			this.canDoGetSession  = false;
			try {
			ResultSetDataHolder rdh = this.executePrepareQuery(this.getOrCreateExtraConnection(),
					"SELECT A.SID,A.SERIAL#,A.USER#,A.USERNAME,'('||A.COMMAND||') '||B.NAME AS COMMAND_NAME,A.LOCKWAIT,A.STATUS,A.SCHEMANAME,A.OSUSER,A.PROCESS,A.MACHINE,A.TERMINAL,A.PROGRAM,A.TYPE,A.ACTION,TO_CHAR(A.LOGON_TIME,'MM/DD HH24:MI') LOGON_TIME,A.CLIENT_INFO  FROM V$SESSION A,AUDIT_ACTIONS B WHERE A.COMMAND = B.ACTION",
					new String[0]);
			if (rdh.getRowCount() > 0) {
				this.canDoGetSession  = true;
			}
		} catch (SQLException e) {
			this.fLogger.warn(e.getMessage());
		}
		this.sessionChecked = true;
		return this.canDoGetSession ;
	}

	@Override
	public ResultSetDataHolder2 getSessionInfo() throws SQLException {
		return this.executePrepareQuery(this
				.getOrCreateExtraConnection(),
				"SELECT A.SID,A.SERIAL#,A.USER#,A.USERNAME,'('||A.COMMAND||') '||B.NAME AS COMMAND_NAME,A.LOCKWAIT,A.STATUS,A.SCHEMANAME,A.OSUSER,A.PROCESS,A.MACHINE,A.TERMINAL,A.PROGRAM,A.TYPE,A.ACTION,TO_CHAR(A.LOGON_TIME,'MM/DD HH24:MI') LOGON_TIME,A.CLIENT_INFO  FROM V$SESSION A,AUDIT_ACTIONS B WHERE A.COMMAND = B.ACTION",
				new String[0]);
	}

	@Override
	public ResultSetDataHolder2 getLockInfo() throws SQLException {
		return this.executePrepareQuery(this.getOrCreateExtraConnection(),
				"SELECT      A.SID, C.USERNAME,      C.OSUSER,      DECODE(A.TYPE, 'TM', B1.NAME, '') as Object,      DECODE(A.TYPE, 'TM', B2.NAME, '') as Owner,      DECODE(A.TYPE, 'TX', 'ROW', 'TM', 'Table', A.TYPE) as LockType,      A.LMODE,  A.REQUEST ,      A.CTIME as \"ElapsedTime(sec)\"  FROM      V$LOCK A      LEFT JOIN SYS.OBJ$ B1 ON (A.ID1 = B1.OBJ#)      LEFT JOIN SYS.USER$ B2 ON (B1.OWNER# = B2.USER#)      INNER JOIN V$SESSION C ON (A.SID = C.SID AND C.TYPE = 'USER') ",
				new String[0]);
	}

	/**
	 * Lists statements from JDBC thin sessions whose parsing schema does not start with SYS,
	 * excluding queries on v$sql itself. They are ordered by average milliseconds per execution:
	 * elapsed_time in microseconds / executions / 1000, so 5,000,000 over 4 runs shows 1250.000.
	 */
	public ResultSetDataHolder2 getWORST() throws SQLException {
		return this.executePrepareQuery(this.getOrCreateExtraConnection(),
				" SELECT                   SQL_FULLTEXT TEXT      ,TO_CHAR(elapsed_time/executions/1000,'9990.000') \"a_time(msec)\"     ,cpu_time             ,elapsed_time         ,ROWS_PROCESSED       ,OPTIMIZER_MODE       ,OPTIMIZER_COST       ,address              ,hash_value           ,parse_calls          ,executions           ,MODULE             FROM                    V$SQL               WHERE                   executions>0          AND sql_text not like '%v$sql%'                      AND (MODULE = 'JDBC Thin Client')     AND PARSING_SCHEMA_NAME NOT LIKE 'SYS%'    ORDER BY                                   \"a_time(msec)\" desc                   ",
				new String[0]);
	}

	/**
	 * Explains a statement under a statement ID made from "OracleSQL" and the current millis, then
	 * reads the plan tree from PLAN_TABLE. Each level is indented by two spaces per depth (level 3
	 * gets four). Finally it deletes that ID's rows, and all three steps run on the extra
	 * connection.
	 */
	@Override
	public ResultSetDataHolder2 explainPlan(String sql_statement)
			throws SQLException {
		Statement statement = null;
		ResultSetDataHolder2 sdh = null;
		try {
			String id = new StringBuilder("OracleSQL").append(
					System.currentTimeMillis()).toString();
			statement = this.getOrCreateExtraConnection().createStatement();
			
			this.execute(this.getOrCreateExtraConnection(), new StringBuilder("EXPLAIN PLAN SET STATEMENT_ID='").append(id).append("' INTO PLAN_TABLE FOR ").append(sql_statement).toString(),null);
			sdh = this.executePrepareQuery(this
					.getOrCreateExtraConnection(),
					"SELECT LPAD(' ',2*(LEVEL-1))||OPERATION OPERATION,OPTIONS,OBJECT_NAME,POSITION,COST,BYTES,OPTIMIZER,CARDINALITY FROM PLAN_TABLE START WITH ID=0 AND STATEMENT_ID=? CONNECT BY PRIOR ID=PARENT_ID AND STATEMENT_ID=?",
					new String[]{ id,id  });
			this.execute(this.getOrCreateExtraConnection(),"DELETE FROM PLAN_TABLE WHERE STATEMENT_ID=?", new String[]{id});
			return sdh;
		} finally {
			if (statement != null)
				statement.close();
		}
	}

	/**
	 * Lists V$SQLAREA entries first loaded within the last minute minutes, leaving out this query
	 * itself by matching its own text prefix. FIRST_LOAD_TIME is text in 'YYYY-MM-DD/HH24:MI:SS'
	 * form, so sysdate is formatted the same way and the two are compared as strings. An empty
	 * types array adds no filter; types {2,3} add " AND COMMAND_TYPE IN (2,3)".
	 */
	public ResultSetDataHolder getVSQL(int minute, int[] types) throws SQLException {
		StringBuffer buf = new StringBuffer("SELECT SQL_TEXT, SORTS, EXECUTIONS, USERS_EXECUTING, LOADS, FIRST_LOAD_TIME, PARSE_CALLS, ROWS_PROCESSED, OPTIMIZER_MODE, PARSING_USER_ID, PARSING_SCHEMA_ID, HASH_VALUE FROM V$SQLAREA WHERE SQL_TEXT NOT LIKE 'SELECT SQL_TEXT, SORTS, EXECUTIONS, USERS_EXECUTING, LOADS, FIRST_LOAD_TIME, PARSE_CALLS, ROWS_PROCESSED, OPTIMIZER_MODE, PARSING_USER_ID, PARSING_SCHEMA_ID, HASH_VALUE FROM V$SQLAREA%' AND FIRST_LOAD_TIME > TO_CHAR(sysdate -  ");
		// minutes converted to days
		buf.append(minute/1440.0).append(",'YYYY-MM-DD/HH24:MI:SS') ");
		if (types.length > 0) {
			buf.append(" AND COMMAND_TYPE IN (");
			for (int i = 0; i < types.length; i++) {
				buf.append(types[i]).append(",");
			}
			buf.setLength(buf.length() - 1);
			buf.append(")");
		}
		buf.append("ORDER BY FIRST_LOAD_TIME DESC");
		return this.executePrepareQuery(this.getOrCreateExtraConnection(),buf.toString(), (Object[]) null);
	}

	/**
	 * JDBC thin URL template in host:port:SID form, for the user to edit.
	 */
	public static String getSuggestURL() {
		return "jdbc:oracle:thin:@127.0.0.1:1521:SID";
	}


	/**
	 * ROWNUM < 30 keeps at most 29 rows.
	 */
	public static String getLimitString() {
		return "WHERE ROWNUM < 30";
	}

	/**
	 * Holds one row of owner, name, type and comment; toString shows only the name and the
	 * comment.
	 */
	class TableComment {
		String _owner, _name, _type, _comment;

		public TableComment(String _owner, String _name, String _type,
				String _comment) {
			this._owner = _owner;
			this._name = _name;
			this._type = _type;
			this._comment = _comment;
		}

		@Override
		public String toString() {
			return new StringBuilder("N/C [").append(this._name).append("/")
					.append(this._comment).append("]").toString();
		}
	}

	@Override
	public boolean migration(ITransactionSQL osql, DBCrossRefference cross,
			boolean drop, boolean cascade) throws SQLException {
		fLogger.info(new StringBuilder("migration DBCrossRefference ").append(
				cross).toString());

		return true;
	}

	/**
	 * Copies a sequence definition into this database. When the sequence already exists and drop
	 * is false, it is kept and the method commits without creating anything. When it exists and
	 * drop is true, it is dropped and recreated. When it is missing, it is created. With noSchema,
	 * existence is checked in USER_SEQUENCES and the statements are left unqualified. Returns true
	 * after the commit.
	 */
	@Override
	public boolean migration(ITransactionSQL osql, IDBSequence sequence,
			boolean drop, boolean cascade, boolean noSchema)
			throws SQLException {
		fLogger.info(new StringBuilder("migration DBSequence ").append(sequence)
				.toString());
		ResultSetDataHolder rdh = null;
		String sn = sequence.getParent().getName();
		if (noSchema) {
			sn = "";
			rdh = this
					.executePrepareQuery(
							this._con,
							"SELECT COUNT(*) AS \"CNT\" FROM USER_SEQUENCES WHERE sequence_name = ?",
							new String[] { sequence.getName() });
		} else {
			rdh = this
					.executePrepareQuery(
							this._con,
							"SELECT COUNT(*) AS \"CNT\" FROM ALL_SEQUENCES WHERE sequence_owner = ? AND sequence_name = ?",
							new String[] { sn, sequence.getName() });
		}

		boolean existsSequence = rdh.getIntDataDefaultZero(0, "CNT") > 0;
		if (existsSequence) {
			if (drop) {
				if (noSchema) {
					String st = String.format("DROP SEQUENCE %s", sequence
							.getName());
					this.executePrepare(st, EMPTY);
				} else {
					String st = String.format("DROP SEQUENCE %s.%s", sn,
							sequence.getName());
					this.executePrepare(st, EMPTY);
				}
			}
		}
		if ((existsSequence && !drop)
				|| (this.createSequenceBody(sn, sequence))) {
			this.commit();
			return true;
		}

		return false;
	}

	/**
	 * The created sequence gets the source sequence's settings. Returns true unless the statement
	 * throws.
	 */
	private boolean createSequenceBody(String schemaName, IDBSequence sequence)
			throws SQLException {
		// Emits one statement with INCREMENT BY, MINVALUE, MAXVALUE, START WITH and CACHE on
		// separate lines. The name is qualified only when schemaName is non-empty, e.g. "CREATE
		// SEQUENCE APP.SEQ1 ...".
		StringBuilder buf = new StringBuilder();
		buf.append("CREATE SEQUENCE ");
		if (schemaName.length() > 0)
			buf.append(schemaName).append(".");
		buf.append(sequence.getName()).append(" ").append(StringUtil.LINE_SEPARATOR);
		buf.append("  INCREMENT BY ").append(sequence.getIncrement()).append(StringUtil.LINE_SEPARATOR);
		buf.append("  MINVALUE ").append(sequence.getMin()).append(StringUtil.LINE_SEPARATOR);
		buf.append("  MAXVALUE ").append(sequence.getMax()).append(StringUtil.LINE_SEPARATOR);
		buf.append("  START WITH ").append(sequence.getStart()).append(StringUtil.LINE_SEPARATOR);
		buf.append("  CACHE ").append(sequence.getCashe()).append(StringUtil.LINE_SEPARATOR);

		executePrepare(buf.toString(), EMPTY);
		return true;
	}
	
	/**
	 * In Oracle a schema is a user, so a schema is created as a user, with the password given in the
	 * properties (the Create SCHEMA dialog), else with a random one (a mirrored schema).
	 */
	@Override
	protected boolean createSchema(String schemaName, Properties properties)
			throws SQLException {
		String password = properties == null ? null : properties.getProperty(CreateDBResourceHelper.TypedEnum.Password.name());
		// The generated password is "P" plus the first 24 hex digits of a random UUID with hyphens
		// removed: 25 characters that start with a letter, as an unquoted Oracle password must.
		if (StringUtil.isEmpty(password)) password = "P" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
		String st = String.format("CREATE USER %s identified by %s DEFAULT TABLESPACE USERS QUOTA UNLIMITED ON USERS", schemaName, password);
		executePrepare(st, EMPTY);
		return true;
	}

	/**
	 * Drops the table, schema-qualified when a schema name is given. CASCADE CONSTRAINTS also
	 * removes foreign keys in other tables that reference it.
	 */
	@Override
	protected boolean dropTable(String schemaName, IDBTable table,	boolean cascade,boolean quoteTableName) throws SQLException {
		StringBuilder st = new StringBuilder();
		if(StringUtil.isEmpty(schemaName)){
			st.append(String.format("DROP TABLE %s", table.getName()));
		}else{
			st.append(String.format("DROP TABLE %s.%s", schemaName,table.getName()));
		}
		if (cascade) {
			st.append(" CASCADE CONSTRAINTS");
		}
		executePrepare(st.toString(), EMPTY);
		return true;
	}
	
	/**
	 * A schema is a user here. Without cascade, Oracle refuses to drop a user that still owns
	 * objects, while CASCADE drops them too.
	 */
	@Override
	protected boolean dropSchema(String schemaName, boolean cascade) throws SQLException {
		String st = String.format("DROP USER %s", schemaName);
		if(cascade)
			st += " CASCADE";
		executePrepare(st.toString(), EMPTY);
		return true;
	}
	
	/**
	 * Shows the view-name rewrite: the first "schema.name (" is replaced by the bare name. The
	 * sample prints CREATE OR REPLACE FORCE VIEW EMP_DETAILS_VIEW ("EMPLOYEE_ID", "JOB.
	 */
	public static void main(String[] args) {
		String moto = "CREATE OR REPLACE FORCE VIEW \"HR\".\"EMP_DETAILS_VIEW\" (\"EMPLOYEE_ID\", \"JOB";
		String vt=moto.replaceFirst("([\"a-zA-Z_]+[.])?\"?([a-zA-Z_]+)\"? *[(]", "$2 (");
		System.out.println(vt);
	}
	
	/**
	 * Emits COMMENT ON statements for the table and each commented column, skipping empty
	 * comments. Single quotes are doubled, so O'Brien becomes 'O''Brien'. Anything for which
	 * isTable() is false is commented as a VIEW, and the method returns true unless a statement
	 * throws.
	 */
	private boolean createTableComment(String schemaName, IDBTable table) throws SQLException {
		StringBuilder buf = new StringBuilder();
		if (table.getComment().length() > 0) {
			buf = new StringBuilder();
			buf.append("COMMENT ON ");
			if (table.isTable())
				buf.append("TABLE ");
			else
				buf.append("VIEW ");

			if (schemaName.length() > 0)
				buf.append(schemaName).append(".");
			buf.append(table.getName());
			buf.append(" IS '").append(table.getComment().replace("'", "''")).append("'");
			executePrepare(buf.toString(), EMPTY);
		}
		IDBColumn[] columns = table.getColumns();
		for (int j = 0; j < columns.length; j++) {
			if (columns[j].getComment().length() > 0) {
				// column/
				buf = new StringBuilder();
				buf.append("COMMENT ON COLUMN ");
				if (schemaName.length() > 0)
					buf.append(schemaName).append(".");
				buf.append(table.getName()).append(".");
				buf.append(columns[j].getName()).append(" IS '");
				buf.append(columns[j].getComment().replace("'", "''")).append("'");
				executePrepare(buf.toString(), EMPTY);
			}
		}
		return true;
	}


	/**
	 * Both names are upper-cased before the ALL_TABLES lookup, so "emp" finds EMP, but a table
	 * stored under a mixed-case quoted name never matches. Views are not counted.
	 */
	@Override
	public boolean existsTable(String schemaName,String tableName)
			throws SQLException {
		// get table count.
		String sql = null;
		sql = "SELECT COUNT(*) AS \"CNT\" FROM ALL_TABLES WHERE OWNER=? AND TABLE_NAME=?";
		ResultSetDataHolder rdh = null;
		rdh = this.executePrepareQuery(sql, new String[] {
				schemaName.toUpperCase(), tableName.toUpperCase() });
		if (rdh.getIntDataDefaultZero(0, "CNT") > 0) {
			return true;
		}
		return false;
	}


	/**
	 * Exact, case-sensitive match against the constant list of schema names to skip.
	 */
	@Override
	protected boolean isSkipSchemaAtGetAllMetaData(String schemaName) {
		for(String name:SKIP_SCHEMA_NAMES_AT_GET_ALL_META_DATA)
			if(name.equals(schemaName))
				return true;
		return false;
	}
}
