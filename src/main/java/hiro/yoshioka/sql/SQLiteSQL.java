/*
 * Adapts the shared transaction-SQL layer to SQLite. The resource tree is built from JDBC
 * DatabaseMetaData on the extra connection. createDBTableDef creates schemas on demand and builds
 * tables, and for real tables it calls setTableColumns, which loads primary keys, reads columns
 * and parses size and scale out of the declared type text. Table DDL and existence checks query
 * sqlite_master directly, and dropTable issues DROP TABLE IF EXISTS. Commit and rollback send
 * nothing to the connection and report success; schema creation is refused, and triggers,
 * sequences, sessions and locks are not provided.
 */
package hiro.yoshioka.sql;

import hiro.yoshioka.ast.sql.oracle.WolfSQLParserConstants;
import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.resource.DBColumn;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.util.SQLDataType;
import hiro.yoshioka.util.SQLUtil;
import hiro.yoshioka.util.StringUtil;

import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQL for SQLite
 */
public class SQLiteSQL extends AbsTransactionSQL {

    /**
     * Captures the size and the optional scale inside parentheses, e.g. "NUMERIC(10.2)" gives
     * group 1 "10" and group 3 "2", while "VARCHAR(255)" gives only group 1 "255".
     */
    Pattern SIZE_PATTERN = Pattern.compile(".*[(](\\d+)([.](\\d+))?[)].*");

    /**
     * Applied by getMetaData to the connection URL with find(), where group 1 takes everything
     * after the last slash, so "jdbc:sqlite:/data/sample.db" yields "sample.db".
     */
    Pattern DBNAME_PATTERN = Pattern.compile(".*[/](.*)(\\.db)?");

    /**
     * Template URL in which the angle-bracket placeholders stand for a file path and a database
     * name.
     */
    public static String getSuggestURL() {
        return "jdbc:sqlite:<AbsoluteFilePath>/<dbName>";
    }

    protected SQLiteSQL(Driver driver) {
        super(driver);
    }

    @Override
    public boolean commit() {
        // Nothing is sent to the connection and true is always returned, as the trace message says
        // auto-commit is on.
        fLogger.trace("now autoCommit=true");
        return true;
    }

    @Override
    public boolean rollback() {
        // Same as commit: nothing is rolled back on the connection and true is returned.
        fLogger.trace("now autoCommit=true");
        return true;
    }

