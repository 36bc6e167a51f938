/*
 * Adapts the generic SQL engine in GeneralSQL to a FileMaker JDBC connection. It holds SQL text
 * for INFORMATION_SCHEMA system views and overrides the steps that differ from the base class:
 * counting rows, creating schemas, dropping tables, reading column metadata, reading sequences and
 * running batches. Generated SQL wraps table names in double quotes. The overrides rely on state
 * inherited from GeneralSQL: the main connection _con, the extra connection, fActiveStatement,
 * fLogger and _info. doOperation handles COUNT itself and hands every other operation type to the
 * base class.
 */
package hiro.yoshioka.sql;

import hiro.yoshioka.ast.sql.oracle.WolfSQLParserConstants;
import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.resource.DBColumn;
import hiro.yoshioka.sql.resource.DBResourceType;
import hiro.yoshioka.sql.resource.DBSequence;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.util.SQLDataType;
import hiro.yoshioka.util.SQLUtil;
import hiro.yoshioka.util.StringUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FileMaker SQL 制御クラス
 * @see GeneralSQL
 */
public class FileMakerSQL extends GeneralSQL {
	/**
	 * Schema name that getDefaultSchemaName reports for this database.
	 */
	static final String DEFAULT_SCHEMA_NAME ="PUBLIC";

	//スキーマ存在しているか？
	static final String SQL_EXISTS_SCHEMA ="SELECT COUNT(*) CNT FROM INFORMATION_SCHEMA.SYSTEM_SCHEMAS "
		+ "WHERE UPPER(TABLE_SCHEM) = ?";

	//スキーマを作成する
	static final String SQL_CREATE_SCHEMA_PRE = "CREATE SCHEMA ";
	/**
	 * createSchema joins the prefix, the raw schema name and this suffix, so "SALES" gives "CREATE
	 * SCHEMA SALES AUTHORIZATION DBA" with the name left unquoted.
	 */
	static final String SQL_CREATE_SCHEMA_POST=" AUTHORIZATION DBA";

	//TABLEを取得する SQL
	static final String SQL_SELECT_TABLES =
		  "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.SYSTEM_TABLES "
		+ " WHERE TABLE_TYPE='TABLE' AND upper(TABLE_SCHEM) = UPPER(?)";

	//テーブルが存在するか？
	static final String SQL_EXISTS_TABLE ="SELECT COUNT(*) CNT FROM INFORMATION_SCHEMA.SYSTEM_TABLES "
			+ "WHERE upper(TABLE_SCHEM) = ? AND UPPER(TABLE_NAME) =?";
	static final String SQL_DROP_TABLE= "DROP TABLE ";

	//テーブル定義の比較用
	static final String _SELECT_DIFF_TABLE = " SELECT                                                                             TABLE_NAME,            NULL AS TABLE_COMMENT,                                    COLUMN_NAME,           TYPE_NAME,                                                COLUMN_SIZE AS COLUMN_LENGTH,                                                    NULL AS FLOATPART,                                                               CASE NULLABLE WHEN 1 THEN NULL ELSE 'NN' END not_null,                           NULL AS PRI_KEY,                                                                 NULL AS uniq_KEY,                                                                ORDINAL_POSITION AS COLUMN_NUMBER,                                                REMARKS AS COLUMN_COMMENT                                                       FROM                                                                               INFORMATION_SCHEMA.SYSTEM_COLUMNS                                              WHERE                                                                              UPPER(TABLE_SCHEM) = UPPER(?)                                           ";

	//主キーのカラムを取得する
	static final String _SQL_COLUMN_PK = "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.SYSTEM_PRIMARYKEYS   WHERE TABLE_SCHEM = ? AND TABLE_NAME=?";

	//シーケンスを取得する
	static final String _SELECT_ALL_SEQUENCE = "SELECT    SEQUENCE_SCHEMA,   SEQUENCE_NAME,   DTD_IDENTIFIER,   MAXIMUM_VALUE \"MAX\",   MINIMUM_VALUE \"MIN\",   INCREMENT,   CYCLE_OPTION CYCLE,   START_WITH  FROM INFORMATION_SCHEMA.SYSTEM_SEQUENCES   WHERE SEQUENCE_SCHEMA = ? ";

	//シーケンスが存在するか？
	static final String _SELECT_SEQUENCE_CNT = "SELECT COUNT(*) AS \"CNT\" FROM INFORMATION_SCHEMA.SYSTEM_SEQUENCES WHERE UPPER(SEQUENCE_SCHEMA) = UPPER(?) AND UPPER(SEQUENCE_NAME) =UPPER(?)";

