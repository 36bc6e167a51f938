/*
 * Runs SQL through JDBC for one database connection and adds transactions, counting, bulk copy and
 * structure comparison on top of AbsBasicSQL. doOperation is the main entry: it copies a
 * TransactionRequest's timeout and row limit into fields, dispatches on SQLOperationType to the
 * matching method, writes results back onto the request, and resets both fields to zero in its
 * finally. Each statement made through getStatement or getPrepareStatement gets those limits and
 * is recorded in fActiveStatement, so cansel can cancel the latest one. fTrunsactionTime marks
 * possible uncommitted work: executePrepare, executeBatUpdate, executePrepareCall and
 * execute(ReflectionPreparedStatement) set it, commit and rollback clear it, and listeners hear
 * each change. Mirroring copies schemas, then tables and rows, from this connection to another
 * ITransactionSQL, adding a result row to the request for each schema and table.
 */
package hiro.yoshioka.sql;

import hiro.yoshioka.ast.sql.util.BindInfo;
import hiro.yoshioka.sdh.BindObject;
import hiro.yoshioka.sdh.ResultSetMetaCopy;
import hiro.yoshioka.sdh.diff.DiffCatalog;
import hiro.yoshioka.sdh.diff.DiffToResultSetDataHolder;
import hiro.yoshioka.sdh2.ReflectionPreparedStatement;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.CallRequest;
import hiro.yoshioka.sql.engine.DataGenerateRequest;
import hiro.yoshioka.sql.engine.DifferenceInStructureRequest;
import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.engine.TwoDatabasesRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.OutPutParameter;
import hiro.yoshioka.sql.params.Parameter;
import hiro.yoshioka.sql.resource.DBCrossRefference;
import hiro.yoshioka.sql.resource.DBResourceType;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBSequence;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.INameFamily;
import hiro.yoshioka.sql.util.SQLUtil2;
import hiro.yoshioka.util.SQLDataType;
import hiro.yoshioka.util.SQLUtil;
import hiro.yoshioka.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Date;
import java.util.Properties;
import java.util.Set;

import com.orangesignal.csv.CsvWriter;
import com.orangesignal.csv.handlers.ResultSetHandler;

public abstract class AbsTransactionSQL extends AbsBasicSQL implements ITransactionSQL {

    static final String savepointName = "mySavePoint";
    static final String savepointNameExtra = "myExtraSavePoint";
    /**
     * True once a write may have left uncommitted work. canDoOperation offers COMMIT only while it
     * is true. Change it only through setTransactionTime, so listeners receive transactionStarted
     * and transactionEnded.
     */
    private boolean fTrunsactionTime;
    protected static final int DEFAULT_ROW_NUM = 1000;
    /**
     * The statement most recently created by getStatement or getPrepareStatement. cansel cancels
     * it and closeActiveStatement closes it. Creating a new statement replaces the reference
     * without closing the old one.
     */
    protected Statement fActiveStatement;
    /**
     * Timeout in seconds, passed to JDBC setQueryTimeout on each new statement. doOperation sets
     * it from the TransactionRequest and resets it to 0 afterwards, which JDBC treats as no limit.
     */
    private int queryTimeOut;
    /**
     * Row limit passed to setMaxRows after a cast to int, so values outside int range wrap. It is
     * 0 (no limit in JDBC) outside doOperation unless setMaxRowNum is called directly.
     */
    protected long maxRow;
    /**
     * Time of the last request. It is set by updateLatestRequestTime and by a successful isAlive
     * check.
     */
    private Date latestOperationTime;

    protected AbsTransactionSQL(Driver ds) {
        super(ds);
    }

    @Override
    public void updateLatestRequestTime() {
        latestOperationTime = new Date();
    }

    @Override
    public Date getLatestRequestTime() {
        return latestOperationTime;
    }

