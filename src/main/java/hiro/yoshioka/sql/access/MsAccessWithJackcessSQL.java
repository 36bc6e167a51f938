/*
 * Exposes a Microsoft Access database file, opened through the Jackcess library, as a back end of
 * the tool's AbsNoSQL framework. connect opens the file named by the connection URL and close
 * flushes and closes it. The Database held in db is shared by every other method, so connect has
 * to run first. doOperation dispatches incoming requests: metadata capture builds a DBRoot with a
 * "systems" and a "users" schema, and selects, counts, inserts, updates and deletes are done by
 * inner cursor worker classes that scan a Jackcess table row by row and return a
 * ResultSetDataHolder2. Mirroring copies rows from another SQL source into user tables that
 * already exist in the Access file.
 */
package hiro.yoshioka.sql.access;

import com.healthmarketscience.jackcess.Column;
import com.healthmarketscience.jackcess.Cursor;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.IndexData;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.query.Query;

import hiro.yoshioka.sdh.BindObject;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sdh.ResultSetMetaCopy;
import hiro.yoshioka.sdh.StringRecordData;
import hiro.yoshioka.sdh2.ReflectionPreparedStatement;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.AbsNoSQL;
import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.SQLExecutionStatus;
import hiro.yoshioka.sql.SqlBasicListener;
import hiro.yoshioka.sql.engine.DataGenerateRequest;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.engine.TwoDatabasesRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.DBUserPass;
import hiro.yoshioka.sql.resource.DBCrossRefference;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBSequence;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.TableType;
import hiro.yoshioka.sql.resource.access.AccessDBColumn;
import hiro.yoshioka.util.SQLUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class MsAccessWithJackcessSQL extends AbsNoSQL {
    
    final static int COPY_TABLE_BATCH_SIZE = 200;
    
    
    /**
     * Key that hasAdminAuthenticate looks up in dbPassWordMap, so it is compared against the db
     * field of the stored DBUserPass entries.
     */
    private static final String ADMIN     = "admin";
    /**
     * Schema that getMetaData fills with the Jackcess system tables, the system catalog and, when
     * it loads, the complex-columns table.
     */
    private static final String SCHEMA_NAME_SYSTEMS = "systems";
    /**
     * Schema that holds user tables and queries; it is also the default schema name and the only
     * target schema that mirroring accepts.
     */
    public static final String SCHEMA_NAME_USERS = "users";

    /**
     * Assigned by connect and used by every table lookup; it stays null until connect succeeds, so
     * metadata, count and cursor calls need a prior connect.
     */
    Database db;
    
    //DB名をkeyとしてDBUserPassを格納します。
    Map<String, DBUserPass> dbPassWordMap = new LinkedHashMap<String, DBUserPass>();
  
    /**
     * The connection URL string becomes the file path unchanged, so it must be a plain path to the
     * database file rather than URL syntax.
     */
    public File getMdbFile(){
        return new File(_info.getURLString());
    }
    
    public DatabaseType getDatabaseType() {
        return DatabaseType.MS_ACCESS_JACKCESS;
    }
    /**
     * Returns null without touching capturing when the request is already cancelled. Otherwise
     * capturing stays true for the whole build and is reset in finally, even when an IOException
     * escapes. The new root is stored with setRoot only when both schemas were built without
     * error.
     */
    protected DBRoot getMetaData(GettingResourceRequest request)  throws IOException {
        if (request.canceld()){
            return null;
        }
        capturing = true;
        DBRoot root  = new DBRoot();
        try {
            IDBSchema schema = new DBSchema(root);
            schema.setName(SCHEMA_NAME_SYSTEMS);
            root.putResource(schema.getName(), schema);
            
            // System tables are listed by name and then loaded one by one through getSystemTable,
            // because createTable is passed isSystem true.
            for (String name : db.getSystemTableNames()){
                createTable(schema, name, true);
            }
            
            // The catalog and complex-columns tables are added from the Table objects Jackcess
            // returns directly, not by name lookup. Any exception from the complex-columns table
            // is swallowed, so capture goes on without it.
            addDBTableFromAccessTable(schema, db.getSystemCatalog(), true);
            try{
                addDBTableFromAccessTable(schema, db.getSystemComplexColumns(), true);
            }catch (Exception ignore){
        
            }
            
            schema = new DBSchema(root);
            schema.setName(SCHEMA_NAME_USERS);
            root.putResource(schema.getName(), schema);
            // User tables are added first, then every saved query is added to the same schema as a
            // VIEW entry.
            for (String name : db.getTableNames()){
                createTable(schema, name, false);
            }
            for (Query query : db.getQueries()){
                addDBQueryFromAccessQuery(schema, query);
            }
            
            setRoot(root);
            return root;
        } finally {
            capturing = false;
        }
    }
    /**
     * Picks getSystemTable or getTable by isSystem and hands the result to
     * addDBTableFromAccessTable with the same flag, so the table type matches the lookup used.
     */
    private void createTable(IDBSchema schema, String name, boolean isSystem) throws IOException {
        Table accessTbl = null;
        if (isSystem){
            accessTbl = db.getSystemTable(name);
        } else {
            accessTbl = db.getTable(name);
        }
        
        addDBTableFromAccessTable(schema, accessTbl, isSystem);
    }
    /**
     * The DBTable is registered in the schema before its columns are added. Primary-key columns
     * come from the table's primary key index. If the table has none, or reading it throws, the
     * list stays empty and no column is marked. Names are compared with equals, so the match is
     * case-sensitive. Example: with a key index on "ID", the column "ID" gets setPKey(true) and
     * "Name" does not.
     */
    private IDBTable addDBTableFromAccessTable(IDBSchema schema,  Table accessTbl, boolean isSystem){
        DBTable table = null;
        {
            table = new DBTable(schema);
            if (isSystem) table.setTableType(TableType.SYSTEM_TABLE);
            else table.setTableType(TableType.TABLE);
            
            table.setName(accessTbl.getName());
            schema.putTable(table);
            
        }
        List<IndexData.ColumnDescriptor> pkColumns = Collections.EMPTY_LIST;
        try {
            pkColumns = accessTbl.getPrimaryKeyIndex().getColumns();
        } catch (Exception ignore){}
        
        for (Column col : accessTbl.getColumns()) {
            IDBColumn column = new AccessDBColumn(table, col);
            
            for (IndexData.ColumnDescriptor cd : pkColumns){
                if (cd.getColumn().getName().equals(col.getName())){
                    column.setPKey(true);
                    break;
                }
            }
            table.putResource(column.getName(), column);
        }
        return table;
    }
    
    /**
     * Builds one MetaInfo per Jackcess column, in table column order. The type code comes from
     * getSQLType, the type name from the DataType enum constant, and scale and precision come from
     * the column. The resulting metadata always covers every column of the table.
     */
    private ResultSetMetaCopy getResultSetMetaCopy(Table accessTbl) throws  SQLException {
        List<ResultSetMetaCopy.MetaInfo> metaList = new ArrayList<ResultSetMetaCopy.MetaInfo>();
        for (Column col : accessTbl.getColumns()) {
            ResultSetMetaCopy.MetaInfo mi = new ResultSetMetaCopy.MetaInfo();
            mi.columnName     = col.getName();
            mi.columnType     = col.getSQLType();
            mi.columnTypeName = col.getType().name();
            mi.tableName      = accessTbl.getName();
            
            mi.scale        = col.getScale();
            mi.precision    = col.getPrecision();
            
            metaList.add(mi);
        }
        return new ResultSetMetaCopy(metaList);
    }
    /**
     * A saved query becomes a VIEW whose columns are its parameters, not its result columns. Each
     * parameter is turned into a new Column that is always typed TEXT, so parameter types are not
     * carried over.
     */
    private IDBTable addDBQueryFromAccessQuery(IDBSchema schema,  Query query){
        DBTable table = null;
        {
            table = new DBTable(schema);
            table.setTableType(TableType.VIEW);
            
            table.setName(query.getName());
            schema.putTable(table);
        }
        
        for (String parameter: query.getParameters()){
             
            Column col = new Column();
            col.setName(parameter);
            col.setType(com.healthmarketscience.jackcess.DataType.TEXT);
            
            IDBColumn column = new AccessDBColumn(table, col);
            
            table.putResource(column.getName(), column);
        }
        return table;
    }    
    //DB名をkeyとしたマップに詰め込んでいきます
    public void addAuthenticate(String dbName, String user, String pass) { 
        addAuthenticate(new DBUserPass(dbName, user, pass));
    }    
    /**
     * A null argument only logs a warning. Otherwise the entry is keyed by dup.db, so a second
     * entry for the same database name replaces the first. The LinkedHashMap keeps the key at its
     * original insertion position.
     */
    public void addAuthenticate(DBUserPass dup) {
        if (dup == null){
            fLogger.warn("Nothing authenticate informain...");
        } else {
            dbPassWordMap.put(dup.db, dup);
        }
    }
    /**
     * True only when some entry was registered with db exactly equal to "admin".
     */
    private boolean hasAdminAuthenticate(){
        System.out.println(dbPassWordMap);
        return dbPassWordMap.containsKey(ADMIN);
    }
    public void addUser(String dbname, String username, String passwd){
    }
    /**
     * Reports every operation as unsupported. doOperation below does not consult this method
     * before dispatching.
     */
    @Override
    public boolean canDoOperation(SQLOperationType operation) {
        return false;
    }
  
    /**
     * Uses the table's own system flag, so a DBTable from the "systems" schema is loaded with
     * getSystemTable.
     */
    public Table getAccessTable(IDBTable table) throws IOException{
        return getAccessTable(table.getName(), table.isSystem());
    }
    
    public Table getAccessTable(String tableName, boolean isSystem) throws IOException{
        if (isSystem) {
            return db.getSystemTable(tableName);
        } else {
            return db.getTable(tableName);
        }
    }
    /**
     * Uses the row count Jackcess keeps for the table instead of scanning rows, so no conditions
     * from the request apply.
     */
    public int count(IDBTable table) throws IOException {
        return getAccessTable(table).getRowCount();
    }
    
    /**
     * makeBlob is applied for every request, while the row limit is set only for a
     * TransactionRequest. treq is assigned only in that case, and the PREPARED_EXECUTE_QUERY,
     * COUNT, COUNTS, SELECT_ALL and UNID_EXECUTE_QUERY branches dereference it, so those
     * operations need a TransactionRequest. retCode starts true and is changed only by CLOSE,
     * CONNECT, RESOURCE_MIRRORING and DATA_GENERATE. Any exception is reported to listeners as
     * EXCEPTION and rethrown through cnvSQLException.
     */
    public boolean doOperation(SQLOperationType operation,
            Request request) throws SQLException {
        TransactionRequest treq = null;
        
        setMakeBlobData(request.makeBlob);
        if (request instanceof TransactionRequest) {
            treq = (TransactionRequest) request;
            setMaxRowNum(treq.getMaxRownum());
        }
        ConnectionProperties prop = request.getConnectionProperties();
        
        long time = System.currentTimeMillis();
        boolean retCode = true;
        
        try {
            switch (operation){
                case CLOSE:
                    retCode = close();
                    break;
                case CONNECT:
                    retCode = connect(prop);
                    break;
                case RESOURCE_MIRRORING:
                    // The request must be a MirroringRequest here; any other Request type fails
                    // the cast, which the catch below turns into an SQLException.
                    MirroringRequest mirroring_request = (MirroringRequest) request;
                    retCode = createMirroredTableTo(mirroring_request);
                    break;
                case RESOURCE_CAPTION:
                    // The captured root is stored by getMetaData through setRoot, so the returned
                    // value is not needed here.
                    getMetaData((GettingResourceRequest)request);
                    break;
                // These operations do nothing and leave retCode true.
                case CHECK_VALIDATION:
                    break;
                case PREPARED_EXECUTE:  
                case CREATE_TRIG_FNC_PROC:
                case SELECT_SESSION:
                case SELECT_LOCK:
                case EXPLAIN_PLAN:
                case WORST_SQL:
                    break;
                case PREPARED_EXECUTE_QUERY:  
                    // Runs the same full-table select as SELECT_ALL, using the request's columns,
                    // conditions, order and row limit.
                    notifyExecute(SQLExecutionStatus.BEFORE_EXECUTE);
                    treq.setRDH(getAllData2(treq.getIDBTable(), treq));
                    break;
                case COUNT:
                    int retCount = 0;
                    treq.setResultCount(count(treq.getIDBTable()));
                    break;
                case COUNTS:
                    // Builds a one-column "CNT" result with one string row per table, in the order
                    // getIDBTables returns them. Example: tables holding 3 and 0 rows give the
                    // rows "3" and "0".
                    ResultSetDataHolder2 counts = new ResultSetDataHolder2(new String[]{"CNT"}, null, getDatabaseType());
                    for (IDBTable table : treq.getIDBTables()) {
                        counts.addRow(new String[]{String.valueOf(count(table))});
                    }
                    treq.setRDH(counts);
                    break;
                case SELECT_ALL:
                case UNID_EXECUTE_QUERY:        
                	notifyExecute(SQLExecutionStatus.BEFORE_EXECUTE); 
                	treq.setRDH(getAllData2(treq.getIDBTable(), treq));
                    break;
                case DATA_GENERATE:
                    // Inserts exactly one row into a user table. InsertCursorWorker reports a
                    // count of 1 whenever addRow returns normally, so retCode is true unless an
                    // exception was thrown.
                    DataGenerateRequest dreq = (DataGenerateRequest)request;
                    Table accessTbl = getAccessTable(dreq.getTableName(), false);
                    InsertCursorWorker worker = new InsertCursorWorker(accessTbl, dreq.getInsertValuesMap());
                    ResultSetDataHolder2 result = worker.execute();
                    retCode = (result.getIntData(0, InsertCursorWorker.INSERT_COUNT_COLUMN_NAME) > 0);
                    break;
                default:
                    // Unknown operations are only printed and still return true.
                    System.out.println("what's this operation ? " + operation);
                    break;
                    
            }
        } catch (Exception e) {
            notifyExecute(SQLExecutionStatus.EXCEPTION, e.getMessage());
            throw cnvSQLException(e);
        }
        return retCode;
    }
    
    /**
     * Every statement goes to a user table. Update and delete workers get the condition map; the
     * insert worker gets none, since it writes a single new row. worker is assigned only in those
     * three branches, so ref must be an update, insert or delete.
     */
    public boolean execute(ReflectionPreparedStatement ref)  throws SQLException {
        ResultSetDataHolder2 rdh = null;
        notifyExecute(SQLExecutionStatus.BEFORE_EXECUTE);
        long time = System.currentTimeMillis();
        
        try {
            Table accessTbl = getAccessTable(ref.getTableName(), false);
            Map<String, BindObject> conditionParamMap = ref.getConditionParamsMap();
            MyCursorWorker<ResultSetDataHolder2> worker = null;
            if (ref.isUpdateQuery()) {
                worker = new UpdateCursorWorker(accessTbl, ref.getUpdateValuesMap());
                worker.setConditionParamMap(conditionParamMap);
            } else if (ref.isInsertQuery()) {
                worker = new InsertCursorWorker(accessTbl, ref.getInsertValuesMap());
            } else if (ref.isDeleteQuery()) {
                worker = new DeleteCursorWorker(accessTbl);
                worker.setConditionParamMap(conditionParamMap);
            }
            // An IOException from the lookup or the worker is printed and leaves rdh null, which
            // the AFTER_EXECUTE notice below reports as "false"; the method still returns true.
            rdh = worker.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Elapsed milliseconds are sent along with the success flag in the AFTER_EXECUTE notice.
        time = System.currentTimeMillis() - time;
        notifyExecute(SQLExecutionStatus.AFTER_EXECUTE, Boolean.toString(rdh != null), String.valueOf(time));
        
        return true;
    }
    
    //Criteria
    @Override
    public ResultSetDataHolder2 getAllData2(IDBTable table,
            Request request) throws SQLException {
        // A null request returns null. For any request that is not a TransactionRequest the
        // defaults stay in force: all columns, no conditions, no ordering and a limit of
        // Integer.MAX_VALUE. The TwoDatabasesRequest branch only casts and takes nothing from the
        // request. An IOException is printed and yields null rather than an exception.
        if (request == null) return null;
        
        int maxRow = Integer.MAX_VALUE; 
        List<String> selectionColumnList = null;
        Map<String,BindObject> conditionParamsMap = null;
        List<StringRecordData> orderbyColumnList = null;
        
        if (request instanceof TransactionRequest) {
            TransactionRequest treq = (TransactionRequest)request;
            maxRow = treq.getMaxRownum();
            selectionColumnList = treq.getSelectColumnList();
            conditionParamsMap = treq.getWhereConditionMap();
            orderbyColumnList = treq.getOrderbyColumnList();
            
        } else if (request instanceof TwoDatabasesRequest){
            TwoDatabasesRequest dreq = (TwoDatabasesRequest)request;
        }
        
        try {
            Table accessTbl = getAccessTable(table);
            
            // The condition map is set after construction and is read only once execute starts
            // scanning.
            SelectionCursorWorker worker = new SelectionCursorWorker(accessTbl, selectionColumnList, orderbyColumnList, maxRow);
            worker.setConditionParamMap(conditionParamsMap);
           
            
            return worker.execute();
        } catch (IOException e) {
    
            e.printStackTrace();
            return null;
        }
    } 
    /**
     * Only the pattern ExecutionException wrapping InvocationTargetException is unwrapped to the
     * target exception. Any other throwable, including an ExecutionException with a different
     * cause, is wrapped as it is. Example: an ExecutionException holding an
     * InvocationTargetException around IOException("x") gives the message "AccessSQLException[x]",
     * an empty SQLState and the IOException as cause.
     */
    static SQLException cnvSQLException(Throwable e) {
        if (e instanceof ExecutionException) {
            Throwable c = e.getCause();
            if (c instanceof InvocationTargetException) {
                InvocationTargetException iv = (InvocationTargetException) c;
                e = iv.getTargetException();
            }
        }

        return 
            new SQLException ("AccessSQLException["+ 
                    e.getLocalizedMessage()+"]",
                    "", e);
    }    
  
    /**
     * properties is stored before the file is opened so that getMdbFile reads the new URL. Both
     * authentication entries are registered, and a null one only logs a warning. When the open
     * fails, the IOException is printed, no listener is notified and the properties are marked not
     * connected. On success each listener gets connected() before setConnected(true).
     */
    @Override
    public boolean connect(ConnectionProperties properties) throws SQLException {
        _info = properties;
        
        addAuthenticate(properties.getAdminAuthenticate());
        addAuthenticate(properties.getAuthenticate());

        boolean ret = true;
        try {
            db = Database.open(getMdbFile());
            System.out.println( db.getDatabaseProperties() );
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        }

        if (ret && fConnectionListenerList != null){
            for (SqlBasicListener listener : fConnectionListenerList){
                listener.connected();
            }
        }
        properties.setConnected(ret);
        return ret;
    }
    /**
     * A failure in flush is printed and ignored, so close is still attempted. Only an IOException
     * from close makes the result false. Listeners get disconnected() and _info is marked
     * disconnected whatever the outcome, so this needs a prior connect, which set both db and
     * _info.
     */
    @Override
    public boolean close() throws SQLException {
        boolean ret = true;
        try {
            try {
                db.flush();
            } catch (Exception ignore){
                ignore.printStackTrace();
            }
            db.close();
            
        } catch (IOException e) {
            ret = false;
            e.printStackTrace();
        }
        
        if (fConnectionListenerList != null){
            for (SqlBasicListener listener : fConnectionListenerList){
                listener.disconnected();
            }
        }
        _info.setConnected(false);
        return ret;
    }
    /**
     * Results from this back end come back as ResultSetDataHolder2 objects, never as a JDBC
     * ResultSet.
     */
    @Override
    public boolean supportResultSet() {
        return false;
    }

    /**
     * The schema phase of mirroring only logs and returns true; no schema is created in the Access
     * file.
     */
    @Override
    public boolean createMirroredTableTo_FaseOnSchema(MirroringRequest mirroring_request) throws SQLException {
        fLogger.info("start.");
        fLogger.info("end. do nothing.");
        return true;
    }  
    /**
     * For each source schema the target must be "users", compared ignoring case, or the whole call
     * returns false at once. Each table must already exist in the Access file. Its rows are read
     * from the source, matched to Access columns by name ignoring case and appended one by one,
     * then commit runs and a "○" record with the row count is added. Progress is reported as one
     * beginTask per schema and one worked(1) per table.
     */
    @Override
    public boolean createMirroredTableTo_FaseOnTable(MirroringRequest mirroring_request) throws SQLException{
        fLogger.info("start ");
        boolean retCode = true;
        
        for( String mappingFromSchemaName: mirroring_request.getTableMapping().keySet()) {
            // The mapping's values are cast through a raw Set to sets of MirroringTableInfo.
            Set<TwoDatabasesRequest.MirroringTableInfo> tableInfoSet = (Set) mirroring_request.getTableMapping().get(mappingFromSchemaName);
            
            String mappingToSchemaName = mirroring_request.getMappingToSchemaName(mappingFromSchemaName);
            if (! mappingToSchemaName.equalsIgnoreCase(SCHEMA_NAME_USERS)){
                fLogger.fatal("map to schema must be " + SCHEMA_NAME_USERS + ".");
                return false;
            }
            mirroring_request.beginTask(String.format("Table migration start, table total [%d] in [%s] ", tableInfoSet.size(), mappingToSchemaName), tableInfoSet.size());
            
            int i = 0;
            for (TwoDatabasesRequest.MirroringTableInfo mappingFromTableInfo : tableInfoSet) {
                i++;
                int retCnt = 0;
                
                try {
                    
                    IDBTable mappingFromTable = mappingFromTableInfo.getMappingFromDBTable(mappingFromSchemaName);
                    
                    // Only user table names are searched, using the source table's name as given.
                    boolean existsTable = existsTable(mappingToSchemaName, mappingFromTableInfo.name);
                    mirroring_request.subTask(String.format("Exists Table Checker... exists[%b]", existsTable));
                    
                    // With dropTable set, the rows of an existing table are deleted before
                    // copying; the table itself is kept. clearTable gets the source DBTable, so
                    // the table it clears is found by that table's name and system flag.
                    if (existsTable && mirroring_request.dropTable){
                        clearTable(mappingFromTable, mirroring_request.cascade);
                    }          
                    if (! existsTable){
                        // A missing table is recorded as failed with count 0 and skipped. The
                        // finally block still calls worked(1) for it.
                        mirroring_request.addResultRecord("TABLE", "-", mappingFromTableInfo.name, "", "×", String.valueOf(retCnt), "Jackcess can't support create table without English sort order.");
                        continue;
                    }
                    
                    
                    ResultSetDataHolder2 rdh = null;
                    fLogger.info( mappingFromTableInfo+"");
                    try {
                        try {
                            ResultSet source = mirroring_request.getMirroringFromSql().getAllData(mappingFromTable);
                            ResultSetMetaData md = source.getMetaData();
                            
                            // Maps each Access column name to the 1-based index of the source
                            // column with the same name, ignoring case. Example: source columns
                            // "id" and "Name" with Access columns "ID", "NAME" and "Note" give
                            // {ID=1, NAME=2}, and "Note" stays unmapped. The break keeps the first
                            // Access column that matches.
                            Map<String, Integer> accessTblToMetaMap = new HashMap<String, Integer>();
                            Table accessTbl = getAccessTable(mappingFromTable.getName(), false);
                            List<Column> accessColumnsList = accessTbl.getColumns();
                            for (int k = 1; k <= md.getColumnCount(); k++) {
                                String name = md.getColumnName(k);
                                
                                for (Column column : accessColumnsList) {
                                    if (column.getName().equalsIgnoreCase(name)){
                                        accessTblToMetaMap.put(column.getName(),k);
                                        break;
                                    }
                                }
                            }
                            
                            // One list is reused and cleared for each source row. toArray makes a
                            // new array for each addRow, which gives one value per Access column
                            // in table column order.
                            List<Object> updateRowList = new ArrayList<Object>();
                            while (source.next()) {
                                updateRowList.clear();
                                for (Column col : accessColumnsList) {
                                    // AutoNumber columns always get AUTO_NUMBER, so Jackcess
                                    // assigns the value even when the source has a column with
                                    // that name.
                                    if (col.isAutoNumber()) {
                                        updateRowList.add(Column.AUTO_NUMBER);
                                        continue;
                                    }
                                    boolean doKeep = true;
                                    
                                    Integer colPos = accessTblToMetaMap.get(col.getName());
                                    if (colPos != null){
                                        Object appendValue = null;
                                        // text and memo take the value as a string, other types
                                        // (numbers, dates, booleans) as the driver's object
                                        switch (col.getType()) {
                                            case TEXT:
                                            case MEMO:
                                                appendValue = source.getString(colPos);
                                                break;
    
                                            default:
                                                appendValue = source.getObject(colPos);
                                                break;
                                        }
                                        updateRowList.add(appendValue);
                                        doKeep = false;
                                    }
                                    
                                    if (doKeep) {
                                        updateRowList.add(Column.KEEP_VALUE);
                                    }
                                }
                                accessTbl.addRow(updateRowList.toArray());
                                // retCnt counts rows added so far, so a failure record shows how
                                // many rows of this table were written before the error.
                                retCnt++;
                            }
                            //Commitするのも変だけど、commit
                        } catch (Exception e) {
                            fLogger.warn("", e);
                            mirroring_request.addResultRecord("TABLE", "-", mappingFromTableInfo.name, "", "×", String.valueOf(retCnt),"");
                            mirroring_request.setThrowable(e);
                            retCode = false;
                            // When continuing is false, the run stops here. Otherwise the loop
                            // moves on to the next table without committing this one.
                            if (mirroring_request.continuing) {
                                continue;
                            } else {
                                return false;
                            }
                        }
                        
                        // Reached only when every source row was added without an exception.
                        boolean commit_result;
                        commit_result = commit();
                        mirroring_request.subTask(String.format("Insert commited... result[%b]", commit_result));
                        mirroring_request.addResultRecord("TABLE", "-", mappingFromTableInfo.name, "", "○", String.valueOf(retCnt),"-");
                    } catch (Exception e) {
                        fLogger.warn("", e);
                        mirroring_request.addResultRecord("TABLE", "-", mappingFromTableInfo.name, "", "×", String.valueOf(retCnt), e.getMessage());
                        mirroring_request.setThrowable(e);
                        retCode = false;
                    }
                    
                } catch (SQLException e) {
                    mirroring_request.addResultRecord("TABLE", "-", mappingFromTableInfo.name, "", "×", String.valueOf(retCnt), e.getMessage());
                    mirroring_request.setThrowable(e);
                    if (mirroring_request.continuing) {
                    } else {
                        throw e;
                    }
                    rollback();
                } finally {
                    // Runs once per table on every path, including skipped tables, continue,
                    // return and rethrow, so progress stays in step with the count given to
                    // beginTask.
                    mirroring_request.worked(1);
                }
            }
        }
        return retCode;
    }
    /**
     * Walks the whole table and deletes each row under the cursor. An IOException is swallowed, so
     * rows not yet deleted stay and the caller goes on copying.
     */
    private void clearTable(IDBTable table, boolean cascade) {
        try {
            Table accessTbl = getAccessTable(table);
            
            Cursor cursor = Cursor.createCursor(accessTbl);
            Map<String, Object> row;
            for (row = cursor.getNextRow(); row !=null; row = cursor.getNextRow()){
                cursor.deleteCurrentRow();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Unqualified table names resolve to the "users" schema, which holds the tables reached by
     * getTable.
     */
    @Override
    public String getDefaultSchemaName() {
        return SCHEMA_NAME_USERS;
    }

    /**
     * Logs and returns false; nothing is written to the Access file.
     */
    @Override
    public boolean migration(ITransactionSQL osql, DBCrossRefference original,
            boolean drop, boolean cascade) throws SQLException  {
        fLogger.fatal("Access db with jackcess is read only...");
        return false;
    }
    /**
     * Checks the name against the user table names from Jackcess. An IOException while reading
     * them leaves the result false.
     */
    public boolean existsTable(String schemaName, String tableName) throws SQLException{
        boolean ret = false;
        try {
            ret = db.getTableNames().contains(tableName);
        } catch (IOException ignore) {
        }
        fLogger.debug("ret=" + ret);
        return ret;
    }
    /**
     * Same as the other migration overload: logs and returns false without writing anything.
     */
    @Override
    public boolean migration(ITransactionSQL osql, IDBSequence original,
            boolean drop, boolean cascade, boolean noSchema) throws SQLException {
        fLogger.fatal("Access db with jackcess is read only...");
        return false;
    }
    /**
     * Adds columns to a DBTable that already exists, marking primary-key columns the same way
     * addDBTableFromAccessTable does. An IOException is swallowed and leaves whatever columns were
     * added before the failure.
     */
    @Override
    public void setTableColumns(String schema, IDBTable table) throws SQLException {
        try {
            Table accessTbl = getAccessTable(table);
            List<IndexData.ColumnDescriptor> pkColumns = Collections.EMPTY_LIST;
            try {
                pkColumns = accessTbl.getPrimaryKeyIndex().getColumns();
            } catch (Exception ignore){}
            
            for (Column col : accessTbl.getColumns()) {
                IDBColumn column = new AccessDBColumn(table, col);
                
                for (IndexData.ColumnDescriptor cd : pkColumns){
                    if (cd.getColumn().getName().equals(col.getName())){
                        column.setPKey(true);
                        break;
                    }
                }
                table.putResource(column.getName(), column);
            }
        } catch (IOException ignore) {
        }
    }
    /**
     * Base of the row workers. Each worker gets its own Jackcess cursor over the whole table in
     * its constructor, and subclasses scan or change rows through it. Row filtering goes through
     * isMatchRow using the optional condition map.
     */
    abstract class MyCursorWorker<T>{
        protected Table accessTbl;
        protected Cursor cursor;
        private Map<String, BindObject> conditionParamMap;
        
        public MyCursorWorker(Table accessTbl){
            this.accessTbl = accessTbl;
            cursor = Cursor.createCursor(accessTbl);
        }
        abstract public T execute() throws IOException;
        
        public void setConditionParamMap(Map<String, BindObject> conditionParamMap) {
            this.conditionParamMap = conditionParamMap;
        }
        /**
         * Conditions are combined with AND. A null row never matches, while a null or empty
         * condition map matches every row. A null BindObject entry is skipped. A condition naming
         * a column the row lacks passes null to accept. Example: with conditions A and B, a row
         * where A accepts but B rejects returns false.
         */
        protected boolean isMatchRow(Map<String, Object> targetRow){
            if (targetRow == null) return false;
            if (conditionParamMap == null || conditionParamMap.size() == 0) return true;
            for (String colName : conditionParamMap.keySet()){
                Object targetValue = targetRow.get(colName);
                BindObject myValue = conditionParamMap.get(colName);
                if (myValue == null) continue;
                if (myValue.accept(targetValue) == false) return false;
            }
            return true;
        }
        
    }
    /**
     * Selects rows into a ResultSetDataHolder2. When no columns are requested, every table column
     * is used in table order. The metadata passed to the holder always describes all table
     * columns, even when only some are selected.
     */
    public class SelectionCursorWorker extends MyCursorWorker<ResultSetDataHolder2> {
        ResultSetDataHolder2 rdh;
        int maxRow;
        List<StringRecordData> orderbyColumnList;
        public SelectionCursorWorker(Table accessTbl, List<String> selectionColumnList, List<StringRecordData> orderbyColumnList, int maxRow) throws  SQLException {
            super(accessTbl);
            this.maxRow = maxRow;
            this.orderbyColumnList = orderbyColumnList;
            
            ResultSetMetaCopy rsm = getResultSetMetaCopy(accessTbl);
            List<String> selList = null;
            if (selectionColumnList == null || selectionColumnList.size() == 0){
                selList = new ArrayList<String>();
                for (Column col : accessTbl.getColumns()) {
                    selList.add(col.getName());
                }
            } else {
                selList = selectionColumnList;
            }
            rdh = new ResultSetDataHolder2(selList.toArray(new String[selList.size()]), rsm, DatabaseType.MS_ACCESS_JACKCESS);
            rdh.setTableNameE(accessTbl.getName());
            
        }
      
        /**
         * Scans the table in cursor order, keeps matching rows and turns each value into a string,
         * with "" for null. The scan stops once maxRow rows are held, and only then is the result
         * sorted. Example: with maxRow 10 the result is the first 10 matching rows in cursor
         * order, sorted afterwards.
         */
        public ResultSetDataHolder2 execute() throws IOException{
            int i = 0;
            String[] datas;
            Map<String, Object> row = cursor.getNextRow();
        
            // Each key is looked up in the row map, so a key that names no column yields an empty
            // string in that position.
            String[] keys = rdh.getNoRowKeys();
           
            for (; row != null;row = cursor.getNextRow()) {
                
                if (isMatchRow(row)){
                    i = 0;
                    datas = new String[keys.length];
                    
                    for (int j = 0; j < datas.length; j++) {
                        datas[j] = "";
                        Object obj = row.get(keys[j]);
                        // This writes to datas[i], not datas[j]. Because i is reset to 0 per row
                        // and incremented with j, both always hold the same index here. Dates are
                        // written as JDBC timestamps, which the other back ends read back.
                        if (obj != null) datas[i] = obj instanceof Date ? new Timestamp(((Date) obj).getTime()).toString() : obj.toString();
                        i++;
                    }
                    rdh.addRow(datas);
                    if (rdh.getRowCount() >= maxRow) break;
                }
            }
            rdh.sort(orderbyColumnList);
            return rdh;
        }

    }
    
    /**
     * Updates matching rows in place and returns a one-row result holding the number of rows
     * updated.
     */
    public class UpdateCursorWorker extends MyCursorWorker<ResultSetDataHolder2> {
        ResultSetDataHolder2 rdh;
        final static String UPDATE_COUNT_COLUMN_NAME = "UpdateCount";
        Map<String, BindObject> updateValuesMap;
        public UpdateCursorWorker(Table accessTbl, Map<String, BindObject> updateValuesMap) {
            super(accessTbl);
            this.updateValuesMap = updateValuesMap;
            rdh = new ResultSetDataHolder2(new String[]{UPDATE_COUNT_COLUMN_NAME}, null,  DatabaseType.MS_ACCESS_JACKCESS);
        }
        @Override
        public ResultSetDataHolder2 execute() throws IOException {
            // Every matching row is rewritten through updateCurrentRow with one value per column
            // in table order. AutoNumber columns get AUTO_NUMBER. A null or empty update map still
            // counts and rewrites each matching row, with every column set to KEEP_VALUE. Example:
            // three matching rows give the result "3".
            Map<String, Object> row = cursor.getNextRow();
            String[] keys = rdh.getNoRowKeys();
            int updatedCount = 0;
            for (; row != null; row = cursor.getNextRow()) {
                if (isMatchRow(row)){
                    updatedCount ++;
                    
                    System.out.println("rowww::" + row);
                    
                    List<Object> updateRowList = new ArrayList<Object>();
                    for (Column col : accessTbl.getColumns()) {
                        if (col.isAutoNumber()) {
                            updateRowList.add(Column.AUTO_NUMBER);
                            continue;
                        }
                        boolean doKeep = true;
                        
                        if (updateValuesMap != null && updateValuesMap.size() > 0){
                            if (updateValuesMap.containsKey(col.getName())) {
                                BindObject updateValue = updateValuesMap.get(col.getName());
                                // The BindObject target is written as is, except that a string for a
                                // date column is converted to a timestamp. Columns not named in
                                // the map are written with KEEP_VALUE so their stored values stay.
                                updateRowList.add(col.getType() == DataType.SHORT_DATE_TIME && updateValue.target instanceof String
                                        ? SQLUtil.getTimeStamp((String) updateValue.target) : updateValue.target);
                                doKeep = false;
                            }
                        }
                        
                        if (doKeep) {
                            updateRowList.add(Column.KEEP_VALUE);
                        }
                    }
                    System.out.println("upd;"+updateRowList);
                    cursor.updateCurrentRow(updateRowList.toArray());
                   
                }
            }
            rdh.addRow(new String[]{String.valueOf(updatedCount)});
            return rdh;
        }

    }
    /**
     * Adds a single row built from insertValuesMap and returns a one-row result holding the insert
     * count.
     */
    public class InsertCursorWorker extends MyCursorWorker<ResultSetDataHolder2> {
        ResultSetDataHolder2 rdh;
        final static String INSERT_COUNT_COLUMN_NAME = "InsertCount";
        Map<String, BindObject> insertValuesMap;
        
        public InsertCursorWorker(Table accessTbl, Map<String, BindObject> insertValuesMap) {
            super(accessTbl);
            this.insertValuesMap = insertValuesMap;
            rdh = new ResultSetDataHolder2(new String[]{INSERT_COUNT_COLUMN_NAME}, null,  DatabaseType.MS_ACCESS_JACKCESS);
        }
        @Override
        public ResultSetDataHolder2 execute() throws IOException{
            // The map is read with containsKey without a null check, so insertValuesMap must not
            // be null. The count is 1 whenever addRow returns; an IOException from addRow
            // propagates instead.
            int insertedCount= 0;
            
            List<Object> updateRowList = new ArrayList<Object>();
            // AutoNumber columns get AUTO_NUMBER, and columns missing from the map get KEEP_VALUE,
            // so the array has one entry per column in table order.
            for (Column col : accessTbl.getColumns()) {
                if (col.isAutoNumber()) {
                    updateRowList.add(Column.AUTO_NUMBER);
                    continue;
                }
                boolean doKeep = true;
                
                if (insertValuesMap.containsKey(col.getName())) {
                    BindObject updateValue = insertValuesMap.get(col.getName());
                    // Jackcess reads numbers from strings but dates only from Date objects.
                    updateRowList.add(col.getType() == DataType.SHORT_DATE_TIME && updateValue.target instanceof String
                            ? SQLUtil.getTimeStamp((String) updateValue.target) : updateValue.target);
                    doKeep = false;
                }
                
                if (doKeep) {
                    updateRowList.add(Column.KEEP_VALUE);
                }
            }
            accessTbl.addRow(updateRowList.toArray());
            insertedCount ++;
            
            rdh.addRow(new String[]{String.valueOf(insertedCount)});
            return rdh;
        }
    }
    /**
     * Deletes matching rows and returns a one-row result holding the number deleted.
     */
    public class DeleteCursorWorker extends MyCursorWorker<ResultSetDataHolder2> {

        ResultSetDataHolder2 rdh;
        final static String DELETE_COUNT_COLUMN_NAME = "DeleteCount";
        
        public DeleteCursorWorker(Table accessTbl) {
            super(accessTbl);
            this.rdh = new ResultSetDataHolder2(new String[]{DELETE_COUNT_COLUMN_NAME}, null,  DatabaseType.MS_ACCESS_JACKCESS);
        }
        @Override
        public ResultSetDataHolder2 execute() throws IOException{
            // Each matching row is deleted at the cursor while the scan goes on. With no condition
            // map every row matches, so the whole table is emptied.
            int deletedCount= 0;
            for (Map<String, Object> row = cursor.getNextRow(); row != null; row = cursor.getNextRow()) {
                if (isMatchRow(row)){
                    cursor.deleteCurrentRow();
                    deletedCount++;
                }
            }
            rdh.addRow(new String[]{String.valueOf(deletedCount)});
            return rdh;
        }
    }
}