	/**
	 * Template connection URL whose <DB_NAME> placeholder is meant to be replaced with a real
	 * database name.
	 */
	static public String getSuggestURL() {
		return "jdbc:filemaker://localhost/<DB_NAME>";
	}
		
	protected FileMakerSQL(Driver ds) {
		super(ds);
	}


	/**
	 * Request　からOperationを実施する
	 * @param Operation
	 * @param request
	 * @return
	 * @exception SQLException
	 * @see hiro.yoshioka.sql.engine.SQLOperationType
	 * @see hiro.yoshioka.sql.engine.Request
	 */
	public boolean doOperation(SQLOperationType Operation, Request request) throws SQLException {
		// Stays true for COUNT; for any other operation it takes the base class result.
		boolean retCode = true;
		String sql = null;
		TransactionRequest treq = null;

		if (request instanceof TransactionRequest) {
			treq =(TransactionRequest)request;
			// The row limit is set before the switch, so operations passed to the base class also
			// run under the request's maximum row number.
			setMaxRowNum(treq.getMaxRownum());
		}

		switch(Operation) {
			case COUNT:
			{
				sql = treq.getSQLStatement();
				// A COUNT request carries either its own SQL or a table; only when the SQL is
				// empty is the count built from the quoted table name. A non-transaction request
				// reaching COUNT fails here because treq stays null.
				if (StringUtil.isEmpty(treq.getSQLStatement())) {
					IDBTable table = treq.getIDBTable();
					// A table named Order Items gives SELECT COUNT(*) CNT FROM "Order Items", so
					// names with spaces or mixed case still resolve.
					sql = String.format("SELECT COUNT(*) CNT FROM \"%s\"", table.getName());
				}
				// The count goes back onto the request, and the caller reads it from there instead
				// of from the return value.
				treq.setResultCount(count(sql));
			}
			break;
				default:
					retCode = super.doOperation(Operation, request);
			
		}
		return retCode;
	}

	/**
	 * スキーマを作成する
	 * @param schemaName
	 * @return
	 */
	protected boolean createSchema(String schemaName,Properties p) throws SQLException {
		String sql = String.format("%s%s%s", SQL_CREATE_SCHEMA_PRE,schemaName,SQL_CREATE_SCHEMA_POST);
		// Runs with the EMPTY parameter set; a failure leaves as an SQLException, so a normal
		// return always yields true.
		executePrepare(sql, EMPTY);
		return true;
	}

