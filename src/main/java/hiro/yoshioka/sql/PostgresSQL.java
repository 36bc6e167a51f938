/*
 * PostgreSQL flavour of the transactional SQL layer. It opens connections with a statement timeout
 * on the extra connection, and it wraps each operation in a savepoint so a failed statement can be
 * undone without losing the whole transaction. It reads the system catalogs (pg_class,
 * pg_description, pg_attribute, pg_proc, pg_trigger, pg_sequences) and information_schema to fill
 * schema resources with comments, columns, DDL text, triggers and sequences. Most catalog reads
 * run on getOrCreateExtraConnection(). DDL and migration statements go through executePrepare. It
 * also builds CREATE DATABASE, ROLE and SCHEMA statements from Properties entries, and produces
 * per-type diff result sets.
 */
package hiro.yoshioka.sql;

import hiro.yoshioka.ast.sql.oracle.WolfSQLParserConstants;
import hiro.yoshioka.ast.sql.util.ParserUtil;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sdh2.ReflectionPreparedStatement;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBColumn;
import hiro.yoshioka.sql.resource.DBCrossRefference;
import hiro.yoshioka.sql.resource.DBResourceType;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.DBSequence;
import hiro.yoshioka.sql.resource.DBTrigger;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBSequence;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.util.CreateDBResourceHelper;
import hiro.yoshioka.util.SQLDataType;
import hiro.yoshioka.util.SQLUtil;
import hiro.yoshioka.util.StringUtil;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostgresSQL extends AbsTransactionSQL implements IPostgresDBConst, IDoExplainPlan {

	/**
	 * Fallback schema that existsTable uses when the caller passes an empty or null schema name.
	 */
	static final String DEFAULT_SCHEMA_NAME = "public";
	 

	/**
	 * Template URL offered to the user; host and database name are placeholders to be edited.
	 */
	public static String getSuggestURL() {
		return "jdbc:postgresql://localhost/database";
	}

	protected PostgresSQL(Driver ds) {
		super(ds);
	}

	@Override
	public boolean connect(ConnectionProperties properties) throws SQLException {
		// The superclass opens the main connection. Afterwards the extra connection, which most
		// metadata queries here use, gets a 3500 ms statement_timeout, so a slow catalog query
		// fails instead of blocking. The main connection keeps the server's default timeout.
		boolean ret = super.connect(properties);
		if (getOrCreateExtraConnection() != null) {
			execute(getOrCreateExtraConnection(), "SET statement_timeout TO 3500",
					StringUtil.EMPTY_STRING_ARRAY);
		}
		return ret;
	}

	@Override
	public boolean close() throws SQLException {
		// Always returns true; failures surface only as a thrown SQLException.
		boolean status = true;
		try {
			if (_con != null && !_con.isClosed()) {
				// In manual-commit mode pending work is rolled back before closing, so nothing
				// uncommitted is left to the driver's close behaviour.
				if (_info.isAutoCommit() == false) _con.rollback();
				_con.close();
				fLogger.info("Closed connection");
			}
			closeExtraConnection();
		} finally {
			_con = null;
			_info.setConnected(false);
			fLogger.debug("_info.setConnected(false)");
			for (int i = 0; i < fConnectionListenerList.size(); i++) {
				fConnectionListenerList.get(i).disconnected();
			}
		}
		return status;
	}

	@Override
	public ResultSetDataHolder2 explainPlan(String sql_statement) throws SQLException {
		// Prefixes the statement with EXPLAIN and runs it on the extra connection. For example,
		// "SELECT 1" becomes "EXPLAIN SELECT 1", and the returned holder contains the plan lines
		// the server produces.
		Statement statement = null;
		ResultSetDataHolder2 sdh = null;
		try {
			statement = getOrCreateExtraConnection().createStatement();
			sdh = executePrepareQuery(getOrCreateExtraConnection(), new StringBuilder("EXPLAIN ").append(sql_statement).toString(),
			        StringUtil.EMPTY_STRING_ARRAY);
			return sdh;
		} finally {
			if (statement != null) statement.close();
		}
	}

	@Override
	protected String getSupportToken() {
		// Builds a comma-separated keyword list from the parser's token images. Only images that
		// are a double-quoted word match, so an image such as "\"SELECT\"" contributes SELECT
		// while one like "<EOF>" is skipped. The trailing comma is cut off. The result is an empty
		// string when nothing matches.
		StringBuffer buf = new StringBuffer();
		Pattern p = Pattern.compile("\"(\\w+)\"");
		String[] tokens = WolfSQLParserConstants.tokenImage;
		for (int i = 0; i < tokens.length; i++) {
			Matcher m = p.matcher(tokens[i]);
			if (m.matches()) {
				buf.append(m.group(1)).append(",");
			}
		}
		if (buf.length() > 0) buf.setLength(buf.length() - 1);
		return buf.toString();
	}

	/**
	 * Savepoint taken at the start of doOperation or execute, and rolled back to by
	 * releaseSavePoint when the operation throws. It is null in auto-commit mode or when creation
	 * failed.
	 */
	Savepoint fSavePoint;

	private Savepoint createSavePoint(Connection con) {
		// Savepoints exist only inside a transaction, so none is taken in auto-commit mode or
		// without a connection. If the server refuses, for example because the transaction is
		// already aborted, the failure is logged and null is returned, and a later error then
		// skips the partial rollback.
		if (con != null && !autoCommitMode) try {
			return con.setSavepoint("mySavePoint");
		} catch (Exception e) {
			fLogger.info("you must execute rollback ,after every sqlstatement executed.", e);
			return null;
		}
		return null;
	}

	private void releaseSavePoint() throws SQLException {
		// Rolls back to the savepoint; it does not release it. In PostgreSQL a failed statement
		// leaves the transaction aborted until a rollback, and rolling back to the savepoint
		// undoes only the failed work, so the transaction stays usable for later statements.
		if (fSavePoint != null) _con.rollback(fSavePoint);
	}

	@SuppressWarnings("resource")
	@Override
    public boolean doOperation(SQLOperationType operation, Request request) throws SQLException {
		boolean retCode = true;
		// CLOSE, ROLLBACK and CANSEL end or undo the transaction themselves, so no savepoint is
		// taken for them. Every other operation overwrites fSavePoint before it runs.
		if (operation != SQLOperationType.CLOSE && operation != SQLOperationType.ROLLBACK && operation != SQLOperationType.CANSEL) fSavePoint = createSavePoint(_con);

		try {
			switch (operation) {
			case SELECT_SESSION:
				request.setRDH(getSessionInfo());
				break;
			// The cast requires EXPLAIN_PLAN requests to be TransactionRequest instances; any
			// other request type throws ClassCastException, which is not caught here.
			case EXPLAIN_PLAN:
				request.setRDH(explainPlan(((TransactionRequest) request).getSQLStatement()));
				break;
			// Every operation other than SELECT_SESSION and EXPLAIN_PLAN is delegated to the
			// superclass, inside the same savepoint protection.
			default:
				retCode = super.doOperation(operation, request);
				break;
			}
		} catch (SQLException e) {
			// Logs message, localized message and SQL state. It then rolls back to the savepoint
			// and rethrows, so the caller still sees the failure while the transaction stays
			// usable.
			fLogger.warn(new StringBuilder("MES:").append(e.getMessage()).toString());
			fLogger.warn(new StringBuilder("MES:").append(e.getLocalizedMessage()).toString());
			fLogger.warn(new StringBuilder("MES:").append(e.getSQLState()).toString());
			releaseSavePoint();
			throw e;
		}
		return retCode;
	}

	@Override
	public boolean execute(ReflectionPreparedStatement ref) throws SQLException {
		// Applies the same savepoint-and-rollback wrapping as doOperation to the reflection-based
		// prepared-statement path.
		fSavePoint = createSavePoint(_con);
		try {
			return super.execute(ref);
		} catch (SQLException e) {
			fLogger.warn(new StringBuilder("MES:").append(e.getMessage()).toString());
			fLogger.warn(new StringBuilder("MES:").append(e.getLocalizedMessage()).toString());
			fLogger.warn(new StringBuilder("MES:").append(e.getSQLState()).toString());
			releaseSavePoint();
			throw e;
		}
	}

	@Override
	public boolean canDoOperation(SQLOperationType operation) {
		switch (operation) {
		case CREATE_LOGIN_ROLE:
			// Creating a login role needs only a non-null main connection; it does not check
			// connected().
			if (_con != null) {
				return true;
			} else {
				return false;
			}
		case SELECT_SESSION:
			return connected();
		// Lock listing is reported as unsupported, consistent with getLockInfo returning null.
		case SELECT_LOCK:
			return false;
		default:
			return super.canDoOperation(operation);
		}
	}

	@Override
	protected void setComments(GettingResourceRequest request) throws SQLException {
		ResultSetDataHolder rdh = null;
		DBRoot root = getRoot();
		// Progress total assumes three units per schema: one after table comments, one after the
		// column query, and one after the column loop. When column capture is off, only one unit
		// per schema is reported.
		request.beginTask("Grab comment (POSTGRE NATIVE)", 3 * root.getSchemas().length);
		IDBSchema[] schemas = null;
		String[] params = null;
		// Column comments are loaded when column capture is enabled in the connection properties,
		// or when the request targets tables only.
		boolean withColumn = request.getConnectionProperties().isCaptureWithColumnInfo() || request.targetType.isOnlyTable();
		// A schema-only request limits work to the selected schema, which must then be an
		// IDBSchema.
		if (request.targetType.isOnlySchema()) {
			schemas = new IDBSchema[] { ((IDBSchema) request.selectionResource) };
		} else {
			schemas = root.getSchemas();
		}
		for (IDBSchema mschema : schemas) {
			setTableComments(mschema);
			request.worked(1);
			// Cancellation is checked once per schema, after its table comments and before the
			// heavier column query.
			if (request.canceld()) return;
			if (withColumn) {
				params = new String[] { mschema.getName() };
				try {
					// pg_description rows with objsubid equal to the column number hold column
					// comments. attnum > 0 excludes system columns. Joining pg_stat_user_tables
					// restricts results to user tables, so views get no column comments here. Only
					// commented columns are returned, because the description join is inner.
					rdh = executePrepareQuery(getOrCreateExtraConnection(),
					        "SELECT \tsut.schemaname AS OWNER, sut.relname AS TABLE_NAME,     att.attname AS COLUMN_NAME,     com.description AS COMMENTS  "
					                + "FROM pg_attribute att  "
					                + "INNER JOIN pg_stat_user_tables sut ON (att.attrelid = sut.relid)  "
					                + "INNER JOIN pg_description com ON ( att.attrelid = com.objoid AND att.attnum = com.objsubid)  "
					                + "WHERE att.attnum > 0 AND sut.schemaname=?   ORDER BY att.attnum", params);

					String str_column;
					String str_table;
					String str_column_com;
					IDBTable t;
					IDBColumn icolumn = null;
					request.worked(1);
					for (int row = 0; row < rdh.getRowCount(); row++) {
						str_table = rdh.getStringData(row, "TABLE_NAME");
						str_column = rdh.getStringData(row, "COLUMN_NAME");
						str_column_com = rdh.getStringData(row, "COMMENTS");
						t = mschema.getTableResource(str_table);
						if (t != null) {
							// Columns are looked up by the upper-cased name; a table or column not
							// found in the loaded resources is skipped without error.
							icolumn = (IDBColumn) t.getResource(str_column.toUpperCase());
							if (icolumn != null) {
								icolumn.setComment(str_column_com);
								request.subTask(new StringBuilder(String.valueOf(str_table)).append(".").append(str_column).append("[")
								        .append(str_column_com).append("]").toString());
							}
						}
					}
				} catch (SQLException e) {
					fLogger.warn(e.getMessage());
				}
				request.worked(1);
			}
		}
	}

	private void setTableComments(IDBSchema schema) throws SQLException {
		ResultSet rsC = null;
		PreparedStatement pre = null;
		try {
			int i = 0;
			// relkind 'r' and 'v' select tables and views. The left join with objsubid = 0 takes
			// the object's own comment, so a table without one gets a null comment.
			pre = getOrCreateExtraConnection()
			        .prepareStatement(
			                "select \t  ns.nspname AS OWNER \t  ,a.relname AS TABLE_NAME \t  ,des.description AS COMMENTS "
			                        + "\tfrom \t  pg_catalog.pg_class a  "
			                        + "\t  inner join pg_catalog.pg_namespace ns on (a.relnamespace = ns.oid) "
			                        + "\t  left  join pg_catalog.pg_description des on (a.oid=des.objoid and des.objsubid=0) "
			                        + "\twhere \t    a.relkind IN ('r', 'v') "
			                        + "\tand ns.nspname =? "
			                        + "\torder by ns.oid ,a.oid ",
			                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			pre.setString(1, schema.getName());
			rsC = pre.executeQuery();
			while (rsC.next()) {
				String name = rsC.getString("TABLE_NAME");
				// Rows for tables not present in the loaded schema resources are ignored.
				IDBResource res = schema.getTableResource(name);
				if (res != null) res.setComment(rsC.getString("COMMENTS"));
				i++;
			}
		} finally {
			// Closes the result set and then the statement, whether or not the query succeeded.
			if (rsC != null) rsC.close();
			if (pre != null) pre.close();
		}
	}

	@Override
	public ResultSetDataHolder2 getSessionInfo() throws SQLException {
		ResultSetDataHolder2 rdh = null;
		// pg_stat_activity returns one row per server process, with its current query and state.
		rdh = executePrepareQuery(getOrCreateExtraConnection(), "select * from pg_stat_activity ", new String[0]);
		return rdh;
	}

	@Override
	public ResultSetDataHolder2 getLockInfo() throws SQLException {
		return null;
	}

	@Override
	protected void createDBTableDef(GettingResourceRequest request) throws SQLException {
		try {
			fLogger.info("start");
			ConnectionProperties cp = request.getConnectionProperties();
			List<String> typesList = new ArrayList<String>();
			IDBSchema mschema;
			String sn;
			if (request.targetType.isOnlySchema() || cp.isCaptureWithTableInfo()) typesList.add("TABLE");
			if (cp.isCaptureWithViewInfo()) typesList.add("VIEW");
			if (cp.isCaptureWithSynonymInfo()) typesList.add("SYNONYM");
			String[] types = typesList.toArray(new String[typesList.size()]);
			// For a schema-only request, only the selected schema is processed, and the method
			// returns.
			if (request.targetType.isOnlySchema()) {
				mschema = (IDBSchema) request.selectionResource;
				sn = mschema.getName();
				createTableDefSub(request, mschema, sn, types);
				return;
			}
			for (IDBSchema schema : getRoot().getSchemas()) {
				mschema = schema;
				sn = mschema.getName();
				// Schemas the superclass marks as skipped are not scanned. Cancellation is checked
				// after each scanned schema.
				if (isSkipSchemaAtGetAllMetaData(sn)) continue;
				this.createTableDefSub(request, mschema, sn, types);
				if (request.canceld()) return;
			}
		} catch (SQLException e) {
			// SQLExceptions are logged at trace level and swallowed, so the caller cannot tell a
			// partial load from a full one.
			fLogger.trace("", e);
		}
	}

	@Override
	protected boolean setTableText(GettingResourceRequest request) throws SQLException {
		IDBTable prs[];
		IDBTable tbl[];
		IDBTable table;
		boolean ret = true;
		if (!request.targetType.isOnlySelectedResouce()) {
			IDBSchema[] schemas = getRoot().getSchemas();
			for (int i = 0; i < schemas.length; i++) {
				try {
					prs = schemas[i].getProcedures();
					for (int j = 0; j < prs.length; j++) {
						setProcText(prs[j]);
					}
					prs = schemas[i].getFunctions();
					for (int j = 0; j < prs.length; j++) {
						setProcText(prs[j]);
					}
					tbl = schemas[i].getTableOrViews();
					for (int j = 0; j < tbl.length; j++) {
						if (tbl[j].isTable()) {
							setDDLOfTable(schemas[i].getName(), tbl[j]);
						} else if (tbl[j].isView()) {
							setViewText(tbl[j]);
						}
					}
				} catch (SQLException e) {
					fLogger.trace(e.getMessage());
					ret = false;
				}
				// Cancellation is polled only on every third schema (indexes 0, 3, 6 …), so up to
				// two more schemas may be processed after a cancel.
				if (i % 3 == 0 && request.canceld()) return false;
			}
			return ret;
		} else if (request.selectionResource instanceof IDBTable) {
			table = (IDBTable) request.selectionResource;
			if (table.isTable()) {
				setDDLOfTable(table.getParent().getName(), table);
			} else if (table.isView()) {
				setViewText(table);
			} else if (table.isFunction() || table.isProcudeure()) {
				setProcText(table);
			}
		}
		return ret;
	}

	@Override
	public void setTableColumns(String schema, IDBTable table) throws SQLException {
		DBColumn col;
		List<String> pkey;
		// Procedures and functions take their parameter list as columns, and no catalog query is
		// run for them here.
		if (table.isProcudeure() || table.isFunction()) {
			table.setResources(getProcedureColumns(schema, table));
			return;
		}
		if (table.isSynonym()) {
			// For a synonym, the comment holds the target as "schema.table". For example,
			// "public.orders" loads the primary keys of orders in public, while "a.b.c" or an
			// empty comment gives no keys.
			if (!StringUtil.isEmpty(table.getComment())) {
				String[] spl = table.getComment().split("[.]");
				pkey = null;
				if (spl.length == 2) pkey = getTablePrimaryKeys("", spl[0], spl[1]);
			} else pkey = null;
		} else if (table.isTable()) {
			pkey = getTablePrimaryKeys("", schema, table.getName());
		} else pkey = null;
		ResultSet rs = null;
		Statement st = null;
		StringBuilder sql = new StringBuilder();
		try {
			// View columns come from information_schema.columns restricted to pg_views. Both names
			// are compared upper-cased. Size is set to 0 because no precision is read for views.
			if (table.isView()) {
				st = getOrCreateExtraConnection().prepareStatement(
				        " SELECT "
				                + "                                                                             table_schema,    table_name, "
				                + "                                                    column_name,     is_nullable, "
				                + "                                                   data_type,       ordinal_position "
				                + "                                            FROM "
				                + "                                                                              information_schema.columns  sc "
				                + "                                                  INNER JOIN pg_views pv ON ( pv.schemaname = sc.table_schema and pv.viewname= sc.table_name ) WHERE "
				                + "                                                                             UPPER(table_schema) = ?"
				                + "                                                                         AND UPPER(table_name) = ?"
				                + "                                                                     ORDER BY "
				                + "                                                                          table_name,      ordinal_position ");
				PreparedStatement pst = (PreparedStatement) st;
				pst.setString(1, schema.toUpperCase());
				pst.setString(2, table.getUName());
				rs = pst.executeQuery();
				while (rs.next()) {
					col = new DBColumn(table);
					col.setName(rs.getString("column_name"));
					col.setDataType(SQLDataType.parse(rs.getString("data_type")));
					col.setSize(0);
					// information_schema reports is_nullable as 'YES' or 'NO'; only 'YES' in any
					// case counts as nullable.
					boolean isNullable = rs.getString("is_nullable").equalsIgnoreCase("YES") ? true : false;
					(col).setNotNull(!isNullable);
					(col).setDataTypeString(rs.getString("data_type"));
					col.setMaxColumnNameLength(SQLUtil.getMaxColumnNameBytes(getOrCreateExtraConnection()));
					table.putResource(col.getUName(), col);
				}
			} else {
				sql.append("SELECT * FROM ");
				// With a blank schema the table name is left unqualified, so the server resolves
				// it through its search_path.
				if (schema.trim().length() > 0) sql.append(schema).append(".");
				sql.append(table.getName());
				sql.append(" LIMIT 1");
				st = getOrCreateExtraConnection().createStatement();
				// Only the result set metadata is used. LIMIT 1 and setMaxRows(1) keep the fetched
				// data to at most one row.
				st.setMaxRows(1);
				rs = st.executeQuery(sql.toString());
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					col = new DBColumn(table);
					col.setName(md.getColumnName(i));
					col.setDataType(SQLDataType.parse(md.getColumnType(i)));
					// Precision and scale lookups can throw for some types; they then fall back to
					// 0 instead of aborting the column list.
					try {
						col.setSize(md.getPrecision(i));
					} catch (Exception e) {
						col.setSize(0);
					}
					try {
						col.setDecimalDigits(md.getScale(i));
					} catch (Exception e) {
						col.setDecimalDigits(0);
					}
					(col).setNullable((short) md.isNullable(i));
					// The whole primary-key list is handed to every column; pkey is null for views
					// and non-table objects.
					if (pkey != null) col.setPKey(pkey);
					(col).setDataTypeString(md.getColumnTypeName(i));
					col.setMaxColumnNameLength(SQLUtil.getMaxColumnNameBytes(getOrCreateExtraConnection()));
					(table).putResource(col.getUName(), col);
				}
			}
		} catch (SQLException e) {
			fLogger.info(new StringBuilder("sql=").append(sql).toString());
			fLogger.warn(e.getMessage());
		} finally {
			if (rs != null) rs.close();
			if (st != null) st.close();
		}
	}

	protected void setProcText(IDBTable proc) throws SQLException {
		ResultSetDataHolder rdh = null;
		String tn;
		// pg_get_functiondef returns the full CREATE FUNCTION text. Names are matched with ILIKE,
		// so case is ignored. For overloaded functions each row overwrites the text, and the last
		// row returned wins.
		rdh = executePrepareQuery(
		        getOrCreateExtraConnection(),
		        "SELECT pg_get_functiondef(p.oid) as TEXT "
		                + " FROM pg_proc p join pg_namespace ns on (p.pronamespace = ns.oid) "
		                + " WHERE ns.nspname ilike ? and proname ilike ?", new String[] { proc.getParent().getName(), proc.getName() });
		for (int i = 0; i < rdh.getRowCount(); i++) {
			tn = ParserUtil.breakKeyWord(rdh.getStringData(i, "TEXT"));
			proc.setText(tn);
		}
	}

	protected void setViewText(IDBTable table) throws SQLException {
		ResultSetDataHolder rdh = null;
		String tn;
		// Schema and view names are matched case-insensitively against information_schema.views.
		// The definition is wrapped as "CREATE OR REPLACE VIEW name AS", followed by a platform
		// line separator and the definition.
		rdh = executePrepareQuery(getOrCreateExtraConnection(),
		        "SELECT view_definition AS \"TEXT\" FROM information_schema.views " + "WHERE table_schema ILIKE ? AND table_name ILIKE ? ", new String[] {
		                table.getParent().getUName(), table.getUName() });
		for (int i = 0; i < rdh.getRowCount(); i++) {
			tn = ParserUtil.breakKeyWord(rdh.getStringData(i, "TEXT"));
			table.setText(String.format("CREATE OR REPLACE VIEW %s AS %n%s", table.getName(), tn));
		}
	}

	@Override
	protected void getTrigger(GettingResourceRequest request) throws SQLException {
		ResultSetDataHolder rdh = null;
		// Triggers are loaded only when trigger capture is enabled.
		boolean withTrigger = request.getConnectionProperties().isCaptureWithTriggerInfo();
		if (withTrigger == false) return;
		IDBSchema[] schemas = getRoot().getSchemas();
		for (int i = 0; i < schemas.length; i++) {
			// Schemas with an empty name are skipped, here and in getSequence.
			if (schemas[i].getName().length() == 0) continue;
			// relkind 'r' limits results to triggers on ordinary tables. Each row becomes a
			// DBTrigger named after tgname, with row j passed to setResourceProperties for its
			// other fields.
			rdh = executePrepareQuery(
			        getOrCreateExtraConnection(),
			        "select \tns.nspname AS OWNER, "
			                + "   a.relname AS TABLE_NAME, "
			                + "   tr.tgname AS TRIGGER_NAME, "
			                + "   tr.tgfoid AS tgfoid, "
			                + "   tr.tgtype AS tgtype, "
			                + "   tr.tgenabled AS tgenabled, "
			                + "   tr.tgfoid AS tgconstrrelid, "
			                + "   tr.tgfoid AS tgconstrindid, "
			                + "   tr.tgfoid AS tgconstraint "
			                + " from   pg_catalog.pg_class a   "
			                + "   inner join pg_catalog.pg_namespace ns on (a.relnamespace = ns.oid)   "
			                + "   inner join pg_trigger tr on (a.oid=tr.tgrelid )  " + " where   a.relkind IN ('r') " + "and ns.nspname=?",
			        new String[] { schemas[i].getName() });
			DBTrigger trigger = null;
			for (int j = 0; j < rdh.getRowCount(); j++) {
				trigger = new DBTrigger(schemas[i]);
				trigger.setName(rdh.getStringData(j, "TRIGGER_NAME"));
				setResourceProperties(trigger, j, rdh);
				schemas[i].putTrigger(trigger);
			}
			// Cancellation is checked after each schema's triggers are stored.
			if (request.canceld()) return;
		}
	}

	public static String getLimitString() {
		return "LIMIT 0, 30";
	}

	@Override
	protected void getSequence(GettingResourceRequest request) throws SQLException {
		ResultSetDataHolder rdh = null;
		ResultSetDataHolder rdh2 = null;
		IDBSchema[] schemas = getRoot().getSchemas();
		for (int i = 0; i < schemas.length; i++) {
			if (schemas[i].getName().length() == 0) continue;
			// For a schema-only request, every schema except the selected one is skipped.
			if (request.targetType.isOnlySchema() && !schemas[i].equals(request.selectionResource)) continue;
			// Sequence names come from information_schema. Details come from pg_sequences, aliased
			// to the column names setResourceProperties reads, such as LAST_NUMBER and CASHE_SIZE.
			rdh = executePrepareQuery(getOrCreateExtraConnection(),
					"SELECT SEQUENCE_NAME AS \"NAME\" FROM information_schema.sequences WHERE sequence_schema ILIKE ?", 
					 new String[] { schemas[i].getName() });
			DBSequence sequence = null;
			String name;
			for (int j = 0; j < rdh.getRowCount(); j++) {
				try {
					rdh2 = null;
					sequence = new DBSequence(schemas[i]);
					name = rdh.getStringData(j, "NAME");
					sequence.setName(name);
					rdh2 = executePrepareQuery(getOrCreateExtraConnection(),
							"SELECT sequencename AS \"SEQUENCE_NAME\", last_value AS \"LAST_NUMBER\", max_value AS \"MAX_VALUE\", min_value AS \"MIN_VALUE\", increment_by AS \"INCREMENT_BY\", cache_size AS \"CASHE_SIZE\", cycle AS \"CYCLE_FLAG\" FROM pg_sequences WHERE schemaname = ? AND sequencename = ?",
							new String[] { schemas[i].getName(), name });
					// If the detail query returns no row, the sequence is still stored with only
					// its name.
					if (rdh2.getRowCount() > 0) {
						setResourceProperties(sequence, 0, rdh2);
					}
					schemas[i].putSequence(sequence);
				} catch (SQLException e) {
					fLogger.trace("", e);
				}
			}
			if (request.canceld()) return;
		}
	}

	@Override
	public ResultSetDataHolder2 getDiffInfoOf(DBResourceType resourceType, String schemaName, boolean withValue) {
		ResultSetDataHolder2 ret = null;
		String sql;
		try {
			switch (resourceType) {
			case TABLE:
				// The pg_type join picks the array type of each column's type, so typname always
				// starts with '_' and the first CASE strips it, turning _int4 into int4. For
				// bpchar and varchar the length is atttypmod - 4, so varchar(20) with typmod 24
				// gives 20.
				sql = " select                                                                              a.relname        as table_name, "
				        + "                                                 des.description  as table_comment, "
				        + "                                              attr.attname     as column_name, "
				        + "                                                CASE substr(type.typname,1,1) "
				        + "                                                                                     WHEN '_' THEN substr(type.typname,2) "
				        + "                                           ELSE type.typname "
				        + "                                                                                      END AS column_type, "
				        + "                                                               CASE type.typname "
				        + "                                                                                                  WHEN '_bpchar' THEN attr.atttypmod - 4 "
				        + "                                            WHEN '_varchar' THEN attr.atttypmod - 4 "
				        + "                                           WHEN '_numeric' THEN (attr.atttypmod - 4) / 65536 "
				        + "                                 WHEN '_date'      THEN attr.attlen              "
				        + "                                                WHEN '_timestamp' THEN attr.attlen      "
				        + "                                                 ELSE attr.attlen "
				        + "                                                                                      END AS column_length, "
				        + "                                                                                       "
				        + "                                                               CASE type.typname "
				        + "                                                                                                  WHEN '_numeric' THEN (attr.atttypmod - 4) % 65536 ELSE 0 "
				        + "                                                    END AS floatPart, "
				        + "                                                                                 \t\t\t  CASE attr.attnotnull "
				        + "                                                                                                    WHEN 't' THEN 'NN' "
				        + "                                                                           WHEN 'f' THEN NULL"
				        + "                                                         END AS not_null, "
				        + "                                                                                  \t\t\t  CASE con_p.contype "
				        + "                                                 \t\t\t\t\t\t\t\t\t\t                 WHEN 'p' THEN 'pri' ELSE NULL "
				        + "                                                  END AS pri_key, "
				        + "                                                                                   \t\t\t  CASE con_u.contype "
				        + "                                                                                                 WHEN 'u' THEN 'uni' ELSE NULL"
				        + "                                                                  END AS uniq_key,    "
				        + "                                                                                        \t\t\t\tattr.attnum      as column_Number, "
				        + "                                               des2.description as column_Comment "

				        + "                                            from                                                                              "
				        + "                                               pg_class a                     "
				        + "                                                                                     inner join pg_namespace   ns   on a.relnamespace = ns.oid    "
				        + "                       left  join pg_description des                                                      on (a.oid = des.objoid and des.objsubid   = 0)"
				        + "                                  inner join pg_attribute attr                                                       on (a.oid = attr.attrelid and attr.attnum > 0 AND attr.atttypid!=0) "
				        + "                                                  INNER JOIN pg_type type ON attr.atttypid = type.typelem "
				        + "                                                 AND type.oid = (SELECT t.typarray FROM pg_type t WHERE t.oid = attr.atttypid) "
				        + "                                                 LEFT JOIN pg_constraint con_u ON con_u.conkey[1] = attr.attnum "
				        + "                                                                                       AND con_u.contype = 'u' AND con_u.conrelid = a.oid "
				        + "                                                    LEFT JOIN pg_constraint con_p ON attr.attnum = ANY (con_p.conkey)   "
				        + "                                                 AND con_p.contype = 'p' AND con_p.conrelid = a.oid  "
				        + "                        \tleft  join pg_description des2 "
				        + "                                                    on (a.oid = des2.objoid and attr.attnum    = des2.objsubid) "
				        + "                                                   where "
				        + "                           a.relkind IN ('r' )"
				        + "                                                         and ns.nspname ILIKE ? "
				        + "                                                          order by  "
				        + "                                                                            1,3 "
				+ "                                 ";
				// Rows are ordered by table name, then column name (select positions 1 and 3), not
				// by column number.
				ret = executePrepareQuery(sql, new String[] { schemaName });
				break;
			case VIEW:
				// The view definition is emitted only on the row with ordinal_position 1, so each
				// view's text appears once among its column rows.
				sql = " SELECT     table_name,      column_name, "
				        + "                                                   data_type,       ordinal_position, "
				        + "                                          CASE WHEN ordinal_position = 1 THEN definition ELSE NULL END AS definition " + "    FROM "
				        + "                                                                              information_schema.columns  sc                                                  "
				        + "                 INNER JOIN pg_views pv ON ( pv.schemaname = sc.table_schema AND                  pv.viewname= sc.table_name )"
				        + "                                                 WHERE "
				        + "                                                                             UPPER(table_schema) = UPPER(?)                                         "
				        + "                                        ORDER BY "
				        + "                                                                          table_name,      ordinal_position ";
				ret = executePrepareQuery(sql, new String[] { schemaName });
				break;
			case FUNCTION:
				// Functions that return or take cstring as first argument, and aggregates, are
				// excluded. Rows are sorted by name and then argument-type list, so overloads
				// appear in a fixed order.
				sql = " SELECT "
				        + "                                                                            p.proname, oidvectortypes(p.proargtypes) as types, proargnames, prosrc "
				        + "        FROM pg_proc p                                                                       LEFT JOIN pg_catalog.pg_namespace n ON n.oid = p.pronamespace"
				        + "       WHERE p.prorettype <> 'pg_catalog.cstring'::pg_catalog.regtype                        AND p.proargtypes[0] <> 'pg_catalog.cstring'::pg_catalog.regtype"
				        + "                AND NOT p.proisagg                                                               and nspname ilike ? "
				        + "                                                        ORDER BY 1,2                                                                   ";
				ret = executePrepareQuery(sql, new String[] { schemaName });

				break;
			case SEQUENCE:
				// Each sequence is read by selecting directly from the sequence relation,
				// qualified with the schema when one is given. For example, schema public and
				// sequence s1 give "FROM public.s1". Every row is appended to a holder built with
				// the fixed sequence column set.
				ResultSetDataHolder2 rdh_s = executePrepareQuery(_con,
						"SELECT SEQUENCE_NAME AS \"NAME\" FROM information_schema.sequences WHERE sequence_schema ILIKE ?",
						new String[] { schemaName });
				ret = new ResultSetDataHolder2(_SELECT_DIFF_A_SEQUENCE_INFO_COLUMNS, null, DatabaseType.POSTGRES);
				for (int j = 0; j < rdh_s.getRowCount(); j++) {
					String name = rdh_s.getStringData(j, "NAME");
					if (!StringUtil.isEmpty(schemaName)) name = new StringBuilder(String.valueOf(schemaName)).append(".").append(name).toString();
					sql = String
							.format(" SELECT sequence_name, start_value, increment_by,max_value,       min_value,   cache_value, is_cycled  " + " FROM %s ",
							        name);
					ResultSetDataHolder2 r = executePrepareQuery(_con, sql, StringUtil.EMPTY_STRING_ARRAY);
					for (int i = 0; i < r.getRowCount(); i++) {
						ret.addRow(r.getRowWithoutRowColumn(i));
					}
				}
				break;
			default:
				break;
			}
		} catch (SQLException e) {
			fLogger.error("", e);
		}
		if (ret != null) {
			// The holder is labelled DEF_<schema>_<type>; for example, schema public and TABLE
			// give DEF_public_TABLE.
			ret.setTableNameE(String.format("DEF_%s_%s", schemaName, resourceType.name()));
		}
		fLogger.debug(new StringBuilder("[").append(_info.getDisplayString()).append("] ret:[").append(ret).append("]").toString());
		return ret;
	}

	@Override
	public boolean migration(ITransactionSQL osql, DBCrossRefference cross, boolean drop, boolean cascade) throws SQLException {
		fLogger.info(new StringBuilder("migration DBCrossRefference ").append(cross).toString());
		// Schema and table are taken from the first primary-key column, so an empty pkList throws
		// ArrayIndexOutOfBoundsException.
		IDBColumn[] columns = cross.pkList.toArray(new IDBColumn[0]);
		String tn = columns[0].getParent().getName();
		String sn = columns[0].getParent().getParent().getName();
		boolean exists = true;
		ResultSetDataHolder rdh;
		// Counts referential constraints with this name in the schema, matching
		// case-insensitively.
		rdh = executePrepareQuery("SELECT COUNT(*) AS \"CNT\" FROM information_schema.referential_constraints " + " WHERE constraint_schema ILIKE ? AND constraint_name ILIKE ? ", new String[] {sn, cross.getName()});
		exists = rdh.getIntDataDefaultZero(0, "CNT") > 0;
		if (exists == false) {
			StringBuilder buf = new StringBuilder();
			buf.append("ALTER TABLE ");
			buf.append(sn).append(".").append(tn).append(StringUtil.LINE_SEPARATOR);
			buf.append("  add constraint ").append(cross.getName()).append(StringUtil.LINE_SEPARATOR);
			buf.append("  foreign key(");
			executePrepare(buf.toString(), EMPTY);
		}
		// Commits whether or not a statement was issued, and always returns true unless an
		// exception is thrown.
		commit();
		return true;
	}

	/** Doubles single quotes so the value can be placed inside an SQL string literal. */
	private static String escapeLiteral(String s) {
		// For example, it's becomes it''s. A null input stays null, which String.format then
		// writes as the text null.
		return s == null ? null : s.replace("'", "''");
	}

	@Override
	public boolean createDatabase(String databaseName, Properties extra_properties) throws SQLException {
		/*-
		[Java] [postgres] DB作成時のencodingを指定する

		― TEMPLATE=template0にする
		― ENCODING=’UTF8′など任意のものを指定する
		― LC_COLLATE=’C’などにする

		作成例

		CREATE DATABASE test WITH OWNER = postgres
		    TEMPLATE = template0
		    ENCODING='UTF8'
		    LC_COLLATE = 'C'
		    LC_CTYPE = 'C';
		p.s.
		・LC_COLLATEとLC_CTYPEは任意。
		・それぞれのデフォルト値は現在のロケール（localeコマンドで表示されるLC_~のいずれか？
		 */
		StringBuilder with_sqlBuff = new StringBuilder();
		// Only keys that CreateDBResourceHelper.TypedEnum recognises contribute to the WITH
		// clause, and unknown keys are ignored. Clauses follow the Properties key iteration order,
		// which is unspecified.
		Integer max_connection = null;
		for (Object key : extra_properties.keySet()) {
			CreateDBResourceHelper.TypedEnum tnum = CreateDBResourceHelper.TypedEnum.parse(key);
			if (tnum == null) continue;
			Object val = extra_properties.get(key);
			switch (tnum) {
			case Encoding:
			        with_sqlBuff.append(String.format("ENCODING='%s' ", val));
				break;
			case Owner:
			        with_sqlBuff.append(String.format("OWNER = %s ", val));
				break;
			case MaxConnection:
				// A blank or non-numeric connection limit is ignored and leaves max_connection
				// null.
				if (!StringUtil.isEmpty(val)) {
					try {
						max_connection = Integer.parseInt((String) val, 10);
					} catch (NumberFormatException nfe) {
					}

				}
			default:
				break;
			}
		}
		// A CONNECTION LIMIT clause is always added, -1 meaning no limit in PostgreSQL, so the
		// WITH prefix is always inserted. For example, encoding UTF8 and limit "5" give "CREATE
		// DATABASE db WITH ENCODING='UTF8' CONNECTION LIMIT 5 ".
		if (max_connection != null && max_connection > 0) {
			with_sqlBuff.append(String.format("CONNECTION LIMIT %d" , max_connection));
		} else {
			with_sqlBuff.append(String.format("CONNECTION LIMIT = -1" ));
		}
		if (with_sqlBuff.length() > 0) {
			with_sqlBuff.insert(0, "WITH ");
		}
		executePrepare(String.format("CREATE DATABASE %s %s ", databaseName, with_sqlBuff.toString()), EMPTY);
		// A "remarks" entry becomes a database comment issued after creation, with its quotes
		// doubled.
		if (extra_properties.containsKey("remarks")) executePrepare(String.format("COMMENT ON DATABASE %s IS '%s'", databaseName, escapeLiteral(extra_properties.getProperty("remarks"))), StringUtil.EMPTY_STRING_ARRAY);
		return true;
	}

	private boolean isTrueValue(Object o) {
		// Booleans are taken as they are, and Strings are true only for "true" in any letter case.
		// Null and every other type count as false.
		if (o == null) return false;
		if (o instanceof Boolean) return (Boolean) o;
		if (o instanceof String) {
			String s = (String) o;
			return Boolean.parseBoolean(s);
		}
		return false;
	}

	@Override
	public boolean createLoginRole(String name, Properties extra_properties) throws SQLException {
		/*-
CREATE ROLE name [ [ WITH ] option [ ... ] ]

where option can be:

      SUPERUSER | NOSUPERUSER
    | CREATEDB | NOCREATEDB
    | CREATEROLE | NOCREATEROLE
    | INHERIT | NOINHERIT
    | LOGIN | NOLOGIN
    | REPLICATION | NOREPLICATION
    | CONNECTION LIMIT connlimit
    | [ ENCRYPTED | UNENCRYPTED ] PASSWORD 'password'
    | VALID UNTIL 'timestamp'
    | IN ROLE role_name [, ...]
    | IN GROUP role_name [, ...]
    | ROLE role_name [, ...]
    | ADMIN role_name [, ...]
    | USER role_name [, ...]
    | SYSID uid

		 */
		StringBuilder sqlBuff = new StringBuilder();
		// Every role is created with LOGIN and VALID UNTIL 'infinity'. The other options are
		// appended in key iteration order, each followed by a space. For example, a password pw
		// and a limit of 3 give "CREATE ROLE r LOGIN PASSWORD 'pw' VALID UNTIL 'infinity'
		// CONNECTION LIMIT 3".
		sqlBuff.append(String.format("CREATE ROLE %s LOGIN ", name));
		String password = null;
		Integer max_connection = null;
		for (Object key : extra_properties.keySet()) {
			CreateDBResourceHelper.TypedEnum tnum = CreateDBResourceHelper.TypedEnum.parse(key);
			if (tnum == null) continue;
			Object val = extra_properties.get(key);
			switch (tnum) {
			case Password:
				// The password is quote-escaped before it is placed in the literal.
				password = (String) val;
			        sqlBuff.append(String.format("PASSWORD '%s' ", escapeLiteral(password)));
				break;
			case MaxConnection:
				if (!StringUtil.isEmpty(val)) {
					try {
						max_connection = Integer.parseInt((String) val, 10);
					} catch (NumberFormatException nfe) {
					}

				}
				break;
			case SuperUser:
				if (isTrueValue(val)) {
				        sqlBuff.append("SUPERUSER ");
				}
				break;
			case CreateDb:
				if (isTrueValue(val)) {
				        sqlBuff.append("CREATEDB ");
				}
				break;
			case CreateRole:
				if (isTrueValue(val)) {
				        sqlBuff.append("CREATEROLE ");
				}
				break;
			case CanInitiateStreamingReplicationAndBackups:
				if (isTrueValue(val)) {
				        sqlBuff.append("REPLICATION ");
				}
			default:
				break;
			}
		}
		sqlBuff.append(String.format("VALID UNTIL 'infinity' "));
		// Without a valid numeric limit, no CONNECTION LIMIT clause is added, and the server
		// default applies.
		if (max_connection!=null) sqlBuff.append(String.format("CONNECTION LIMIT %d", max_connection));
		executePrepare(sqlBuff.toString(), EMPTY);
		if (extra_properties.containsKey("remarks")) executePrepare(String.format("COMMENT ON ROLE %s IS '%s'", name, escapeLiteral(extra_properties.getProperty("remarks"))),
		        StringUtil.EMPTY_STRING_ARRAY);
		return true;
	}

	@Override
	protected boolean createSchema(String schemaName, Properties properties) throws SQLException {
		String st = null;
		// The owner is read from the lowercase "owner" key, not through TypedEnum. A "remarks"
		// entry adds a schema comment afterwards.
		if (properties.containsKey("owner")) {
			st = String.format("CREATE SCHEMA %s AUTHORIZATION %s", schemaName, properties.getProperty("owner"));
		} else st = String.format("CREATE SCHEMA %s ", schemaName);
		executePrepare(st, EMPTY);
		if (properties.containsKey("remarks")) executePrepare(String.format("COMMENT ON SCHEMA %s IS '%s'", schemaName, escapeLiteral(properties.getProperty("remarks"))),
		        StringUtil.EMPTY_STRING_ARRAY);
		return true;
	}

	@Override
	public Set<String> getLoginRoles() {
		// Role names from pg_user are kept in query order. On failure the error is logged at debug
		// level, and the names read so far are returned.
		Set<String> retSet = new LinkedHashSet<String>();
		ResultSet rs = null;
		PreparedStatement pre = null;
		try {
			int i = 0;
			String sql = " SELECT usename FROM pg_user";
			pre = getOrCreateExtraConnection().prepareStatement(sql,
			        ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			rs = pre.executeQuery();
			while (rs.next()) {
				String name = rs.getString("usename");
				retSet.add(name);
				i++;
			}
		} catch (SQLException e) {
			fLogger.debug(e);
		} finally {
			closeQuietly(rs);
			closeQuietly(pre);
		}
		return retSet;
	}

	@Override
	public Set<String> getSchemas() {
		Set<String> retSet = super.getSchemas();
		// pg_catalog is dropped from the superclass's schema set before it is returned.
		retSet.remove("pg_catalog");
		return retSet;
	}

	@Override
	protected boolean dropSchema(String schemaName,boolean cascade) throws SQLException {
		String st = String.format("DROP SCHEMA %s", schemaName);
		// CASCADE makes PostgreSQL also drop every object contained in the schema. Without it,
		// dropping a non-empty schema fails.
		if (cascade) st += " CASCADE";
		executePrepare(st, EMPTY);
		return true;
	}

	@Override
	public boolean migration(ITransactionSQL osql, IDBSequence sequence, boolean drop, boolean cascade, boolean noSchema) throws SQLException {
		boolean ret = false;
		fLogger.info(new StringBuilder("migration DBSequence ").append(sequence).toString());
		ResultSetDataHolder rdh = null;
		boolean existsSequence = false;
		String sn = sequence.getParent().getName();
		// With noSchema, the sequence is placed in the root's default schema instead of its own.
		if (noSchema) sn = _info.getDBRootResource().getDefaultSchema().getUName();
		rdh = executePrepareQuery(_con,
				"SELECT COUNT(*) AS \"CNT\" FROM information_schema.sequences WHERE sequence_schema ILIKE ? AND sequence_name ILIKE ?",
		        new String[] { sn, sequence.getName() });
		existsSequence = rdh.getIntDataDefaultZero(0, "CNT") > 0;
		// Three outcomes. If the sequence exists and drop is set, it is dropped and recreated. If
		// it is missing, it is created. If it exists and drop is not set, nothing runs and the
		// result is true.
		if (existsSequence && drop) {
			String st = String.format("DROP SEQUENCE %s.%s", sn, sequence.getName());
			executePrepare(st, EMPTY);
		}
		if (!existsSequence || drop) {
			ret = createSequenceBody(sn, sequence);
		} else {
			ret = true;
		}
		// createSequenceBody returns true or throws, so a commit follows every run that does not
		// throw.
		if (ret) commit();
		return ret;
	}

	private boolean createSequenceBody(String schemaName, IDBSequence sequence) throws SQLException {
		StringBuilder buf = new StringBuilder();
		// Emits one clause per line, for example "CREATE SEQUENCE public.s1", then INCREMENT 1,
		// MINVALUE 1, MAXVALUE, START and CACHE, with values taken directly from the sequence
		// resource.
		buf.append("CREATE SEQUENCE ");
		buf.append(schemaName).append(".");
		buf.append(sequence.getName()).append(" ").append(StringUtil.LINE_SEPARATOR);
		buf.append("  INCREMENT ").append(sequence.getIncrement()).append(StringUtil.LINE_SEPARATOR);
		buf.append("  MINVALUE ").append(sequence.getMin()).append(StringUtil.LINE_SEPARATOR);
		buf.append("  MAXVALUE ").append(sequence.getMax()).append(StringUtil.LINE_SEPARATOR);
		buf.append("  START ").append(sequence.getStart()).append(StringUtil.LINE_SEPARATOR);
		buf.append("  CACHE ").append(sequence.getCashe()).append(StringUtil.LINE_SEPARATOR);
		executePrepare(buf.toString(), EMPTY);
		return true;
	}

	
	@Override
	public boolean existsTable(String schemaName, String tableName) throws SQLException {
		// An empty schema name falls back to public.
		if (StringUtil.isEmpty(schemaName)) schemaName = DEFAULT_SCHEMA_NAME;
		ResultSetDataHolder rdh = null;
		boolean exists = false;
		// Schema and table names are matched case-insensitively with ILIKE, and any count above
		// zero means the table exists.
		rdh = executePrepareQuery(
		        "SELECT COUNT(*) AS \"CNT\" FROM information_schema.tables " + "WHERE table_schema ILIKE ? AND table_name ILIKE ?", new String[] { schemaName,
		                tableName });
		if (rdh.getIntDataDefaultZero(0, "CNT") > 0) exists = true;
		return exists;
	}

	private boolean createTableComment(String schemaName, IDBTable table) throws SQLException {
		IDBColumn[] columns;
		StringBuilder buf = new StringBuilder();
		// Comments are issued only when non-empty, which needs getComment() to be non-null for the
		// table and each column. Any object that is not a table gets COMMENT ON VIEW.
		if (table.getComment().length() > 0) {
			buf = new StringBuilder();
			buf.append("COMMENT ON ");
			if (table.isTable()) {
				buf.append("TABLE ");
			} else {
				buf.append("VIEW ");
			}
			buf.append(schemaName).append(".").append(table.getName());
			buf.append(" IS '").append(escapeLiteral((table).getComment())).append("'");
			executePrepare(buf.toString(), EMPTY);
		}
		columns = table.getColumns();
		for (int j = 0; j < columns.length; j++) {
			// Each commented column gets its own COMMENT ON COLUMN schema.table.column statement,
			// with the text quote-escaped.
			if (columns[j].getComment().length() > 0) {
				buf = new StringBuilder();
				buf.append("COMMENT ON COLUMN ");
				buf.append(schemaName).append(".");
				buf.append(table.getName()).append(".");
				buf.append(columns[j].getName()).append(" IS '");
				buf.append(escapeLiteral(columns[j].getComment())).append("'");
				executePrepare(buf.toString(), EMPTY);
			}
		}
		return true;
	}
}
