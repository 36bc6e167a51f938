/*
 * Adapts the general SQL layer to SQL Server: transaction calls, table drop and existence checks,
 * and schema and primary-key lookups through INFORMATION_SCHEMA, plus parsing of host and database
 * name from a jdbc:sqlserver URL with one shared regex. Metadata queries run on the connection
 * from getOrCreateExtraConnection, and getSchemas records its failure in schemasError instead of
 * throwing.
 */
package hiro.yoshioka.sql;

import hiro.yoshioka.ast.sql.oracle.WolfSQLParserConstants;
import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.util.StringUtil;

import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLServerSQL extends GeneralSQL {
	private static Pattern DATABASE_PATTERN = Pattern.compile(
			"jdbc:sqlserver://([^;]+);.*databaseName=([^;]+)",Pattern.CASE_INSENSITIVE);
	
	protected SQLServerSQL(Driver driver) {
		super(driver);
	}

	/**
	 * Prints a host, a database name, and then null, because the MySQL URL does not match the
	 * pattern.
	 */
	public static void main(String[] args) {
		System.out.println(getHostString("jdbc:sqlserver://127.0.0.1:1433;databaseName=<NAME>;selectMethod=cursor"));
		System.out.println(getDatabaseName("jdbc:sqlserver://127.0.0.1:1433;databaseName=<NAME>;selectMethod=cursor"));
		System.out.println(getDatabaseName("jdbc:mysql://localhost/mysql_ssss"));
	}
	/**
	 * Only logs and reports success; nothing is sent on the connection.
	 */
	public boolean commit() {
		fLogger.trace("now autoCommit=true");
		return true;
	}
	/**
	 * Like commit, only logs and returns true.
	 */
	public boolean rollback(){
		fLogger.trace("now autoCommit=true");
		return true;
		
	}
	/**
	 * Builds DROP TABLE, schema-qualified only when schemaName is non-empty, and runs it with no
	 * bind values; any SQLException propagates to the caller.
	 */
	protected boolean dropTable(String schemaName,IDBTable table, boolean cascade,boolean quoteTableName) throws SQLException{
		StringBuilder st = new StringBuilder();

		if (StringUtil.isEmpty(schemaName)) {
			st.append(String.format("DROP TABLE %s", table.getName()));
		}else{
			st.append(String.format("DROP TABLE %s.%s", schemaName,table.getName()));
		}
		executePrepare(st.toString(),EMPTY);
		return true;
	}
	public boolean existsTable(String schemaName,String tableName) throws SQLException{
		// Both sides are upper-cased so the match ignores case; any positive count means the table
		// exists.
		String sql ="SELECT count(*) as CNT  FROM INFORMATION_SCHEMA.TABLES  "
				+ "where upper(table_schema) = ? and upper(table_name) = ?";
		ResultSetDataHolder rdh = executePrepareQuery(sql, new String[]{schemaName.toUpperCase(),tableName.toUpperCase()});

		if(rdh.getIntDataDefaultZero(0,"CNT") > 0){
			return true;
		}else{
			return false;
		}
	}	
	public boolean canDoOperation(SQLOperationType operation){
		switch(operation){
			case CREATE_SCHEMA:
				// schema creation is not supported here
				return false;
				
		}
		return super.canDoOperation(operation);
	}
	
	public String getDefaultSchemaName(){
		String user = this._info.getAuthenticate().getUser();
		// The sa login, compared case-insensitively, maps to dbo; any other user name is used as
		// the schema name.
		if ("sa".equalsIgnoreCase(user) ) {
			return "dbo";
		}else {
			return user;
		}
	}
    public static String getHostString(String urlString){
        Matcher m = DATABASE_PATTERN.matcher(urlString);
        // find is used rather than matches, so text after the database name is allowed; no match
        // returns null.
        if(m.find()){
            return m.group(1);
        }else{
            return null;
        }
    }
    public static String getDatabaseName(String urlString){
        Matcher m = DATABASE_PATTERN.matcher(urlString);
        if(m.find()){
            return m.group(2);
        }else{
            return null;
        }
    }
    
    
	public Set<String> getSchemas(){
		ResultSet rs = null;
		Statement st = null;
		// Insertion order keeps the rows in query order, and duplicate names collapse into one
		// entry.
		Set<String> retSet = new LinkedHashSet<>();
		// Cleared first so an error from an earlier call is not left behind after a success.
		schemasError = null;
		try {
			st = getOrCreateExtraConnection().createStatement();
			rs = st.executeQuery("SELECT SCHEMA_NAME \"TABLE_SCHEM\" from INFORMATION_SCHEMA.SCHEMATA");
			while(rs.next()){
				retSet.add(rs.getString(1));
			}

			return retSet;
		} catch (Exception e) {
			fLogger.error("",e);
			// Any failure yields an immutable empty set; the error is kept for createDBSchemaDef,
			// which rethrows it.
			schemasError = e instanceof SQLException ? (SQLException) e : new SQLException(e);
			return Collections.EMPTY_SET;
		} finally {
			if(rs!=null){try{rs.close();}catch(SQLException e){}}
			if(st!=null){try{st.close();}catch(SQLException e){}}
			fLogger.info("end ["+retSet+"]");
		}	
	}
	public List<String> getTablePrimaryKeys(String catalog, String schema, String table)throws SQLException {
		List<String> items = new ArrayList<>();
		// Joins constraints to their key columns by table and constraint name and sorts by
		// ordinal_position, so a composite key comes back in key-column order.
		String sql ="select column_name  from INFORMATION_SCHEMA.TABLE_CONSTRAINTS pk ,  INFORMATION_SCHEMA.KEY_COLUMN_USAGE c "
			+" where upper(pk.TABLE_NAME) = ? and upper(pk.table_schema) = ? "
			+" and CONSTRAINT_TYPE = 'PRIMARY KEY' "
			+" and c.TABLE_NAME = pk.TABLE_NAME and c.CONSTRAINT_NAME = pk.CONSTRAINT_NAME "
			+" order by ordinal_position ";
		ResultSet rs = null;
		PreparedStatement st = null;
		try {
			st = getOrCreateExtraConnection().prepareStatement(sql);
			// Bind order follows the placeholders: table first, then schema, both upper-cased to
			// compare with upper().
			st.setString(1,table.toUpperCase());
			st.setString(2,schema.toUpperCase());
			rs = st.executeQuery();
			while(rs.next()){
				items.add(rs.getString(1));
			}
			return items;
		} catch (Exception e) {
			fLogger.error("",e);
			// Failures are logged and give an immutable empty list instead of an exception.
			return Collections.EMPTY_LIST;
		} finally {
			if(rs!=null){try{rs.close();}catch(SQLException e){}}
			if(st!=null){try{st.close();}catch(SQLException e){}}
			fLogger.info("end ["+items+"]");
		}			
	}
	
	protected String getSupportToken(){
		StringBuffer buf = new StringBuffer();
		
		// Keeps only token images that are a single quoted word, so a quoted SELECT would yield
		// SELECT; all other images are skipped.
		Pattern p = Pattern.compile("\"(\\w+)\"");
		String[] str = WolfSQLParserConstants.tokenImage;
		for(int i=0;i<str.length;i++){
			Matcher m = p.matcher(str[i]);
			if(m.matches()){
				buf.append(m.group(1)).append(",");
			}
		}
		// Drops the trailing comma; the length check keeps an empty result from calling
		// setLength(-1).
		if(buf.length()>0){
			buf.setLength(buf.length()-1);
		}
		return buf.toString();
	}

	public static String getSuggestURL() {
		return "jdbc:sqlserver://127.0.0.1:1433;databaseName=<NAME>";
	}

	public static String getLimitString() {
		return "WHERE ROWNUM < 30";
	}
}