	/**
	 * get all data
	 * @return result set of all rows; the table name is quoted
	 * @see hiro.yoshioka.sql.GeneralSQL#getAllData(IDBTable)
	 */
	public ResultSet getAllData(IDBTable table) throws SQLException {
		table.getParent();
		// Prepares fActiveStatement as forward-only and read-only; the returned ResultSet is tied
		// to that statement.
		getStatement(_con, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		String sql = String.format("SELECT * FROM \"%s\"", table.getName());

		return fActiveStatement.executeQuery(sql);
	}
	
	public String getDefaultSchemaName() {
		return DEFAULT_SCHEMA_NAME;
	}

	/**
	 * check table exists
	 * @param schemaName
	 * @param tableName
	 * @return true:exists false:exists not
	 */
	public boolean existsTable(String schemaName, String tableName) throws SQLException {
		
		// SQL_EXISTS_TABLE compares upper-cased catalog values with the raw parameters, so both
		// arguments are upper-cased first. For example ("public","events") matches PUBLIC.EVENTS.
		ResultSetDataHolder rdh = this.executePrepareQuery(SQL_EXISTS_TABLE
				, new String[] { schemaName.toUpperCase(), tableName.toUpperCase() });
		// Reads CNT from row 0; a missing value counts as zero, which means the table does not
		// exist.
		if (rdh.getIntDataDefaultZero(0, "CNT") > 0)
			return true;
		return false;		 
		
	}

	/**
	 * drop table
	 * @param schemaName
	 * @param table
	 * @param cascade
	 * @param quoteTableName : this argument is not used, the table name always quote
	 * @return result of the drop
	 */
	 protected boolean dropTable(String schemaName, IDBTable table, boolean cascade, boolean quoteTableName) throws SQLException {
		 // Passes true for quoting whatever the caller gave, so the base drop always uses the
		 // quoted table name.
		 return super.dropTable(schemaName, table, cascade, true);
	 };
	 	
	 
	/**
	 * テーブルに対するカラム情報を取得する
	 */
	public void setTableColumns(String schema,IDBTable table) throws SQLException {
		String tabQName = String.format("\"%s\"",table.getName());
		Connection con = this.getOrCreateExtraConnection();
		DatabaseMetaData meta = con.getMetaData();
		
		// Column privileges come from driver metadata. Only columns that hold an INSERT privilege
		// enter the set, and they are matched later by exact column name.
		ResultSet rs_m = meta.getColumnPrivileges(null,null,table.getName(),null);
		Set<String> insertableColSets =new HashSet<String>();
		while(rs_m.next())
		{
			String col = rs_m.getString("COLUMN_NAME");
			String privilege=rs_m.getString("PRIVILEGE");
			if("INSERT".equalsIgnoreCase(privilege)) {
				insertableColSets.add(col);
			}
		}
		rs_m.close();
		ResultSet rs=null;
		Statement st = null;
		StringBuilder sql = new StringBuilder();
		try{
			st =  this.getOrCreateExtraConnection().createStatement();
			// Only the result set metadata is needed, so at most one row is fetched from the probe
			// query.
			st.setMaxRows(1);
			rs=st.executeQuery(String.format("SELECT * FROM %s", tabQName));
			ResultSetMetaData md= rs.getMetaData();
		
			// JDBC metadata columns are 1-based, so the loop runs from 1 through getColumnCount
			// inclusive.
			for(int i=1;i<=md.getColumnCount();i++)
			{
				DBColumn col = new DBColumn(table);
				col.setName(md.getColumnName(i));
				
				col.setDataType(SQLDataType.parse(md.getColumnType(i)));
				
				try 
				{ //精度が取得できない場合は0とする
					col.setSize(md.getPrecision(i));
				}
				catch(Exception e) {
					col.setSize(0);
				}
				
				try
				{ 
					col.setDecimalDigits(md.getScale(i));
				}
				catch(Exception e){
					col.setDecimalDigits(0);
				}
				col.setNullable((short)md.isNullable(i));
				// A column missing from the privilege set is marked insert-disabled, and that
				// includes every column when the driver reports no privileges.
				if (!insertableColSets.contains(col.getName()))
					col.setInsertDisabled(true);
				col.setDataTypeString(md.getColumnTypeName(i));
				
				// Asks the extra connection for the maximum column name length once for each
				// column.
				col.setMaxColumnNameLength(SQLUtil.getMaxColumnNameBytes(getOrCreateExtraConnection()));
				// Columns are stored on the table under their getUName key, so a later column with
				// the same key replaces the earlier one.
				table.putResource(col.getUName(),col);
			}
		}catch(SQLException e)
		{
			// An SQLException from the probe is logged at info level and not rethrown, and the
			// table keeps any columns added before the failure.
			fLogger.info(new StringBuilder("sql=").append(sql).toString());
			fLogger.info("",e);
		}finally{
			// Closing happens in finally, so the probe's result set and statement are released on
			// both success and error.
			if (rs != null)
				rs.close();
			if(st != null)
				st.close();
		}
	}

	/*
	 * シーケンス情報を取得する
	 *   @param request 情報取得リクエストを指定
	 */
	protected void getSequence(GettingResourceRequest request) throws SQLException {
		ResultSetDataHolder rdh = null;
		IDBSchema[] schemas = getRoot().getSchemas();
		for (int i = 0; i < schemas.length; i++) {
			// Schemas with an empty name are skipped.
			if (schemas[i].getName().length() == 0)
				continue;
			// Every named schema is read unless the request targets only a schema; then only the
			// schema equal to the selected resource is read.
			if ((!request.targetType.isOnlySchema())
			|| (schemas[i].equals(request.selectionResource))) {
				// The schema name is passed unchanged, and _SELECT_ALL_SEQUENCE compares
				// SEQUENCE_SCHEMA without UPPER, so case must match the catalog.
				rdh = executePrepareQuery(_SELECT_ALL_SEQUENCE, new String[] { schemas[i].getName() });
			
				DBSequence sequence = null;
				for (int j = 0; j < rdh.getRowCount(); j++) {
					sequence = new DBSequence(schemas[i]);
					String name = rdh.getStringData(j, "SEQUENCE_NAME");
					sequence.setName(name);
					if (rdh.getRowCount() > 0) {
						// Copies the remaining columns of row j, such as MAX, MIN and INCREMENT,
						// onto the sequence.
						setResourceProperties(sequence, j, rdh);
					}
					schemas[i].putSequence(sequence);
				}
				// Cancellation is checked only after a schema is finished, so all of that schema's
				// sequences are already stored when the method returns.
				if (request.canceld())
					return;
			}
		}
	}

	/**
	 * GUI等でのシンタックスカラーリング用にサポートキーワードを取得する 
	 */
	protected String getSupportToken()
	{
		StringBuffer buf = new StringBuffer();
		// Keeps only token images that are one quoted word. The image "SELECT" wrapped in quotes
		// yields SELECT, while a quoted symbol such as ( does not match \w+.
		Pattern pattern = Pattern.compile("\"(\\w+)\"");
		String[] tokenImages = WolfSQLParserConstants.tokenImage;

		for (int i = 0; i < tokenImages.length; i++)
		{
			Matcher matcher = pattern.matcher(tokenImages[i]);
			if (matcher.matches()){
				buf.append(matcher.group(1)).append(",");
			}
		}
		// Drops the trailing comma; with no matches the result is the empty string.
		if (buf.length() > 0)
			buf.setLength(buf.length() - 1);
		return buf.toString();
	}

	/**
	 * バッチを実行する
	 * @param statements
	 * @return
	 * @exception SQLException 
	 */
	public ResultSetDataHolder2 executeBatUpdate(String[] statements) throws SQLException {
		Statement statement = null;
		ResultSetDataHolder2 sdh=null;
		// Returns null when there is no main connection.
		if (_con == null)
			return sdh;

		try {
				boolean[] ret = new boolean[statements.length];
				long time = System.currentTimeMillis();
				// Statements run in array order. An SQLException ends the loop and propagates, so
				// no holder is returned for a partial batch.
				for (int i = 0; i < ret.length; i++) {
					ret[i] = execute(statements[i]);
				}
				time = System.currentTimeMillis() - time;
				// One row per statement holds the boolean from execute and the statement text; the
				// time recorded is the wall-clock total for the whole batch.
				sdh = createRdh2(new String[] { "Returns", "Statement" }, null);
				for (int i = 0; i < ret.length; i++) {
					sdh.addRow(new String[] { String.valueOf(ret[i]),
							statements[i] });
				}
				sdh.setWrapTime(time);
		} finally {
			// The transaction time is set in finally, so it is recorded whether the batch succeeds
			// or fails.
			setTransactionTime(true);
			if (statement != null)
				statement.close();
		}
		return sdh;
	}


	 /**
	  * get difference part info of source and target database 
	  * @param resourceType
	  * @param schemaName
	  * @param withValue
	  * @return ResultSetDataHolder2 result data
	  */
	 public ResultSetDataHolder2 getDiffInfoOf(DBResourceType resourceType,String schemaName,boolean withValue)
	 {
		ResultSetDataHolder2 ret=null;
		try {
			// Only TABLE runs a query; any other resource type leaves ret null.
			switch (resourceType) {
			case TABLE:
				ret = executePrepareQuery(_SELECT_DIFF_TABLE
		 				 , new String[] {schemaName}
								 );
				break;
			default:
			}
		} catch (SQLException e) {
				// A query failure is logged and ret stays null, so callers see null rather than an
				// exception.
				fLogger.error("",e);
		}
		// The result is named from the schema and the type, for example DEF_PUBLIC_TABLE.
		if(ret!=null)ret.setTableNameE(String.format("DEF_%s_%s", schemaName,resourceType.name()));

		// Logs the connection's display string with the result, and does so even when ret is null.
		fLogger.debug(new StringBuilder("[").append(_info.getDisplayString()).append("] ret:[").append(ret).append("]").toString());
		return ret;
	 }

	/**
	 * Prints the column privileges and then the columns of one fixed table to standard output, and
	 * prints the stack trace of any SQLException instead of throwing it.
	 */
	public void test() 
	{
		try
		{
			DatabaseMetaData meta = getOrCreateExtraConnection().getMetaData();
			ResultSet rs0=meta.getTables(null, null, "%", new String[] { "TABLE" });
			rs0.getMetaData();
			System.out.println("3.-----------------------------------");
			//カラム権限取得
			ResultSet rs=meta.getColumnPrivileges(null, null, "イベント", null);
			ResultSetDataHolder2 rdh=RS2RDH(rs,true);
			System.out.println(rdh);

			rs=meta.getColumns(null, null, "イベント", null);
			System.out.println("4.-----------------------------------");
			rdh=RS2RDH(rs,true);
			System.out.println(rdh);
			
		}catch(SQLException e)
		{
			e.printStackTrace();
		}
	}
}