    @Override
    protected DBRoot getMetaData(GettingResourceRequest request) {
        // Stays null if the superclass call throws, because the exception is only printed and root
        // is still returned.
        DBRoot root = null;
        try {
            root = super.getMetaData(request);
            Matcher m = DBNAME_PATTERN.matcher(_info.getURLString());
            // If the URL has no slash the pattern fails, and the root falls back to the fixed name
            // SQLite.
            if (m.find()) {
                root.setName(m.group(1));
            } else {
                root.setName("SQLite");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * return support token
     */
    protected String getSupportToken() {
        // Joins every parser token image that is a single quoted word into a comma-separated list,
        // e.g. "\"SELECT\"" contributes SELECT.
        StringBuffer buf = new StringBuffer();
        final Pattern p = Pattern.compile("\"(\\w+)\"");
        String[] tokens = WolfSQLParserConstants.tokenImage;
        for (int i = 0; i < tokens.length; i++) {
            Matcher m = p.matcher(tokens[i]);
            if (m.matches()) {
                buf.append(m.group(1)).append(",");
            }
        }
        // Drops the trailing comma; with no matching tokens the buffer stays empty and an empty
        // string is returned.
        if (buf.length() > 0) {
            buf.setLength(buf.length() - 1);
        }
        return buf.toString();
    }

    public boolean canDoOperation(SQLOperationType operation) {
        // Schema creation is always refused for SQLite; every other operation is decided by the
        // superclass.
        switch (operation) {
        case CREATE_SCHEMA:
            return false;
        default:
            return super.canDoOperation(operation);
        }
    }

    /**
     * create DB Procedure definition
     * 
     * @throws SQLException
     */
    protected void createDBProcedureDef(GettingResourceRequest request)
            throws SQLException {
    }

    /**
     * create DB table definition
     * 
     * @throws SQLException
     */
    protected void createDBTableDef(GettingResourceRequest request)
            throws SQLException {
        ResultSetDataHolder rdh = null;

        DatabaseMetaData meta = getOrCreateExtraConnection().getMetaData();

        // Null for catalog, schema, name and types asks for every object the driver lists, one row
        // per object.
        rdh = RS2RDH(meta.getTables(null, null, null, null), true, null, null);
        DBRoot root = getRoot();
        // create DB table definition
        for (int i = 0; i < rdh.getRowCount(); i++) {
            String tableSchem = rdh.getStringData(i, "TABLE_SCHEM");
            String tableName = rdh.getStringData(i, "TABLE_NAME");
            String type = rdh.getStringData(i, "TABLE_TYPE").toUpperCase();
            // Rows of type INDEX are skipped and never become tables.
            if ("INDEX".equalsIgnoreCase(type)) {
                continue;
            }
            // Schemas are created lazily and keyed by TABLE_SCHEM, so later rows with the same
            // schema reuse the same DBSchema.
            IDBSchema mschema = (IDBSchema) root.getResource(tableSchem);
            if (mschema == null) {
                mschema = new DBSchema(root);
                mschema.setName(tableSchem);
                root.putResource(mschema.getName(), mschema);
            }
            DBTable dbTable = new DBTable(mschema);
            dbTable.setName(tableName);
            dbTable.setTableType(type);

            // Columns are loaded only when isTable is true for the stored type; other objects are
            // stored without columns.
            if (dbTable.isTable()) {
                setTableColumns(mschema.getName(), dbTable);
            }
            mschema.putTable(dbTable);
            // Row index i ties the table's extra properties to this same metadata row.
            setResourceProperties(dbTable, i, rdh);
        }
    }

    /**
     * set Table's columns
     * 
     * @param table
     * @throws SQLException
     */
    public void setTableColumns(String schema, IDBTable table)
            throws SQLException {
        // sqlite_sequence gets two fixed columns, name as VARCHAR(256) and seq as INTEGER, without
        // a metadata lookup, and the method returns early.
        if ("sqlite_sequence".equals(table.getName())) {
            DBColumn col = new DBColumn(table);
            col.setName("name");// name
            col.setNotNull(true);
            col.setDataTypeString(SQLDataType.VARCHAR.name());
            col.setDataType(SQLDataType.VARCHAR);
            col.setSize(256);
            col.setDecimalDigits(0);
            table.putResource(col.getName(), col);
            col = new DBColumn(table);
            col.setName("seq");// name
            col.setNotNull(true);
            col.setDataTypeString(SQLDataType.INTEGER.name());
            col.setDataType(SQLDataType.INTEGER);
            col.setSize(38);
            col.setDecimalDigits(38);
            table.putResource(col.getName(), col);

            return;
        }

        List<String> pkey = null;
        // For a synonym, the comment must split on the dot into exactly two parts, as in "main.t",
        // to fetch the referenced table's keys; otherwise pkey stays null and no column gets key
        // data.
        if (table.isSynonym()) {
            if (!StringUtil.isEmpty(table.getComment())) {
                String[] spl = table.getComment().split("[.]");
                if (spl.length == 2) {
                    pkey = getTablePrimaryKeys(null, spl[0], spl[1]);
                }
            }
        } else {
            pkey = getTablePrimaryKeys(null, schema, table.getName());
        }
        ResultSet rs = null;
        Statement st = null;
        try {
            DatabaseMetaData meta = getOrCreateExtraConnection().getMetaData();
            // Columns are matched by table name only, with % taking every column; positions 4, 6
            // and 11 are COLUMN_NAME, TYPE_NAME and NULLABLE in the JDBC layout.
            rs = meta.getColumns(null, null, table.getName(), "%");
            while (rs.next()) {
                DBColumn col = new DBColumn(table);
                col.setName(rs.getString(4));// name
                col.setNullable((short) rs.getInt(11));

                if (pkey != null) {
                    col.setPKey(pkey);
                }
                col.setDataTypeString(rs.getString(6));// type
                SQLDataType.parse(col.getDataTypeString());
                // Each column's data type is stored as VARCHAR whatever its declared type, and
                // size and scale start at 0 until the type text is parsed.
                col.setDataType(SQLDataType.parse(Types.VARCHAR));
                col.setSize(0);
                col.setDecimalDigits(0);

                // take size and decimal digits from a type like "NUMERIC(10.2)"
                try {
                    String typeName = col.getDataTypeString();
                    Matcher m = SIZE_PATTERN.matcher(typeName);
                    // A parse failure is swallowed, which leaves the 0 defaults and the type text
                    // as they were.
                    if (m.find()) {
                        if (!StringUtil.isEmpty(m.group(1))) {
                            col.setSize(Integer.parseInt(m.group(1)));
                        }
                        if (!StringUtil.isEmpty(m.group(3))) {
                            col.setDecimalDigits(Integer.parseInt(m.group(3)));
                        }

                        // Cuts the text from the last opening parenthesis, so "NUMERIC(10.2)" is
                        // stored as NUMERIC.
                        col.setDataTypeString(typeName.replaceAll(
                                "(.*)[(].*", "$1"));
                    }
                } catch (Exception e) {
                }

                // The limit is requested from the connection again for each column added.
                col.setMaxColumnNameLength(SQLUtil
                        .getMaxColumnNameBytes(getOrCreateExtraConnection()));

                table.putResource(col.getName(), col);
            }
        } catch (Exception e) {
            // Errors are logged, not thrown, so a table keeps any columns added before the
            // failure.
            fLogger.warn("Error [" + schema + "] table[" + table + "]", e);
        } finally {
            // Closing in finally releases the metadata cursor on both the normal and the error
            // path.
            if (rs != null) {
                rs.close();
            }
            if (st != null) {
                st.close();
            }
        }
    }

    /**
     * setTableText
     */
    protected boolean setTableText(GettingResourceRequest request)
            throws SQLException {
        boolean retCode = true;
        ResultSetDataHolder rdh = null;
        // Only requests for the selected resource are served; other request types are logged and
        // still return true.
        if (request.targetType.isOnlySelectedResouce()) {
            // The task is announced with three units of work.
            request.beginTask(String.format("SCHEMA[%s] GET_DDL ",
                    request.selectionResource.getName()), 3);
            if (request.selectionResource instanceof IDBTable) {// only table
                                                                // is be
                                                                // available
                IDBTable tbl = (IDBTable) request.selectionResource;
                System.out.println("table??? ="
                        + tbl.getTableType().name());
                // Compares upper(tbl_name) with the table's upper-case name, so the match ignores
                // case, and reads the sql column holding the CREATE statement.
                rdh = executePrepareQuery(
                        getOrCreateExtraConnection(),
                        "select sql from sqlite_master  where type='table' and upper(tbl_name) = ? ",
                        new String[] { tbl.getUName() });
                if (rdh.getRowCount() > 0) {
                    System.err.println(" ret==== trueeeeee" + rdh);
                    // Element 1 of the first record row is taken as the sql value.
                    tbl.setText(rdh.getStringRecordRow(0)[1].getString());
                } else {
                    System.err.println(" ret==== false");
                    // No matching row means there is no DDL, and the caller receives false.
                    retCode = false;
                }
            }
        } else {
            fLogger.fatal("not support yet");
        }
        return retCode;

    }

    /**
     * Set Trigger's text information
     * 
     * @throws SQLException
     */
    protected void getTrigger(GettingResourceRequest request)
            throws SQLException {
        fLogger.fatal("Not support yet...");
    }

    /**
     * get SessionInfo
     * 
     * @return
     */
    public ResultSetDataHolder2 getSessionInfo() throws SQLException {
        // Returns null; no session data is collected for SQLite.
        return null;
    }

    /**
     * get LockInfo
     * 
     * @return
     */
    public ResultSetDataHolder2 getLockInfo() throws SQLException {
        // Returns null; no lock data is collected.
        return null;
    }

    /**
     * set comments
     * 
     * @throws SQLException
     */
    protected void setComments(GettingResourceRequest request)
            throws SQLException {

    }

    /**
     * get sequence
     * 
     * @throws SQLException
     */
    protected void getSequence(GettingResourceRequest request)
            throws SQLException {
        fLogger.fatal("Not support yet...");
    }

    /**
     * return true if exists table
     * 
     * @param schemaName
     * @param tableName
     * @return
     * @throws SQLException
     */
    public boolean existsTable(String schemaName, String tableName)
            throws SQLException {
        // Counts sqlite_master rows of type table whose name equals tableName exactly; a missing
        // count reads as 0, so the result is false.
        ResultSetDataHolder rdh = executePrepareQuery(
                "select count(*) AS CNT from sqlite_master  where type='table' and name=?",
                new String[] { tableName });
        if (rdh.getIntDataDefaultZero(0, "CNT") > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * drop table
     * 
     * @param schemaName
     * @param table
     * @return
     * @throws SQLException
     */
    protected boolean dropTable(String schemaName, IDBTable table,
            boolean cascade, boolean quoteTableName)
            throws SQLException {
        // Builds DROP TABLE IF EXISTS with an optional schema prefix, e.g. schema main and table t
        // give "DROP TABLE IF EXISTS main.t", so SQLite reports no error for a missing table.
        StringBuilder st = new StringBuilder();
        if (StringUtil.isEmpty(schemaName)) {
            st.append(String.format("DROP TABLE IF EXISTS %s", table.getName()));
        } else {
            st.append(String.format("DROP TABLE IF EXISTS %s.%s", schemaName,
                    table.getName()));
        }
        executePrepare(st.toString(), EMPTY);

        // True is returned once executePrepare completes without throwing.
        return true;
    }
}
