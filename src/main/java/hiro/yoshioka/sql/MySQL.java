/*
 * Gives the MySQL-specific behaviour of a transactional SQL layer: it reads schema, table, routine
 * and DDL metadata from information_schema and SHOW statements into the resource tree returned by
 * getRoot, runs administrative statements (create/drop database, create user, process list), and
 * pulls the host and database name out of a jdbc:mysql URL. Metadata loading goes through
 * getOrCreateExtraConnection, so it does not use the connection that runs the user's own
 * statements. createDBTableDef and createDBProcedureDef walk the schemas and call one per-schema
 * loader each, and setTableText then fills each object's DDL text. Operations not handled here are
 * passed to the superclass in doOperation and canDoOperation. The inherited capturing flag and the
 * schemasError field are shared state set by the metadata readers.
 */
package hiro.yoshioka.sql;

import hiro.yoshioka.ast.sql.oracle.WolfSQLParserConstants;
import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.ProcedureType;
import hiro.yoshioka.sql.resource.TableType;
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
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MySQL extends AbsTransactionSQL implements IMYSQLDBConst {
    /**
     * Group 1 is everything after COMMENT=' up to the last single quote on that line, because .*
     * is greedy and does not cross a line break.
     */
    Pattern COMMENT_PATTERN = Pattern.compile("COMMENT='(.*)'");
    static Pattern DATABASE_PATTERN = Pattern.compile("jdbc:mysql://([^/]+)/([^?]+)");

    public static String getSuggestURL() {
        return "jdbc:mysql://192.168.0.1/<user_db>?zeroDateTimeBehavior=convertToNull";
    }

    protected MySQL(Driver ds) {
        super(ds);
    }

    /**
     * tokenImageから単語のトークンを抜き出し、カンマ区切りで返す
     */
    @Override
    protected String getSupportToken() {
        // Keeps only the token images that are a double-quoted run of word characters, so quoted
        // punctuation and entries such as <EOF> are dropped. For example, "SELECT", "(" and "FROM"
        // give "SELECT,FROM".
        StringBuffer buf = new StringBuffer();
        Pattern p = Pattern.compile("\"(\\w+)\"");
        String tokenImages[] = WolfSQLParserConstants.tokenImage;
        for (int i = 0; i < tokenImages.length; i++) {
            Matcher m = p.matcher(tokenImages[i]);
            if (m.matches()) {
                buf.append(m.group(1)).append(",");
            }
        }
        // Removes the trailing comma from the last token. An empty result stays empty instead of
        // going negative.
        if (buf.length() > 0) {
            buf.setLength(buf.length() - 1);
        }
        return buf.toString();
    }

    /**
     * SQLの実行
     */
    public boolean doOperation(SQLOperationType operation, Request request)
            throws SQLException {
        // Only SELECT_SESSION is answered here, by putting the process list on the request. Its
        // result is always true, and every other operation returns whatever the superclass
        // returns.
        boolean retCode = true;
        switch (operation) {
            case SELECT_SESSION:
                request.setRDH(getSessionInfo());
                break;
            default:
                retCode = super.doOperation(operation, request);
                break;
        }
        return retCode;
    }

    public boolean canDoOperation(SQLOperationType operation) {
        switch (operation) {
            case CREATE_DATABASE:
            case DROP_DATABASE:
                // Database creation and dropping check the connection info object directly, while
                // the session list uses connected(); SELECT_LOCK is reported as unavailable
                // whatever the connection state.
                return _info.isConnected();
            case SELECT_SESSION:
                return connected();
            case SELECT_LOCK:
                return false;
            default:
                return super.canDoOperation(operation);
        }
    }

    public static void main(String[] args) {
        // Prints "mysql_s" and then "mysql_ssss": the [^?]+ group stops before the query string in
        // the first URL.
        System.out.println(getDatabaseName("jdbc:mysql://localhost/mysql_s?zeroDateTimeBehavior=convertToNull"));
        System.out.println(getDatabaseName("jdbc:mysql://localhost/mysql_ssss"));
    }

    ;

    public static String getDatabaseName(String urlString) {
        Matcher m = DATABASE_PATTERN.matcher(urlString);
        if (m.find()) {
            return m.group(2);
        }
        return null;
    }

    ;

    public static String getHostString(String urlString) {
        Matcher m = DATABASE_PATTERN.matcher(urlString);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }

    ;

    /**
     * Runs one SHOW CREATE TABLE per base table of the current schema (views are skipped) and
     * takes cell [0][2] of the string data as the CREATE text. The text inside COMMENT='...'
     * becomes the table comment, or "" when there is no such clause. The progress total is a fixed
     * 1000 whatever the number of tables.
     */
    protected void setComments(GettingResourceRequest request)
            throws SQLException {
        ResultSetDataHolder rsC = null;
        int row = 1000;
        request.beginTask("Grab Remarks", row);
        IDBSchema schema = getRoot().getCurrentSchema();
        IDBTable[] tables = schema.getTableOrViews();
        for (int i = 0; i < tables.length; i++) {
            if (tables[i].isTable()) {
                rsC = executePrepareQuery("SHOW CREATE TABLE "
                        + tables[i].getName(), new String[]{});
                String comment = rsC.getStringData()[0][2];
                Matcher m = COMMENT_PATTERN.matcher(comment);
                if (m.find()) {
                    comment = m.group(1);
                } else {
                    comment = "";
                }
                tables[i].setComment(comment);
                request.subTask(comment);
                request.worked(1);
            }
        }
    }

    public boolean createDatabase(String name, Properties properties)
            throws SQLException {
        // The properties argument is not forwarded; createSchema always receives null.
        return createSchema(name, null);
    }

    public boolean dropDatabase(String name) throws SQLException {
        // IF EXISTS in dropSchema means dropping a database that does not exist does not raise an
        // error.
        return dropSchema(name, true);
    }

    protected boolean createSchema(String schemaName, Properties properties)
            throws SQLException {
        // Returns true whenever execute does not throw; execute's own boolean result is discarded.
        String st = String.format("CREATE DATABASE  %s ", schemaName);
        execute(st);
        return true;
    }

    protected boolean dropSchema(String schemaName, boolean cascade)
            throws SQLException {
        String st = String.format("DROP DATABASE IF EXISTS %s", schemaName);
        return execute(st);
    }

    @Override
    public boolean existsTable(String schemaName, String tableName)
            throws SQLException {
        // Schema and table names are compared case-insensitively by upper-casing both sides. A
        // null schemaName or tableName throws NullPointerException from toUpperCase.
        String st = "SELECT COUNT(*) AS CNT FROM information_schema.TABLES WHERE UPPER(TABLE_SCHEMA)=? AND UPPER(TABLE_NAME)=? ";
        ResultSetDataHolder rdh = executePrepareQuery(st, new String[]{
                schemaName.toUpperCase(), tableName.toUpperCase()});
        // Counts of one or more mean the table exists; a missing CNT value reads as 0 and so gives
        // false.
        boolean ret = rdh.getIntDataDefaultZero(0, "CNT") > 0;
        fLogger.info(String.format(" schemaName[%s] tableName[%s] result[%b]",
                schemaName, tableName, ret));
        return ret;
    }

    @Override
    public void setMaxRowNum(int max) {
        // Values above 50,000,000 are clamped. For example, 60,000,000 logs a warning and stores
        // 50,000,000, while zero and negative values are passed on unchanged.
        if (max > 50000000) {
            fLogger.warn("setMaxRows() out of range. " + max + " > "
                    + 50000000);
            super.setMaxRowNum(50000000);
            return;
        }
        super.setMaxRowNum(max);
    }

    /**
     * データベースユーザーの追加
     */
    public boolean createUser(String user, String password,
                              String targetDatabaseName) throws SQLException {
        // User and password go through escapeLiteral before being placed in single quotes. The
        // GRANT runs only when a database name is given, with its backticks doubled for the quoted
        // identifier. The returned value comes from the last statement executed.
        String sql_statement = String
                .format("create user '%s' identified by '%s'",
                        escapeLiteral(user), escapeLiteral(password));
        boolean ret = execute(sql_statement);
        if (!StringUtil.isEmpty(targetDatabaseName)) {
            sql_statement = String.format("GRANT ALL ON `%s`.* TO '%s'",
                    targetDatabaseName.replace("`", "``"), escapeLiteral(user));
            ret = execute(sql_statement);
        }
        return ret;
    }

    /**
     * Doubles backslashes and then single quotes, so "o'b\c" becomes "o''b\\c". Null is returned
     * as null, and String.format would then print it as "null".
     */
    private static String escapeLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    public ResultSetDataHolder2 getSessionInfo() throws SQLException {
        // The process list is read on the extra connection, with no bind parameters.
        return this.executePrepareQuery(getOrCreateExtraConnection(), "SHOW FULL PROCESSLIST  ",
                (Object[]) null);
    }

    public ResultSetDataHolder2 getLockInfo() throws SQLException {
        return null;
    }

    public List<String> getTablePrimaryKeys(String catalog, String schema, String table)
            throws SQLException {
        List<String> items = new ArrayList<String>();
        // Joins table_constraints with key_column_usage on constraint name, schema and table,
        // keeping only PRIMARY KEY rows. Schema and table are matched case-insensitively.
        ResultSetDataHolder2 rdh = this
                .executePrepareQuery(
                        " SELECT k.column_name                                                             FROM information_schema.table_constraints t                                      JOIN information_schema.key_column_usage k USING(constraint_name,table_schema,table_name) WHERE t.constraint_type='PRIMARY KEY' AND upper(t.table_schema)=? AND upper(t.table_name)=?",
                        new String[]{schema.toUpperCase(),
                                table.toUpperCase()});
        for (int i = 0; i < rdh.getRowCount(); i++) {
            // Element 1 of each record row is read as the key column name.
            items.add(rdh.getStringRecordRow(i)[1].getString());
        }
        return items;
    }

    @Override
    public String getDefaultSchemaName() {
        // The default schema is the database part of the connection URL, or null when the URL does
        // not match DATABASE_PATTERN.
        return getDatabaseName(_info.getURLString());
    }

    @Override
    public Set<String> getSchemas() {
        ResultSet rs = null;
        Statement st = null;
        // LinkedHashSet keeps the order in which the query returns the names and drops duplicates.
        Set<String> retSet = new LinkedHashSet<String>();
        // Cleared first so that an error from an earlier call is not reported for this one.
        schemasError = null;
        try {
            st = getOrCreateExtraConnection().createStatement();
            rs = st.executeQuery("SELECT DISTINCT SCHEMA_NAME FROM information_schema.SCHEMATA");
            while (rs.next()) {
                retSet.add(rs.getString(1));
            }
            return retSet;
        } catch (Exception e) {
            fLogger.error("", e);
            // On any failure an empty set is returned instead of throwing. The error is logged
            // and kept for createDBSchemaDef, which rethrows it.
            schemasError = e instanceof SQLException ? (SQLException) e : new SQLException(e);
            return Collections.EMPTY_SET;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }
            if (st != null)
                try {
                    st.close();
                } catch (SQLException e) {
                }
            // Runs after the return value is fixed, so the log shows the collected names;
            // capturing is always reset here.
            fLogger.info("end [" + retSet + "]");
            capturing = false;
        }
    }

    protected void createDBTableDef(GettingResourceRequest request)
            throws SQLException {
        // The progress total is the number of schemas, even when only the selected schema is
        // loaded.
        request.beginTask("Grab table defenitions", getRoot().getSchemas().length);
        // Root > Schema > Table
        if (!request.targetType.isOnlySchema()) {
            // スキーマ内のテーブル定義の取得
            for (IDBSchema mschema : getRoot().getSchemas()) {
                createTableResouceSub(request, mschema);
                request.worked(1);
            }
        } else {
            // 選択されたスキーマのみ
            IDBSchema target_schema = (IDBSchema) request.selectionResource;
            createTableResouceSub(request, target_schema);
            request.worked(1);
        }
    }

    private boolean createTableResouceSub(GettingResourceRequest request,
                                          IDBSchema mschema) throws SQLException {
        // BASE TABLE, VIEW and SYSTEM VIEW are mapped explicitly. Every other type is recorded
        // as TABLE.
        String query = "SELECT TABLE_NAME, CASE TABLE_TYPE " + "WHEN 'BASE TABLE' THEN 'TABLE' "
                + " WHEN 'VIEW' THEN 'VIEW' "
                + " WHEN 'SYSTEM VIEW' THEN 'VIEW'  ELSE 'TABLE' END  AS TABLE_TYPE "
                + "FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ?   ";

        // TABLE_SCHEMA is matched exactly here, while the routine loader compares upper-cased
        // names.
        ResultSetDataHolder rdh = executePrepareQuery(getOrCreateExtraConnection(), query, new String[]{mschema
                .getName()});
        for (int i = 0; i < rdh.getRowCount(); i++) {
            // TABLE_NAME, TABLE_TYPE
            String tableName = rdh.getStringData(i, "TABLE_NAME");
            String type = rdh.getStringData(i, "TABLE_TYPE").toUpperCase();
            DBTable dbTable = new DBTable(mschema);
            dbTable.setName(tableName);
            request.subTask(dbTable.getNameWithAsComment());
            dbTable.setTableType(type);
            // Columns are loaded only when doCaptureColumn allows it for this table and request.
            if (doCaptureColumn(dbTable, request)) {
                setTableColumns(mschema.getName(), dbTable);
            }
            mschema.putTable(dbTable);
            setResourceProperties(dbTable, i, rdh);

            // Cancellation is checked after the table has been stored, so the current table stays
            // in the schema.
            if (request.canceld()) {
                return false;
            }
        }
        return true;
    }

    protected void createDBProcedureDef(GettingResourceRequest request)
            throws SQLException {
        if (!request.targetType.isOnlySchema()) {
            IDBSchema[] schemas = getRoot().getSchemas();
            request.beginTask("DatabaseMetaData#getProcedures", schemas.length);
            for (IDBSchema mschema : schemas) {
                // Progress advances before the skip check, so skipped schemas still count toward
                // the total.
                request.worked(1);
                String sn = mschema.getName();
                if (isSkipSchemaAtGetAllMetaData(sn))
                    continue;

                createProcedureResouceSub(request, mschema);
                if (request.canceld()) {
                    return;
                }
            }
        } else {
            IDBSchema mschema = (IDBSchema) request.selectionResource;
            createProcedureResouceSub(request, mschema);
        }
    }

    protected boolean createProcedureResouceSub(GettingResourceRequest request,
                                                IDBSchema mschema) throws SQLException {
        String query = "SELECT ROUTINE_SCHEMA, ROUTINE_NAME,ROUTINE_TYPE,ROUTINE_COMMENT,ROUTINE_DEFINITION "
                + "FROM INFORMATION_SCHEMA.ROUTINES WHERE upper(ROUTINE_SCHEMA) = ? "
                + " AND ROUTINE_TYPE IN ('PROCEDURE','FUNCTION')";
        // The upper-cased schema name is compared with upper(ROUTINE_SCHEMA), so the match ignores
        // case.
        ResultSetDataHolder rdh = executePrepareQuery(getOrCreateExtraConnection(), query, new String[]{mschema
                .getUName()});
        System.out.println(rdh);
        for (int i = 0; i < rdh.getRowCount(); i++) {
            // ROUTINE_NAME, ROUTINE_TYPE, ROUTINE_COMMENT, ROUTINE_DEFINITION
            String tableName = rdh.getStringData(i, "ROUTINE_NAME");
            String type = rdh.getStringData(i, "ROUTINE_TYPE")
                    .toUpperCase();
            String comment = rdh.getStringData(i, "ROUTINE_COMMENT");
            String ddl = rdh.getStringData(i, "ROUTINE_DEFINITION");

            // Routine names containing a slash, a backslash or BIN$ are not added to the schema.
            if (tableName.indexOf("/") >= 0 || tableName.indexOf("\\") >= 0
                    || tableName.indexOf("BIN$") >= 0) {
                continue;
            }
            DBTable dbProcudure = new DBTable(mschema);
            dbProcudure.setName(tableName);
            dbProcudure.setComment(comment);
            dbProcudure.setProcedureType(ProcedureType.parse(type));
            // PROCEDURE or an unrecognised routine type becomes TableType.PROCEDURE; every other
            // parsed type becomes FUNCTION.
            if (dbProcudure.getProcedureType().isProcedureOrUnknown()) {
                dbProcudure.setTableType(TableType.PROCEDURE);
            } else {
                dbProcudure.setTableType(TableType.FUNCTION);
            }
            dbProcudure.setText(ddl);
            // Parameter columns are fetched only when loading all schemas, not in schema-only
            // mode.
            if (!request.targetType.isOnlySchema()) {
                dbProcudure.setResources(this.getProcedureColumns(
                        mschema.getName(), dbProcudure));
            }
            mschema.putProcedure(dbProcudure);
            // The routine is stored before cancellation is checked, so it stays in the schema even
            // if the loop stops.
            setResourceProperties(dbProcudure, i, rdh );
            request.subTask(dbProcudure.toString());
            if (request.canceld()) {
                // 取消されたら中断
                return false;
            }
        }
        return true;
    }

    /*
     * テーブルリスト取得
     */
    public Set<String> getTables(String schema) {
        java.sql.PreparedStatement pre = null;
        ResultSet rsC = null;
        try {
            // Reports the metadata fetch on the extra connection and sets capturing until the
            // finally block clears it.
            this.notifyExecute(getOrCreateExtraConnection(), SQLExecutionStatus.GET_META_TABLE);
            capturing = true;
            pre = getOrCreateExtraConnection()
                    .prepareStatement("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_TYPE='BASE TABLE'" ,
                            ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            pre.setString(1, schema);
            rsC = pre.executeQuery();
            // TreeSet returns the base-table names sorted and without duplicates; views are
            // excluded by the TABLE_TYPE filter.
            Set<String> retSet = new TreeSet<String>();
            while (rsC.next()) {
                retSet.add(rsC.getString("TABLE_NAME"));
            }
            return retSet;
        } catch (Exception e) {
            fLogger.error("", e);
            // Any failure is logged and an empty set is returned instead of throwing.
            return Collections.EMPTY_SET;
        } finally {
            fLogger.info("end");
            capturing = false;
            try {
                if (rsC != null) rsC.close();
                if (pre != null) pre.close();
            } catch (SQLException e) {
            }
        }
    }

    protected boolean setTableText(GettingResourceRequest request)
            throws SQLException {
        boolean retCode = true;
        ResultSetDataHolder rdh = null;
        String show_query = null;
        // In selected-resource mode only an IDBTable selection is handled: a table uses SHOW
        // CREATE TABLE and anything else uses SHOW CREATE VIEW. The method returns false when no
        // row comes back.
        if (request.targetType.isOnlySelectedResouce()) {
            // テーブル単位のDDL取得
            request.beginTask(String.format("SCHEMA[%s] GET_DDL ",
                    request.selectionResource.getName()), 3);
            if (request.selectionResource instanceof IDBTable) {
                IDBTable tbl = (IDBTable) request.selectionResource;
                if (tbl.isTable())
                    show_query = String.format("show create table %s.%s",
                            tbl.getParent().getName(), tbl.getName());
                else
                    show_query = String.format("show create view %s.%s", tbl
                            .getParent().getName(), tbl.getName());

                rdh = executePrepareQuery(getOrCreateExtraConnection(), show_query,
                        StringUtil.EMPTY_STRING_ARRAY);
                if (rdh.getRowCount() > 0) {
                    // DDLは３カラム目に入っている
                    tbl.setText(rdh.getStringRecordRow(0)[2].getString());
                } else {
                    retCode = false;
                }
            }
        } else {
            // In all-schemas mode each entry from getTableOrSystemTables gets its DDL through
            // setDDLToTable. Its boolean is ignored, so retCode stays true.
            IDBSchema[] schemas = getRoot().getSchemas();
            for (int i = 0; i < schemas.length; i++) {
                List<IDBTable> tableSet = schemas[i]
                        .getTablesList(TableType.TABLE_OR_VIEW_OR_PROCEDURE_OR_FUNCTION_SET);
                IDBTable[] prs = schemas[i].getTableOrSystemTables();
                request.beginTask(String.format("SCHEMA[%s] GET_DDL ",
                        schemas[i].getName()), tableSet.size());
                for (IDBTable tbl : prs) {
                    request.subTask(String.format("%s[%s]", tbl
                            .getTableType(), tbl.getName()));
                    setDDLToTable(schemas[i], tbl);
                    request.worked(1);
                }
            }
        }
        return retCode;
    }

    private boolean setDDLToTable(IDBSchema schema, IDBTable tbl) throws SQLException {
        String show_query = null;
        // Picks the SHOW CREATE statement that matches the object's type, using the
        // schema-qualified name. SYSTEM_TABLE is handled the same way as TABLE.
        switch (tbl.getTableType()) {
            case TABLE:
            case SYSTEM_TABLE:
                show_query = String.format("show create table %s.%s",
                        schema.getName(), tbl.getName());
                break;
            case VIEW:
                show_query = String.format("show create view %s.%s",
                        schema.getName(), tbl.getName());
                break;
            case PROCEDURE:
                show_query = String.format("show create procedure %s.%s",
                        schema.getName(), tbl.getName());
                break;
            case FUNCTION:
                show_query = String.format("show create function %s.%s",
                        schema.getName(), tbl.getName());
                break;
        }
        ResultSetDataHolder2 rdh = this.executePrepareQuery(getOrCreateExtraConnection(),
                show_query, StringUtil.EMPTY_STRING_ARRAY);
        if (rdh.getRowCount() > 0) {
            // DDLは３カラム目に入っている
            tbl.setText(rdh.getStringRecordRow(0)[2].getString());
            return true;
        } else {
            return false;
        }
    }

    protected void getTrigger(GettingResourceRequest request)
            throws SQLException {
        fLogger.fatal("Not support yet...");
    }

    /**
     * Limits a query to the first 30 rows, starting at offset 0.
     */
    public static String getLimitString() {
        return "LIMIT 0, 30";
    }

    @Override
    protected void getSequence(GettingResourceRequest request) throws SQLException {
        fLogger.fatal("Not support yet...");
    }
}