    @Override
    public Boolean isAlive(ConnectionProperties properties) throws SQLException {
        if (properties == null
                || !properties.getDatabaseType().enableKeepAlive()) {
            return null;
        }
        Connection con = null;
        try {
            // Overwrites the inherited _url field, so any later use of _url sees this connection's
            // URL.
            _url = properties.getProperty("url");
            fLogger.info("Driver=" + _driver + " THIS[" + this + "]");
            // With no driver loaded, the error text depends on the driver file. If the file
            // exists, the class is missing from it; otherwise the file itself is missing. Either
            // way an IllegalStateException is thrown.
            if (_driver == null) {
                File f = new File(properties.getDriverFilePath());
                String s = null;
                if (f.isFile() && f.exists()) {
                    s = String.format(Messages.getString("AbsBasicSQL.MissingClass"), properties.getDriverName(), properties.getDriverFilePath());
                } else {
                    s = String.format(Messages.getString("AbsBasicSQL.MissingJDBCDriverFile"), properties.getDriverFilePath());
                }
                throw new IllegalStateException(s);
            }
            fLogger.info("URL ACCEPT=" + _driver.acceptsURL(_url) + "ConnectionInfo:"
                    + properties);

            con = _driver.connect(_url, properties.getRelationalDBConnectionProperties());
            // Auto-commit is on, so the keep-alive statement cannot leave an open transaction on
            // this throwaway connection.
            con.setAutoCommit(true);
            // This goes through getPrepareStatement, so the current timeout and row limit apply
            // and fActiveStatement now points at this short-lived statement. An empty argument
            // array binds nothing.
            execute(con,
                    properties.getDatabaseType().getKeepAliveStatement(),
                    StringUtil.EMPTY_STRING_ARRAY);
            // Reached only when the keep-alive statement did not throw.
            latestOperationTime = new Date();
            return true;
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception e) {
                    ;
                }
            }
        }

    }

    public abstract ResultSetDataHolder2 getSessionInfo() throws SQLException;

    public abstract ResultSetDataHolder2 getLockInfo() throws SQLException;

    /**
     * Every case that reads treq needs the request to be a TransactionRequest; other request types
     * leave treq null. Results go back onto the request (setResult, setRDH, setResultCount or
     * output parameters). The returned flag is true unless the chosen method reports false. On
     * SQLException an EXCEPTION notification is sent for _con and the exception is rethrown; other
     * exception types skip that notification.
     */
    @Override
    public boolean doOperation(
            SQLOperationType Operation, Request request)
            throws SQLException {
        boolean retCode = true;

        fLogger.info("doOperation:" + Operation);
        // Copied onto rsUtil before dispatch, so it is in place for any result-set conversion the
        // chosen case performs.
        rsUtil.setMakeBlobData(request.makeBlob);
        TransactionRequest treq = null;

        if (request instanceof TransactionRequest) {
            treq = (TransactionRequest) request;
            queryTimeOut = treq.getTimeOut();
            // Only stores the value in maxRow; statements created during this call read it.
            setMaxRowNum(treq.getMaxRownum());
        }

        try {
            switch (Operation) {
                case RESOURCE_MIRRORING:
                    MirroringRequest mirroring_request = (MirroringRequest) request;
                    retCode = createMirroredTableTo(mirroring_request);
                    break;
                case DIFFERENCE_IN_STRUCTURE:
                    DifferenceInStructureRequest diff_request = (DifferenceInStructureRequest) request;
                    retCode = this.diff(diff_request);
                    break;
                case EXECUTE:
                    // execute(String) builds a plain Statement on _con, so this path ignores the
                    // timeout and row limit just set.
                    treq.setResult(execute(treq.getSQLStatement()));
                    break;
                case PREPARED_EXECUTE:
                // Trigger, function and procedure DDL use the same prepared executeUpdate path as
                // ordinary updates. The result is a one-row UpdateCount holder.
                case CREATE_TRIG_FNC_PROC:
                    treq.setRDH(executePrepare(treq.getSQLStatement()
                            , treq.getBindObjects()));
                    break;
                case PREPARED_EXECUTE_QUERY:
                    treq.setRDH(executePrepareQuery(treq.getSQLStatement()
                            , treq.getBindObjects()));
                    break;
                case EXECUTE_BAT:
                    treq.setRDH(
                            executeBatUpdate(treq.getSQLStatements()));
                    break;
                case PREPARED_CALL:
                    // Output values are written into the CallRequest's OutPutParameter objects.
                    // retCode stays true whatever statement.execute returned.
                    this.executePrepareCall((CallRequest) request);
                    break;
                case CANSEL:
                    retCode = cansel();
                    break;
                case COMMIT:
                    retCode = commit();
                    break;
                case ROLLBACK:
                    retCode = rollback();
                    break;
                // With no SQL on the request, the statement is built from the table, with the
                // schema as qualifier only when its name is non-empty. For example, schema HR and
                // table EMP give "SELECT COUNT(*) CNT FROM HR.EMP"; an empty schema name gives
                // "SELECT COUNT(*) CNT FROM EMP". count returns -1 when the query fails.
                case COUNT: {
                    String sql = treq.getSQLStatement();
                    if (StringUtil.isEmpty(treq.getSQLStatement())) {
                        IDBTable table = treq.getIDBTable();
                        IDBResource schema = table.getParent();
                        if (schema.getName().length() > 0) {
                            sql = String.format("SELECT COUNT(*) CNT FROM %s.%s", schema.getName(), table.getName());
                        } else {
                            sql = String.format("SELECT COUNT(*) CNT FROM %s", table.getName());
                        }
                    }
                    treq.setResultCount(count(sql));
                }
                break;
                // One COUNT statement is built per table, but only when the request carries no
                // SQL; otherwise the array keeps its null entries as created. counts returns a
                // holder with one CNT row per entry, in table order.
                case COUNTS: {
                    IDBTable[] tables = treq.getIDBTables();
                    String[] sqls = new String[tables.length];
                    if (StringUtil.isEmpty(treq.getSQLStatement())) {
                        for (int i = 0; i < tables.length; i++) {
                            IDBTable table = tables[i];
                            IDBResource schema = table.getParent();
                            if (schema.getName().length() > 0) {
                                sqls[i] = String.format("SELECT COUNT(*) CNT FROM %s.%s", schema.getName(), table.getName());
                            } else {
                                sqls[i] = String.format("SELECT COUNT(*) CNT FROM %s", table.getName());
                            }
                        }
                    }
                    treq.setRDH(counts(sqls));
                }
                break;
                case SELECT_ALL:
                    treq.setRDH(getAllData2(treq.getIDBTable(), treq));
                    break;
                case CREATE_LOGIN_ROLE:
                    retCode = createLoginRole(treq.getTitle(), treq.getExtra_properties());
                    break;
                case CREATE_SCHEMA:
                    retCode = createSchema(treq.getTitle(), treq.getExtra_properties());
                    break;
                case CREATE_DATABASE:
                    retCode = createDatabase(treq.getTitle(), treq.getExtra_properties());
                    break;
                // The column list and the placeholders both follow the iteration order of
                // getInsertValuesMap().keySet(), so getBindObjects must be in that same order.
                // Keys {ID, NAME} on table T give "INSERT INTO T (ID,NAME) VALUES ( ?,?) " (with
                // line breaks from %n).
                case DATA_GENERATE:
                    DataGenerateRequest dreq = (DataGenerateRequest) request;
                    StringBuilder sql_buf = new StringBuilder();

                    sql_buf.append(String.format("INSERT INTO %s %n", dreq.getTableName()));
                    sql_buf.append(String.format("  (%s) %n", (StringUtil.join(dreq.getInsertValuesMap().keySet(), ","))));
                    sql_buf.append("  VALUES ( ");

                    // Puts a comma before every placeholder except the first, giving one "?" per
                    // column.
                    boolean with_connma = false;
                    for (String s : dreq.getInsertValuesMap().keySet()) {
                        if (with_connma == true) {
                            sql_buf.append(",");
                        }
                        sql_buf.append("?");
                        with_connma = true;
                    }
                    sql_buf.append(") ");
                    dreq.setRDH(this.executePrepare(sql_buf.toString(), dreq.getBindObjects()));
                    break;
                default:
                    // Operations not handled here fall through to AbsBasicSQL.
                    retCode = super.doOperation(Operation, request);
            }
        } catch (SQLException e) {
            // The notification always names _con, even when the failing method used another
            // connection.
            notifyExecute(_con, SQLExecutionStatus.EXCEPTION, e.getMessage());
            throw e;
        } finally {
            // Runs on success and on failure, so the limits never leak into later calls that do
            // not set them again.
            this.queryTimeOut = 0;
            this.maxRow = 0;
        }
        return retCode;
    }

    /**
     * Returns a live forward-only, read-only ResultSet over every row of the table, qualified by
     * schema when its name is non-empty. The caller owns the ResultSet and must close it; the
     * table mirroring phase does so in its finally. The creating Statement stays open as
     * fActiveStatement.
     */
    @Override
    public ResultSet getAllData(IDBTable table) throws SQLException {
        IDBResource schema = table.getParent();
        Statement st = getStatement(_con
                , ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        if (schema.getName().length() > 0) {
            return st.executeQuery("SELECT * FROM "
                    + schema.getName() + "." + table.getName());
        } else {
            return st.executeQuery("SELECT * FROM "
                    + table.getName());
        }
    }

    /**
     * Reads the whole table into a ResultSetDataHolder2. For a MirroringRequest the request's
     * maxRowNum replaces the row limit. fActiveStatement is the st created just above, so
     * setMaxRows applies to this query. The SELECT is schema-qualified only when the schema is
     * non-empty, and the raw table name is stored on the holder through setTableNameE.
     */
    @Override
    public ResultSetDataHolder2 getAllData2(String schema, String table, Request request) throws SQLException {
        String sql_statement = null;
        Statement st = getStatement(_con
                , ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        if (request != null && request instanceof MirroringRequest) {
            MirroringRequest mreq = (MirroringRequest) request;
            this.fActiveStatement.setMaxRows(mreq.maxRowNum);
        }
        if (StringUtil.isEmpty(schema)) {
            sql_statement = String.format("SELECT * FROM %s", table);
        } else {
            sql_statement = String.format("SELECT * FROM %s.%s", schema, table);
        }
        fLogger.info(sql_statement);
        ResultSetDataHolder2 rdh2 = this.RS2RDH(st.executeQuery(sql_statement), true, sql_statement, null);
        if (rdh2 != null) {
            rdh2.setTableNameE(table);
        }
        return rdh2;
    }

    /**
     * Delegates to the string overload using the parent's name, then also stores the table's
     * comment on the holder through setTableName.
     */
    @Override
    public ResultSetDataHolder2 getAllData2(IDBTable table, Request request) throws SQLException {
        INameFamily schema = table.getParent();
        ResultSetDataHolder2 ret = getAllData2(schema.getName(), table.getName(), request);
        if (ret != null) {
            ret.setTableName(table.getComment());
        }
        return ret;
    }

    /**
     * Returns false when there is no connection. Each input is bound at its own parameter index,
     * not its array position. Output parameters are registered before execution and read back as
     * strings by their SQL type afterwards. The statement comes straight from prepareCall, so no
     * timeout or row limit applies and it is not recorded in fActiveStatement. The finally closes
     * it and sets the transaction flag, even when execution throws.
     */
    public boolean executePrepareCall(CallRequest request) throws SQLException {
        CallableStatement statement = null;
        boolean ret = false;

        if (_con == null) {
            return ret;
        }
        try {
            if (fLogger.isTraceEnabled()) {
                fLogger.trace(String.format("sql=%s", request.getSQLStatement()));
            }
            statement = _con.prepareCall(request.getSQLStatement());
            Parameter[] inputs = request.getInputParameters();
            for (int i = 0; i < inputs.length; i++) {
                if (fLogger.isWarnEnabled()) {
                    fLogger.warn(String.format("in[%d]=%s", inputs[i].index, inputs[i].value));
                }
                SQLUtil.setBinds(statement, inputs[i].index, inputs[i].value);
            }
            OutPutParameter[] outputs = request.getOutPutParameters();
            for (int i = 0; i < outputs.length; i++) {
                if (fLogger.isTraceEnabled()) {
                    fLogger.trace(String.format("registerOutParameter[%d]=%s", outputs[i].index, outputs[i].datatype));
                }
                statement.registerOutParameter(outputs[i].index, outputs[i].datatype.getType());
            }
            // JDBC execute returns true only when the first result is a ResultSet; this is the
            // method's return value.
            ret = statement.execute();
            for (int i = 0; i < outputs.length; i++) {
                outputs[i].setResult(
                        SQLUtil.getStringUsingType(statement, outputs[i].index, SQLDataType.parse(outputs[i].datatype.getType())));
            }
            return ret;
        } finally {
            if (statement != null) {
                statement.close();
            }
            this.setTransactionTime(true);
        }

    }

    /**
     * COMMIT needs a connection in manual-commit mode and fTrunsactionTime set. ROLLBACK needs
     * only a connection in manual-commit mode, even with no pending work. TRUNCATE is never
     * offered here. CANSEL, CREATE_SCHEMA and CREATE_DATABASE need a non-null _con. Any other
     * operation is decided by AbsBasicSQL.
     */
    @Override
    public boolean canDoOperation(SQLOperationType operation) {
        switch (operation) {
            case CANSEL:
                if (this._con != null) {
                    return true;
                } else {
                    return false;
                }
            case COMMIT:
                if (!this._info.isConnected() || this._info.isAutoCommit()) {
                    return false;
                } else {
                    return fTrunsactionTime;
                }
            case ROLLBACK:
                if (!this._info.isConnected()) {
                    return false;
                } else {
                    return !this._info.isAutoCommit();
                }
            case TRUNCATE:
                return false;
            case CREATE_SCHEMA:
            case CREATE_DATABASE:
                if (this._con != null) {
                    return true;
                } else {
                    return false;
                }
            default:
                return super.canDoOperation(operation);
        }
    }

    /**
     * Prepares on the connection from getOrCreateExtraConnection instead of _con, so work done
     * through this overload is committed or rolled back on that other connection.
     */
    protected PreparedStatement getPrepareStatement(String sql_statement
    ) throws SQLException {
        return getPrepareStatement(getOrCreateExtraConnection(), sql_statement);
    }

    /**
     * The one place a PreparedStatement gets the shared settings. It becomes fActiveStatement and
     * receives the current timeout and row limit; for example, maxRow 0 leaves the row count
     * unlimited. Callers close the statement themselves.
     */
    protected PreparedStatement getPrepareStatement(Connection connection
            , String sql_statement
    ) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql_statement);

        this.fActiveStatement = statement;

        statement.setQueryTimeout(getQueryTimeout());
        statement.setMaxRows((int) this.maxRow);
        return statement;
    }

    /**
     * Same as the two-argument form, but passes the scroll type and concurrency to
     * prepareStatement.
     */
    protected PreparedStatement getPrepareStatement(Connection connection, String sql_statement,
            int scroll, int read) throws SQLException {
        PreparedStatement statement;
        statement = connection.prepareStatement(sql_statement, scroll, read);

        this.fActiveStatement = statement;

        statement.setQueryTimeout(getQueryTimeout());
        statement.setMaxRows((int) this.maxRow);
        return statement;
    }

    /**
     * Plain-Statement counterpart of getPrepareStatement: records fActiveStatement and applies the
     * timeout and row limit.
     */
    protected Statement getStatement(Connection connection, int scroll, int read) throws SQLException {
        Statement statement = connection.createStatement(scroll, read);

        this.fActiveStatement = statement;

        statement.setQueryTimeout(getQueryTimeout());
        statement.setMaxRows((int) this.maxRow);
        return statement;
    }

    /**
     * Returns null without a connection. Otherwise all statements run as one JDBC batch, and the
     * result holder pairs each update count with its statement by index. For example, ["INSERT
     * ...", "DELETE ..."] returning [1, 3] gives rows ("1", "INSERT ...") and ("3", "DELETE ...").
     * The transaction flag is set in finally, even if the batch fails.
     */
    public ResultSetDataHolder2 executeBatUpdate(
            String[] statements) throws SQLException {
        Statement statement = null;
        ResultSetDataHolder2 sdh = null;

        if (_con == null) {
            return sdh;
        }
        try {
            statement = this.getStatement(_con, ResultSet.TYPE_FORWARD_ONLY
                    , ResultSet.CONCUR_READ_ONLY);

            for (int i = 0; i < statements.length; i++) {
                fLogger.trace(statements[i]);
                statement.addBatch(statements[i]);
            }
            // The elapsed time covers only executeBatch. It is reported in AFTER_EXECUTE and
            // stored as the holder's wrap time.
            long time = System.currentTimeMillis();
            notifyExecute(this._con, SQLExecutionStatus.BEFORE_EXECUTE);
            int[] ret = statement.executeBatch();
            time = System.currentTimeMillis() - time;
            notifyExecute(this._con, SQLExecutionStatus.AFTER_EXECUTE,
                    String.valueOf(time));
            //set [Returns] reulst to rdh.
            sdh = createRdh2(new String[]{"Returns", "Statement"}, null);

            for (int i = 0; i < ret.length; i++) {
                sdh.addRow(new String[]{String.valueOf(ret[i]), statements[i]});
            }
            sdh.setWrapTime(time);
            return sdh;
        } finally {
            this.setTransactionTime(true);
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Binds each argument as a string at position index+1. It returns false only when the
     * connection is null, and true once the statement has run, whatever statement.execute
     * returned. It never changes the transaction flag.
     */
    public boolean execute(Connection connection, String sql_statement,
            String[] args) throws SQLException {
        PreparedStatement statement = null;
        boolean ret = false;

        if (connection == null) {
            return false;
        }
        try {
            statement = getPrepareStatement(connection, sql_statement);
            fLogger.trace(sql_statement);
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    statement.setString(i + 1, args[i]);
                }
            }
            notifyExecute(connection, SQLExecutionStatus.BEFORE_EXECUTE);
            long time = System.currentTimeMillis();
            statement.execute();
            time = System.currentTimeMillis() - time;
            notifyExecute(connection, SQLExecutionStatus.AFTER_EXECUTE,
                    String.valueOf(ret), String.valueOf(time));
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return true;
    }

    /**
     * A null or empty collection binds nothing. Otherwise the BindObjects are bound in the
     * collection's iteration order at positions 1..n.
     */
    private void setBinds(PreparedStatement statement, Collection<BindObject> bindObjectList) throws SQLException {
        if (bindObjectList == null || bindObjectList.size() == 0) {
            return;
        }
        BindObject[] objects = bindObjectList.toArray(new BindObject[bindObjectList.size()]);
        this.setBinds(statement, objects);
    }

    /**
     * Array index i is bound at JDBC position i+1. A BindObject goes to SQLUtil.setBinds. A
     * BindInfo is bound by its kind, and a null value or empty string becomes a typed SQL NULL.
     * Any other element is cast to String, so null elements bind as a null string and other types
     * throw ClassCastException. Exceptions while binding a BindInfo are only logged, which leaves
     * that parameter unset for the execute that follows.
     */
    private void setBinds(PreparedStatement statement, Object[] args) throws SQLException {
        if (args == null) {
            return;
        }

        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof BindObject) {
                BindObject bind = (BindObject) args[i];
                SQLUtil.setBinds(statement, i + 1, bind);
            } else if (args[i] instanceof BindInfo) {
                BindInfo bind = (BindInfo) args[i];
                try {
                    if (bind.isBlob()) {
                        if (bind.getValue() == null || bind.getStringValue().length() == 0) {
                            statement.setNull(i + 1, java.sql.Types.BLOB);
                        } else {
                            // For BLOB and BINARY the value must be a File. The whole file is read
                            // into one byte array, sized from its length cast to int, in a single
                            // read call.
                            File file = (File) bind.getValue();
                            FileInputStream in = new FileInputStream(file);
                            byte[] bytes = new byte[(int) file.length()];
                            in.read(bytes, 0, (int) file.length());
                            in.close();
                            statement.setBytes(i + 1, bytes);
                        }
                    } else if (bind.isBinary()) {
                        if (bind.getValue() == null || bind.getStringValue().length() == 0) {
                            statement.setNull(i + 1, java.sql.Types.BINARY);
                        } else {
                            File file = (File) bind.getValue();
                            FileInputStream in = new FileInputStream(file);
                            byte[] bytes = new byte[(int) file.length()];
                            in.read(bytes, 0, (int) file.length());
                            in.close();
                            statement.setBytes(i + 1, bytes);
                        }
                    } else if (bind.isTimeStamp()) {
                        if (bind.getValue() == null || bind.getStringValue().length() == 0) {
                            statement.setNull(i + 1, java.sql.Types.TIMESTAMP);
                        } else {
                            statement.setTimestamp(i + 1, SQLUtil.getTimeStamp(bind.getStringValue()));
                        }
                    } else if (bind.isDate()) {
                        if (bind.getValue() == null || bind.getStringValue().length() == 0) {
                            statement.setNull(i + 1, java.sql.Types.DATE);
                        } else {
                            statement.setDate(i + 1, SQLUtil.getDate(bind.getStringValue()));
                        }
                    } else if (bind.isTime()) {
                        if (bind.getValue() == null || bind.getStringValue().length() == 0) {
                            statement.setNull(i + 1, java.sql.Types.TIME);
                        } else {
                            statement.setTime(i + 1, SQLUtil.getTime(bind.getStringValue()));
                        }
                    } else if (bind.isNumeric()) {
                        if (bind.getValue() == null || bind.getStringValue().length() == 0) {
                            statement.setNull(i + 1, java.sql.Types.NUMERIC);
                        } else {
                            // The string is parsed exactly, so "12.50" binds as 12.50. Text that
                            // is not a number throws NumberFormatException, which the catch below
                            // only logs.
                            statement.setBigDecimal(i + 1, new BigDecimal(bind.getStringValue()));
                        }
                    } else {

                        // A BindInfo of any other kind is bound as its string value.
                        statement.setString(i + 1, bind.getStringValue());
                    }
                } catch (Throwable e) {
                    fLogger.warn(e);
                }

            } else {
                statement.setString(i + 1, (String) args[i]);
            }
        }
    }

    private int getQueryTimeout() {
        return queryTimeOut;
    }

    /**
     * Returns the int in the first column of the first row. If executing or reading fails, the
     * SQLException is logged and -1 is returned; only errors from preparing the statement
     * propagate. AFTER_EXECUTE carries the count and a time of "0".
     */
    @Override
    public int count(String sql_statement) throws SQLException {
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            int ret = -1;
            statement = getPrepareStatement(_con, sql_statement);
            fLogger.trace(sql_statement);
            notifyExecute(_con, SQLExecutionStatus.BEFORE_EXECUTE);
            try {
                rs = statement.executeQuery();
                rs.next();
                ret = rs.getInt(1);
            } catch (SQLException e) {
                fLogger.warn(e);
            }
            notifyExecute(_con, SQLExecutionStatus.AFTER_EXECUTE,
                    ret + "", "0");
            return ret;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Like count(String), but binds args as strings at positions 1..n and lets every SQLException
     * propagate. args must not be null; use an empty array for no parameters.
     */
    public int countAndReturnFirstColumn(String sql_statement
            , String[] args) throws SQLException {
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            statement = getPrepareStatement(_con, sql_statement);
            fLogger.trace(sql_statement);
            for (int i = 0; i < args.length; i++) {
                statement.setString(i + 1, args[i]);
            }
            notifyExecute(_con, SQLExecutionStatus.BEFORE_EXECUTE);
            rs = statement.executeQuery();
            rs.next();
            int ret = rs.getInt(1);
            notifyExecute(_con, SQLExecutionStatus.AFTER_EXECUTE,
                    ret + "", "0");
            return ret;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Runs each statement separately and adds one CNT row per statement. A failed query adds "-1",
     * so row i always belongs to sql_statements[i]. For example, three statements where the second
     * fails give rows "12", "-1", "7". Each AFTER_EXECUTE carries the holder's string form.
     */
    @Override
    public ResultSetDataHolder2 counts(String[] sql_statements) throws SQLException {
        ResultSetDataHolder2 ret = createRdh2(new String[]{"CNT"}, null);
        for (int i = 0; i < sql_statements.length; i++) {
            PreparedStatement statement = null;
            ResultSet rs = null;
            try {
                statement = getPrepareStatement(_con, sql_statements[i]);
                fLogger.trace(sql_statements[i]);
                notifyExecute(_con, SQLExecutionStatus.BEFORE_EXECUTE);
                try {
                    rs = statement.executeQuery();
                    rs.next();
                    ret.addRow(new String[]{String.valueOf(rs.getInt(1))});
                } catch (SQLException e) {
                    fLogger.warn(e);
                    ret.addRow(new String[]{"-1"});
                }
                notifyExecute(_con, SQLExecutionStatus.AFTER_EXECUTE,
                        new StringBuilder().append(ret).toString(),
                        "0");
            } finally {
                if (rs != null) {
                    rs.close();
                }
                if (statement != null) {
                    statement.close();
                }
            }
        }
        return ret;
    }

    /**
     * Uses the main connection _con.
     */
    public int count(String sql_statement, String[] args) throws SQLException {
        return count(this._con, sql_statement, args);
    }

    /**
     * Wraps the caller's query as a subquery and returns its row count. For example, "SELECT *
     * FROM T WHERE A=?" becomes "SELECT COUNT(*) CNT FROM (SELECT * FROM T WHERE A=?)" and args[0]
     * binds to A. Errors propagate.
     */
    public int count(Connection con, String sql_statement, String[] args) throws SQLException {
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            sql_statement = new StringBuilder("SELECT COUNT(*) CNT FROM (")
                    .append(sql_statement)
                    .append(")")
                    .toString();
            statement = getPrepareStatement(con, sql_statement);
            fLogger.trace(sql_statement);
            for (int i = 0; i < args.length; i++) {
                statement.setString(i + 1, args[i]);
            }
            notifyExecute(con, SQLExecutionStatus.BEFORE_EXECUTE);
            rs = statement.executeQuery();
            rs.next();
            int ret = rs.getInt(1);

            notifyExecute(con, SQLExecutionStatus.AFTER_EXECUTE,
                    ret + "", "0");
            return ret;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * The ReflectionPreparedStatement supplies both the SQL and the binds. The transaction flag is
     * set only after a successful execute, unlike the batch and callable paths, which set it in
     * finally.
     */
    @Override
    public boolean execute(ReflectionPreparedStatement ref) throws SQLException {
        PreparedStatement statement = null;
        boolean ret = false;
        try {
            String st = ref.getStatement();
            statement = getPrepareStatement(_con, st);
            fLogger.trace(new StringBuilder("STATEMENT[")
                    .append(st).append("]")
                    .toString());
            ref.setBinds(statement);
            notifyExecute(_con, SQLExecutionStatus.BEFORE_EXECUTE);
            long time = System.currentTimeMillis();
            ret = statement.execute();
            time = System.currentTimeMillis() - time;
            notifyExecute(_con, SQLExecutionStatus.AFTER_EXECUTE,
                    String.valueOf(ret), String.valueOf(time));
            this.setTransactionTime(true);
            return ret;

        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Runs the query on _con and converts the rows with RS2RDH. The ResultSet is closed when its
     * statement is closed in finally, as JDBC requires. AFTER_EXECUTE reports the holder's row
     * count, and the transaction flag is not touched.
     */
    public ResultSetDataHolder2 executeQueryForBlob(ReflectionPreparedStatement ref) throws SQLException {
        PreparedStatement statement = null;
        ResultSetDataHolder2 rdh = null;
        try {
            String st = ref.getStatement();
            statement = getPrepareStatement(_con, st);
            fLogger.trace(new StringBuilder("STATEMENT[")
                    .append(st).append("]")
                    .toString());
            ref.setBinds(statement);
            notifyExecute(_con, SQLExecutionStatus.BEFORE_EXECUTE);
            long time = System.currentTimeMillis();
            ResultSet rs = statement.executeQuery();
            time = System.currentTimeMillis() - time;
            rdh = RS2RDH(rs, true, st, null);
            notifyExecute(_con, SQLExecutionStatus.AFTER_EXECUTE,
                    String.valueOf(rdh.getRowCount()), String.valueOf(time));
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
        return rdh;
    }

    /**
     * Uses createStatement directly on _con, so no timeout or row limit applies and cansel cannot
     * reach this statement. It returns JDBC's execute result and leaves the transaction flag
     * unchanged.
     */
    @Override
    public boolean execute(String sql_statement) throws SQLException {
        Statement statement = null;
        boolean ret = false;
        try {
            statement = _con.createStatement();
            fLogger.trace(sql_statement);
            notifyExecute(_con, SQLExecutionStatus.BEFORE_EXECUTE);
            long time = System.currentTimeMillis();
            ret = statement.execute(sql_statement);
            time = System.currentTimeMillis() - time;
            notifyExecute(_con, SQLExecutionStatus.AFTER_EXECUTE,
                    String.valueOf(ret), String.valueOf(time));
            return ret;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    @Override
    public boolean execute(String sql_statement,
            String[] args) throws SQLException {
        return execute(_con, sql_statement, args);
    }

    /**
     * Wraps the single argument in a one-element array for the Object[] overload.
     */
    public ResultSetDataHolder2 executePrepareQuery(Connection connection,
            String sql_statement, String arg)
            throws SQLException {
        return this.executePrepareQuery(connection, sql_statement, new String[]{arg});
    }

    /**
     * For each mapped source schema and each resource type in the request, fetches comparison rows
     * from this side and from the target, diffs them case-insensitively on key columns, and stores
     * the result in the catalog under the type's name. Any exception stops all remaining
     * comparisons and returns false. An UnsupportedOperationException, which the default
     * getDiffInfoOf throws, does so without logging.
     */
    public boolean diff(DifferenceInStructureRequest diff_request) {

        boolean ret = true;

        try {
            DiffCatalog catalog = diff_request.getDiffCatalog();
            ITransactionSQL targetSql = diff_request.getMirroringToSql();
            ResultSetDataHolder2 me = null;
            ResultSetDataHolder2 target = null;
            for (String fromSchemaName : diff_request.getMappingFromSchemaNames()) {
                String toSchemaName = diff_request.getMappingToSchemaName(fromSchemaName);

                for (DBResourceType type : DBResourceType.values()) {
                    if (!diff_request.containResourceType(type)) {
                        continue;
                    }
                    fLogger.info(new StringBuilder(String.valueOf(fromSchemaName))
                            .append("/").append(type).toString());

                    // Key column numbers for matching rows: {1, 2} by default, {1, 3} for TABLE,
                    // and {1} for FUNCTION and SEQUENCE.
                    int[] matchKeys = new int[]{1, 2};

                    switch (type) {
                        case TABLE:
                            matchKeys = new int[]{1, 3};
                            break;
                        case FUNCTION:
                        case SEQUENCE:
                            matchKeys = new int[]{1};
                            break;
                    }

                    me = this.getDiffInfoOf(type, fromSchemaName, diff_request.withValue());
                    target = targetSql.getDiffInfoOf(type, toSchemaName, diff_request.withValue());
                    DiffToResultSetDataHolder drh = new DiffToResultSetDataHolder();

                    drh.diffConfigure(me, target, matchKeys);
                    drh.setCase_insensitive(true);
                    drh.diff();
                    drh.setRemarks(DiffToResultSetDataHolder.REMARK_STAMP.STRUCT);
                    catalog.put(type.name(), drh);
                }
            }
        } catch (UnsupportedOperationException ue) {
            ret = false;
        } catch (Throwable e) {
            fLogger.info("", e);
            ret = false;

        }
        fLogger.debug("ret:[" + ret + "]");
        return ret;
    }

    /**
     * Throws by default, which makes diff return false for any type this class cannot describe.
     */
    @Override
    public ResultSetDataHolder2 getDiffInfoOf(DBResourceType resourceType, String schemaName, boolean withValue) {
        fLogger.error("throw new UnsupportedOperationException");
        throw new UnsupportedOperationException();
    }

    /**
     * Runs on the main connection _con.
     */
    @Override
    public ResultSetDataHolder2 executePrepareQuery(String sql_statement
            , Object[] args) throws SQLException {
        return executePrepareQuery(_con, sql_statement, args);
    }

    /**
     * Runs on the main connection _con, so its effect belongs to _con's transaction.
     */
    @Override
    public ResultSetDataHolder2 executePrepare(String sql_statement, Object[] args) throws SQLException {
        return executePrepare(_con, sql_statement, args);
    }

    /**
     * Returns null when the connection is null. The SQL must not produce a result set, because
     * executeUpdate is used. The result holder has one UpdateCount row; for example, 3 updated
     * rows give [["3"]] with the elapsed time as wrap time. The transaction flag is set only after
     * success.
     */
    public ResultSetDataHolder2 executePrepare(Connection connection,
            String sql_statement,
            Object[] args) throws SQLException {
        PreparedStatement statement = null;
        int rs = 0;

        if (connection == null) {
            fLogger.info("connection is null...");
            return null;
        }

        try {
            statement = getPrepareStatement(connection, sql_statement);
            fLogger.trace(sql_statement);

            this.setBinds(statement, args);
            notifyExecute(connection, SQLExecutionStatus.BEFORE_EXECUTE);
            long time = System.currentTimeMillis();
            rs = statement.executeUpdate();
            time = System.currentTimeMillis() - time;
            notifyExecute(connection, SQLExecutionStatus.AFTER_EXECUTE,
                    String.valueOf(rs), String.valueOf(time));

            ResultSetDataHolder2 rdh = createRdh2(
                    new String[]{"UpdateCount"}, null);
            rdh.addRow(new String[]{String.valueOf(rs)});
            rdh.setWrapTime(time);

            setTransactionTime(true);
            return rdh;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Builds a holder with the given column names. Synthetic holders, such as update counts or
     * batch results, pass null metadata. The holder is stamped with the database type and the
     * connection display string from _info.
     */
    public ResultSetDataHolder2 createRdh2(
            String[] argNames, ResultSetMetaData meta)
            throws NullPointerException {
        ResultSetDataHolder2 rdh = new ResultSetDataHolder2(argNames, meta, this.getDatabaseType());
        rdh.setDatabaseType(this._info.getDatabaseType());
        rdh.setConnectionDisplayString(this._info.getDisplayString());
        return rdh;
    }

    /**
     * Stored as long but cast to int when applied to a statement. doOperation resets it to 0 after
     * each request.
     */
    @Override
    public void setMaxRowNum(int max) {
        this.maxRow = max;
    }

    /**
     * Returns null when the connection is null. Binds args, runs the query and converts it with
     * RS2RDH, passing the args along. The wrap time covers executeQuery only, not the conversion.
     */
    public ResultSetDataHolder2 executePrepareQuery(Connection connection,
            String sql_statement,
            Object[] args) throws SQLException {
        PreparedStatement statement = null;
        ResultSet rs = null;

        if (connection == null) {
            return null;
        }
        try {
            statement = getPrepareStatement(connection, sql_statement);
            fLogger.trace(sql_statement);

            this.setBinds(statement, args);

            notifyExecute(connection, SQLExecutionStatus.BEFORE_EXECUTE);
            long time = System.currentTimeMillis();
            rs = statement.executeQuery();
            time = System.currentTimeMillis() - time;
            ResultSetDataHolder2 rdh = RS2RDH(rs, true, sql_statement, args);
            notifyExecute(connection, SQLExecutionStatus.AFTER_EXECUTE,
                    String.valueOf(rdh.getRowCount()), String.valueOf(time));

            rdh.setWrapTime(time);
            return rdh;
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * The statement is prepared directly on _con as scroll-sensitive and read-only, so no timeout
     * or row limit applies. On success the handler writes all rows, and the writer is flushed and
     * closed here, so the caller must not reuse it. An IOException is logged and gives false;
     * SQLExceptions propagate.
     */
    @Override
    public boolean saveCsv(String sql_statement,
            ResultSetHandler handler, CsvWriter writer) throws SQLException {
        PreparedStatement statement = null;
        ResultSet rs = null;

        if (_con == null) {
            return false;
        }
        try {
            notifyExecute(_con, SQLExecutionStatus.BEFORE_EXECUTE);
            statement = _con.prepareStatement(sql_statement, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            fLogger.trace(sql_statement);
            long time = System.currentTimeMillis();
            rs = statement.executeQuery();
            time = System.currentTimeMillis() - time;
            notifyExecute(_con, SQLExecutionStatus.AFTER_EXECUTE,
                    "0", String.valueOf(time));
            try {
                handler.save(rs, writer);
                writer.flush();
                writer.close();
            } catch (IOException e) {
                fLogger.error(e);
                return false;
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
        return true;
    }

    /**
     * The listener receives first() with a result set, then next() once per row of a separate run
     * of the same query. The reported time covers both executions and the first() callback. The
     * statement is created directly on _con, so no timeout or row limit applies.
     */
    @Override
    public void executePrepareQueryByLine(String sql_statement
            , LineListener listner) throws SQLException {
        PreparedStatement statement = null;
        ResultSet rs = null;

        if (_con == null) {
            return;
        }
        try {
            notifyExecute(_con, SQLExecutionStatus.BEFORE_EXECUTE);
            statement = _con.prepareStatement(sql_statement, ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            fLogger.trace(sql_statement);
            long time = System.currentTimeMillis();
            // the first result set is only handed to first(); rows are read from a second run
            rs = statement.executeQuery();
            listner.first(rs);
            rs.close();

            rs = statement.executeQuery();

            time = System.currentTimeMillis() - time;
            int i = 0;
            while (rs.next()) {
                listner.next(rs);
                i++;
            }
            notifyExecute(_con, SQLExecutionStatus.AFTER_EXECUTE,
                    "0", String.valueOf(time));
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Cancels and forgets the last statement created through the factory methods. It does nothing
     * when there is none, and returns true in both cases.
     */
    @Override
    public boolean cansel() throws SQLException {
        boolean status = true;
        if (this.fActiveStatement != null) {
            this.fActiveStatement.cancel();
            this.fActiveStatement = null;
        }
        return true;
    }

    /**
     * Closes and forgets the active statement if there is one; always returns true.
     */
    public boolean closeActiveStatement() throws SQLException {
        if (this.fActiveStatement != null) {
            this.fActiveStatement.close();
            this.fActiveStatement = null;
        }
        return true;
    }

    /**
     * The flag is cleared before the commited callbacks run, so transactionEnded fires first.
     * rollback uses the opposite order. Each listener's RuntimeException is logged, so the
     * remaining listeners still run. On SQLException it returns false and leaves the flag set.
     */
    @Override
    public boolean commit() {
        try {
            this._con.commit();
            this.setTransactionTime(false);

            for (int i = 0; i < this.fTransactionListenerList.size(); i++) {
                try {
                    this.fTransactionListenerList.get(i).commited();
                } catch (RuntimeException e) {
                    fLogger.error(e);
                }
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * rollbacked callbacks run before the flag is cleared, so transactionEnded follows them. On
     * SQLException it returns false and the flag is unchanged.
     */
    @Override
    public boolean rollback() {
        try {
            this._con.rollback();
            for (int i = 0; i < this.fTransactionListenerList.size(); i++) {
                try {
                    this.fTransactionListenerList.get(i).rollbacked();
                } catch (RuntimeException e) {
                    fLogger.error(e);
                }
            }
            this.setTransactionTime(false);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Listeners are told only when the value changes. For example, false to true fires
     * transactionStarted, true to false fires transactionEnded, and true to true fires nothing.
     */
    protected void setTransactionTime(boolean f) {
        boolean bf = fTrunsactionTime;
        fTrunsactionTime = f;
        if (bf != this.fTrunsactionTime) {
            for (int i = 0; i < this.fTransactionListenerList.size(); i++) {
                try {
                    if (this.fTrunsactionTime) {
                        this.fTransactionListenerList.get(i).transactionStarted();
                    } else {
                        this.fTransactionListenerList.get(i).transactionEnded();
                    }
                } catch (RuntimeException e) {
                    fLogger.error(e);
                }
            }
        }
    }

    @Override
    public boolean trunsactionTime() {
        return fTrunsactionTime;
    }

    /**
     * An empty column array selects every column.
     */
    @Override
    public ResultSetMetaCopy getTableMetaCopy(String name) {
        return getTableMetaCopy(name, StringUtil.EMPTY_STRING_ARRAY);
    }

    /**
     * COPY RDH
     *
     * @param name an table name
     * @param strings only get columns
     * @return return meta data object.
     */
    @Override
    public ResultSetMetaCopy getTableMetaCopy(String name, String[] strings) {
        // The query is built as "SELECT <columns or *> FROM name WHERE 1 = 2". The predicate is
        // always false, so no rows come back, only metadata. For example, {"ID", "NAME"} on HR.EMP
        // gives "SELECT ID,NAME FROM HR.EMP WHERE 1 = 2". On SQLException the trace is printed and
        // null is returned.
        Statement st = null;
        try {
            st = _con.createStatement();
            StringBuffer selection = new StringBuffer("SELECT ");
            if (strings.length > 0) {
                for (int i = 0; i < strings.length; i++) {
                    selection.append(strings[i]).append(",");
                }
                // Removes the comma left after the last column name.
                selection.setLength(selection.length() - 1);
            } else {
                selection.append("*");
            }
            selection.append(" FROM ").append(name).append(" WHERE 1 = 2");
            ResultSet rs = st.executeQuery(selection.toString());
            ResultSetMetaData meta = rs.getMetaData();
            ResultSetMetaCopy copy = new ResultSetMetaCopy(meta);
            rs.close();
            return copy;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;

        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the java.sql.Types code of each result column, in column order. It reads at most one
     * row because only metadata is needed, and returns null on SQLException.
     */
    public int[] getSQLTypes(String select_statement) {
        Statement st = null;
        try {
            st = _con.createStatement();
            st.setMaxRows(1);
            ResultSet rs = st.executeQuery(select_statement);
            ResultSetMetaData meta = rs.getMetaData();

            int[] ret = new int[meta.getColumnCount()];
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                ret[i - 1] = meta.getColumnType(i);
            }
            rs.close();
            return ret;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;

        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the column list when the table has none, then stores generated CREATE TABLE text on
     * the table through setText. The MirroringRequest points at this connection on both sides, and
     * the method always returns true.
     */
    public boolean setDDLOfTable(String schemaName, IDBTable tableOrView) throws SQLException {
        MirroringRequest request = new MirroringRequest(this._info, this._info);
        if (tableOrView.getColumns().length == 0) {
            this.setTableColumns(schemaName, tableOrView);
        }
        String str = SQLUtil2.createTableAtMirroring(schemaName, tableOrView, request);
        tableOrView.setText(str);
        return true;

    }

    /**
     * Called on the source side: it registers itself as the source, connects the target, and
     * requires a DBRoot on the target's properties. Without a DBRoot it records a failed CHECK row
     * and returns false. The schema phase and then the table phase run on the target object; the
     * table phase runs even when the schema phase fails. Any Throwable is stored on the request
     * and yields false.
     */
    @Override
    public boolean createMirroredTableTo(MirroringRequest mirroring_request) throws SQLException {
        fLogger.info("start.");
        mirroring_request.setMirroringFromSql(this);
        ITransactionSQL mirroring_to_sql = mirroring_request.getMirroringToSql();
        boolean retCode = true;

        try {

            ConnectionProperties targetConnectionProperties = mirroring_request.getTargetConnectionProperties();
            String text = String.format("DB Migraion Connecting[%s]"
                    , targetConnectionProperties.getDisplayString());
            mirroring_request.beginTask(text, 2);
            mirroring_request.worked(1);
            mirroring_to_sql.connect(targetConnectionProperties);
            mirroring_request.worked(1);
            text = String.format("DB Migraion Connect Success[%s]"
                    , targetConnectionProperties.getDisplayString());
            mirroring_request.subTask(text);
            DBRoot targetRoot = targetConnectionProperties.getDBRootResource();
            if (targetRoot == null) {
                fLogger.fatal("☆☆☆");
                String message = String.format("☆☆☆ Missing DBRoot Resourceon [%s]"
                        , targetConnectionProperties.getDisplayString());
                fLogger.fatal(message);
                mirroring_request.setThrowable(new IllegalStateException(message));
                // Result rows follow one layout, shared by the phases below: kind, "-", name, "",
                // status mark, counts, and a message or stack text.
                mirroring_request.addResultRecord(new String[]{
                    "CHECK", "-", targetConnectionProperties.getDisplayString(), "", "×", "-", "Missing DBRoot Resource" + "on"});
                return false;
            }

            if (!mirroring_to_sql.createMirroredTableTo_FaseOnSchema(mirroring_request)) {
                retCode = false;
            }
            if (!mirroring_to_sql.createMirroredTableTo_FaseOnTable(mirroring_request)) {

                retCode = false;
            }
            // An exception recorded on the request also makes the outcome false, in addition to
            // the schema and table phase return values.
            retCode = retCode && !mirroring_request.hasException();
        } catch (Throwable e) {
            mirroring_request.setThrowable(e);
            fLogger.error("", e);
            retCode = false;
        }
        fLogger.info("end. retCode=" + retCode);
        return retCode;
    }

    /**
     * Runs on the target side for each mapped target schema. Cancellation returns false at once.
     * An existing schema is dropped when dropSchema is set, then the schema is created if it is
     * absent or dropSchema was requested, and committed in manual-commit mode. A result row such
     * as "C:1 D:1" counts the creates and drops. On SQLException a failure row is added; the
     * exception is rethrown unless continuing is set, in which case the work is rolled back.
     */
    @Override
    public boolean createMirroredTableTo_FaseOnSchema(MirroringRequest mirroring_request) throws SQLException {
        fLogger.info("start.");
        Collection<String> schemaCollection = mirroring_request.getMappingToSchemaNames();

        mirroring_request.beginTask("Schema Migraion Start", schemaCollection.size());

        int cnt = 0;
        for (String schemaName : schemaCollection) {
            try {
                int dropCnt = 0;
                int createCnt = 0;
                cnt++;
                String text = String.format("DB Migtaion NOW %s.%s [%d/%d]"
                        , mirroring_request.getConnectionProperties().getDisplayString(), schemaName, cnt, schemaCollection.size());
                mirroring_request.subTask(text);
                if (mirroring_request.isCanceled()) {
                    return false;
                }
                mirroring_request.worked(1);
                boolean existsSchema = this.existsSchema(schemaName);
                mirroring_request.subTask(String.format("Exists Schema Check... exists[%b]", existsSchema));

                if (existsSchema && mirroring_request.dropSchema) {
                    mirroring_request.subTask(String.format("Drop Schema [%s]", schemaName));
                    this.dropSchema(schemaName, mirroring_request.cascade);
                    dropCnt++;
                    fLogger.info(String.format("Schema droped"));
                }
                // Existence is checked again after a possible drop, so the create runs after a
                // successful drop or when the schema never existed.
                existsSchema = this.existsSchema(schemaName);
                if (!existsSchema || mirroring_request.dropSchema) {
                    mirroring_request.subTask(String.format("CREATE Schema [%s]", schemaName));
                    this.createSchema(schemaName, null);
                    createCnt++;
                    fLogger.info(String.format("schema created"));
                }
                if (!this._con.getAutoCommit()) {
                    boolean rlt = this.commit();
                    fLogger.info(String.format("commited result[%b]", rlt));
                }

                mirroring_request.addResultRecord(new String[]{"SCHEMA", "-", schemaName, "",
                    "○", String.format("C:%d D:%d", createCnt, dropCnt), "-"});
            } catch (SQLException e) {
                mirroring_request.addResultRecord(new String[]{
                    "SCHEMA", "-", schemaName, "",
                    "×", "-", StringUtil.getStackTraceString(e, 8)
                });
                if (!mirroring_request.continuing) {
                    throw e;
                } else {
                    if (!this._con.getAutoCommit()) {
                        boolean rlt = this.rollback();
                        fLogger.info(String.format("rollbacked result[%b]", rlt));
                    }
                }
            } finally {
                mirroring_request.worked(1);
            }
        }
        fLogger.info("end.");
        return true;
    }

    /**
     * Runs on the target side. For each source schema, every mapped table is checked for existence
     * in the target schema, dropped if dropTable is set, created when absent or dropped, and
     * filled from the source. Sources that support ResultSet are read as a stream; others are read
     * into a holder first. Inner failures set retCode false, add a failure row, and end the phase
     * unless continuing is set.
     */
    @Override
    public boolean createMirroredTableTo_FaseOnTable(MirroringRequest mirroring_request) throws SQLException {
        boolean retCode = true;

        Set<String> mappingFromSchemaNameSet = mirroring_request.getTableMapping().keySet();
        fLogger.info("start mirroing table mappingFromSchemaNameSet size="
                + mappingFromSchemaNameSet.size());
        for (String mappingFromSchemaName : mappingFromSchemaNameSet) {
            Set<TwoDatabasesRequest.MirroringTableInfo> tableInfoSet
                    = mirroring_request.getTableMapping().get(mappingFromSchemaName);
            String mappingToSchemaName = mirroring_request.getMappingToSchemaName(mappingFromSchemaName);
            mirroring_request.beginTask(mappingFromSchemaName + " Table Migraion Start"
                    , tableInfoSet.size());

            int i = 0;

            for (TwoDatabasesRequest.MirroringTableInfo tableInfo : tableInfoSet) {
                i++;
                int retCnt = 0;
                try {
                    IDBTable mappingFromTable = tableInfo.getMappingFromDBTable(mappingFromSchemaName);

                    boolean existsTable = this.existsTable(mappingToSchemaName, tableInfo.name);
                    mirroring_request.subTask(String.format("Exists Table Checker... [%s.%s] exists[%b]", mappingToSchemaName, tableInfo.name, existsTable));
                    if (existsTable && mirroring_request.dropTable) {
                        // The quoting of the dropped table name is chosen by the source database
                        // type's isFileMaker flag, not by the target's.
                        this.dropTable(mappingToSchemaName, mappingFromTable, mirroring_request.cascade, mirroring_request.getMirroringFromDatabaseType().isFileMaker());
                    }
                    ITransactionSQL mirroringFromSql = mirroring_request.getMirroringFromSql();

                    fLogger.info(String.format("supportReusltSet[%b]", mirroringFromSql.supportResultSet()));
                    fLogger.info(String.format("Table Info[%s] ", tableInfo));
                    // Streaming path: rows move from the source ResultSet one insert at a time, so
                    // the whole table is never held in memory.
                    if (mirroringFromSql.supportResultSet()) {
                        ResultSet rs = null;
                        try {
                            rs = mirroringFromSql.getAllData(mappingFromTable);

                            // When the source table has no column list yet, the source side is
                            // asked to fill it, here with the source schema name.
                            if (mappingFromTable.getColumns().length == 0) {
                                mirroring_request.getMirroringFromSql().setTableColumns(mappingFromSchemaName, mappingFromTable);
                            }

                            if (!existsTable || mirroring_request.dropTable) {
                                fLogger.info(String.format("create table [%s.%s]", mappingToSchemaName, mappingFromTable.getName()));
                                String create_sql_statement
                                        = SQLUtil2.createTableAtMirroring(mappingToSchemaName
                                                , mappingFromTable, mirroring_request);
                                // Uses execute(String) on _con, so the CREATE TABLE runs without
                                // the timeout or row limit.
                                boolean ret = this.execute(create_sql_statement);
                                fLogger.info("create table result=" + ret);
                            }
                            retCnt = doInsertFromRs(rs, mappingToSchemaName, mirroring_request, tableInfo);

                        } catch (SQLException e) {
                            retCode = false;
                            fLogger.warn("", e);
                            mirroring_request.addResultRecord(new String[]{"TABLE", "-", tableInfo.name,
                                "",
                                "×",
                                String.valueOf(retCnt), StringUtil.getStackTraceString(e, 8)});
                            mirroring_request.setThrowable(e);

                            if (!mirroring_request.continuing) {
                                return retCode;
                            }
                        } finally {
                            // A failure while closing the source ResultSet ends the whole table
                            // phase with false, whatever continuing says.
                            try {
                                if (rs != null) {
                                    rs.close();
                                }

                            } catch (SQLException e) {
                                fLogger.warn(e);
                                return false;
                            }
                        }
                    } else {
                        // Holder path: the whole table, up to the request's maxRowNum, is loaded
                        // before inserting. Any Exception here is caught, but it is not stored on
                        // the request with setThrowable.
                        try {
                            ResultSetDataHolder2 copy_rdh = mirroringFromSql.getAllData2(mappingFromTable, mirroring_request);

                            if (mappingFromTable.getColumns().length == 0) {
                                mirroring_request.getMirroringFromSql().setTableColumns(mappingFromSchemaName, mappingFromTable);
                            }

                            if (!existsTable || mirroring_request.dropTable) {
                                String sql_statement
                                        = SQLUtil2.createTableAtMirroring(mappingToSchemaName
                                                , mappingFromTable, mirroring_request);
                                this.execute(sql_statement);
                            }
                            retCnt = doInsertFromRdh(copy_rdh, mappingToSchemaName
                                    , mirroring_request, tableInfo);
                        } catch (Exception e) {
                            retCode = false;
                            fLogger.warn("", e);
                            mirroring_request.addResultRecord(new String[]{"TABLE", "-", tableInfo.name,
                                "",
                                "×",
                                String.valueOf(retCnt), StringUtil.getStackTraceString(e, 8)});
                            if (!mirroring_request.continuing) {
                                return retCode;
                            }
                        }
                    }
                    // Each table's inserts are committed separately in manual-commit mode, so
                    // tables finished before a later failure stay committed.
                    if (!this._con.getAutoCommit()) {
                        boolean commit_result = this.commit();
                        mirroring_request.subTask(String.format("Insert commited... result[%b]", commit_result));
                    }
                    mirroring_request.addResultRecord(new String[]{"TABLE", "-", tableInfo.name,
                        "",
                        "○",
                        String.valueOf(retCnt), "-"});
                } catch (SQLException e) {
                    retCode = false;
                    mirroring_request.addResultRecord(new String[]{"TABLE", "-", tableInfo.name,
                        "",
                        "×",
                        String.valueOf(retCnt), StringUtil.getStackTraceString(e, 8)});
                    mirroring_request.setThrowable(e);
                    if (!this._con.getAutoCommit()) {
                        rollback();
                    }
                    if (!mirroring_request.continuing) {
                        return retCode;
                    } else {
                        continue;
                    }
                } finally {
                    mirroring_request.worked(1);
                }
            }
        }
        return retCode;
    }

    /**
     * Logs at fatal level and returns false without running SQL; for CREATE_DATABASE, doOperation
     * returns that false.
     */
    @Override
    public boolean createDatabase(String name, Properties properties) throws SQLException {
        fLogger.fatal("=========================================");
        fLogger.fatal("Not support yet");
        fLogger.fatal("=========================================");
        return false;
    }

    /**
     * Logs at fatal level and returns false without running SQL.
     */
    @Override
    public boolean dropDatabase(String name) throws SQLException {
        fLogger.fatal("=========================================");
        fLogger.fatal("Not support yet");
        fLogger.fatal("=========================================");
        return false;
    }

    /**
     * Logs at fatal level and returns false without running SQL.
     */
    @Override
    public boolean createUser(String name, Properties properties) throws SQLException {
        fLogger.fatal("=========================================");
        fLogger.fatal("Not support yet");
        fLogger.fatal("=========================================");
        return false;
    }

    /**
     * Logs at fatal level and returns false without running SQL.
     */
    @Override
    public boolean dropUser(String name) throws SQLException {
        fLogger.fatal("=========================================");
        fLogger.fatal("Not support yet");
        fLogger.fatal("=========================================");
        return false;

    }

    /**
     * Logs at fatal level and returns false; for CREATE_LOGIN_ROLE, doOperation returns that
     * false.
     */
    @Override
    public boolean createLoginRole(String name, Properties extra_properties) throws SQLException {
        fLogger.fatal("=========================================");
        fLogger.fatal("Not support yet");
        fLogger.fatal("=========================================");
        return false;
    }

    /**
     * Runs through executePrepare on _con, so it sets the transaction flag and needs a commit in
     * manual-commit mode. For example, "S1" gives "CREATE SCHEMA  S1 ".
     */
    protected boolean createSchema(String schemaName, Properties properties) throws SQLException {
        String st = String.format("CREATE SCHEMA  %s ", schemaName);
        executePrepare(st, EMPTY);
        return true;
    }

    /**
     * For example, ("S1", true) gives "DROP SCHEMA S1 CASCADE". It runs through executePrepare on
     * _con and always returns true when no exception is thrown.
     */
    protected boolean dropSchema(String schemaName, boolean cascade) throws SQLException {
        String st = String.format("DROP SCHEMA %s", schemaName);

        if (cascade) {
            st += " CASCADE";
        }
        executePrepare(st, EMPTY);
        return true;
    }

    /**
     * The table name is wrapped in double quotes when quoteTableName is set, and is
     * schema-qualified only when the schema is non-empty. For example, ("HR", EMP, true, false)
     * gives "DROP TABLE HR.EMP CASCADE ".
     */
    protected boolean dropTable(String schemaName, IDBTable table, boolean cascade, boolean quoteTableName) throws SQLException {
        StringBuilder st = new StringBuilder();
        String tn = table.getName();
        if (quoteTableName) {
            tn = String.format("\"%s\"", tn);
        }
        if (StringUtil.isEmpty(schemaName)) {
            st.append(String.format("DROP TABLE %s", tn));
        } else {
            st.append(String.format("DROP TABLE %s.%s", schemaName, tn));
        }

        if (cascade) {
            st.append(" CASCADE ");
        }
        executePrepare(st.toString(), EMPTY);
        return true;
    }

    /**
     * Returns false without doing anything.
     */
    @Override
    public boolean migration(ITransactionSQL osql, DBCrossRefference original,
            boolean drop, boolean cascade) throws SQLException {
        return false;
    }

    /**
     * Prints to standard error and returns false. The table mirroring phase then treats every
     * table as absent and issues CREATE TABLE.
     */
    public boolean existsTable(String schemaName, String tableName) throws SQLException {
        System.err.println("do override!!!!!!!!!!!");
        return false;
    }

    /**
     * Returns false without doing anything.
     */
    @Override
    public boolean migration(ITransactionSQL osql, IDBSequence original, boolean drop, boolean cascade, boolean noSchema) throws SQLException {
        return false;
    }

    /**
     * Builds one INSERT from the source metadata, then executes it once per source row on _con
     * until maxRowNum rows have been tried. Each column name is replaced by its substitute when
     * the request has one, then quoted according to the target and source database types. For
     * example, columns ID and NAME into HR.EMP give "INSERT INTO HR.EMP (ID,NAME)", a line break,
     * then "VALUES (?,?)". It returns the number of rows inserted, and the first SQLException ends
     * the copy.
     */
    public int doInsertFromRs(ResultSet all_rs, String mappingToSchemaName,
            MirroringRequest request, TwoDatabasesRequest.MirroringTableInfo tableInfo) throws SQLException {
        int retCnt = 0;
        ResultSetMetaData rs_meta = all_rs.getMetaData();
        // A result with no columns cannot form an INSERT, so 0 is returned without reading any
        // rows.
        if (rs_meta == null || rs_meta.getColumnCount() == 0) {
            return retCnt;
        }
        PreparedStatement st = null;
        StringBuilder buf = new StringBuilder();
        StringBuilder value_buf = new StringBuilder();
        buf.append("INSERT INTO ");
        if (!StringUtil.isEmpty(mappingToSchemaName)) {
            buf.append(mappingToSchemaName).append(".");

        }
        // The target table name is double-quoted when the source is the isFileMaker type, and used
        // as given otherwise.
        if (request.getMirroringFromDatabaseType().isFileMaker()) {
            buf.append(String.format("\"%s\" ", tableInfo.name));
        } else {
            buf.append(tableInfo.name).append(" ");
        }
        buf.append("(");

        for (int i = 1; i <= rs_meta.getColumnCount(); i++) {
            if (i > 1) {
                buf.append(",");
                value_buf.append(",");
            }
            String columnName = request.getSubsutituteColumnName(rs_meta.getColumnName(i));
            if (StringUtil.isEmpty(columnName)) {
                columnName = rs_meta.getColumnName(i);
            }
            columnName = request.getMirroringToDatabaseType().getQuotedColumnName(columnName, request.getMirroringFromDatabaseType());
            buf.append(columnName);
            value_buf.append("?");
        }
        buf.append(")").append(StringUtil.LINE_SEPARATOR);
        buf.append("VALUES (");
        buf.append(value_buf);
        buf.append(")");
        int sum = 0;

        fLogger.debug(buf.toString());
        // next() is evaluated before the limit, so the cursor moves one row past the last insert.
        // With maxRowNum 2, rows 1 and 2 are inserted, then next() reaches row 3, the test 2 < 2
        // fails, and the loop ends.
        while (all_rs.next() && sum < request.maxRowNum) {
            try {
                // A fresh statement is prepared for every row from the same SQL and closed in
                // finally. Each one also becomes fActiveStatement, with the current row limit.
                st = getPrepareStatement(_con, buf.toString());
                for (int i = 1; i <= rs_meta.getColumnCount(); i++) {

                    SQLDataType dataType = SQLDataType.parse(rs_meta.getColumnType(i));
                    // Binary and BLOB columns are copied only when makeBlob is set; otherwise they
                    // are bound as NULL of their own SQL type.
                    if ((!dataType.isBinary() && !dataType.isBlob()) || request.makeBlob) {
                        SQLUtil.setBindString(
                                request.getMirroringFromDatabaseType(),
                                request.getMirroringToDatabaseType(),
                                st, i, all_rs, dataType);
                    } else {
                        st.setNull(i, dataType.getType());
                    }
                }
                st.execute();
                retCnt++;

            } finally {
                sum++;
                //notify per 100 record.
                if (sum % 100 == 0) {
                    request.subTask(String.format("Insert into %s . total insert records[%d]",
                            tableInfo.name, sum));
                    fLogger.info("total insert records " + sum);
                }

                if (st != null) {
                    st.close();
                }
            }
        }
        return retCnt;
    }

    /**
     * Returns 0 when the holder has no column keys. Otherwise, for each row up to maxRowNum, the
     * holder generates a ReflectionPreparedStatement using the column-name substitutions and
     * target schema, which is then prepared on _con, bound and executed. The first SQLException
     * propagates after that statement is closed.
     */
    public int doInsertFromRdh(ResultSetDataHolder2 rdh, String mappingToSchemaName,
            MirroringRequest request, TwoDatabasesRequest.MirroringTableInfo tableInfo) throws SQLException {
        int retCnt = 0;

        String[] keyNames = rdh.getNoRowKeys();
        if (keyNames.length == 0) {
            return retCnt;
        }
        PreparedStatement st = null;

        for (int i = 0; i < rdh.getRowCount() && i < request.maxRowNum; i++) {

            try {
                ReflectionPreparedStatement reflect
                        = rdh.generateInsertPreparedStatement(i, request.getcolumnNameSubstitutionMap(), mappingToSchemaName);
                if (fLogger.isTraceEnabled()) {
                    fLogger.trace(new StringBuilder("reflectsql=").append(reflect.getStatement()).toString());
                }
                st = getPrepareStatement(this._con, reflect.getStatement());
                reflect.setBinds(st);
                st.execute();
                retCnt++;
            } finally {

                if (st != null) {
                    st.close();
                }
            }
        }

        return retCnt;
    }
}
