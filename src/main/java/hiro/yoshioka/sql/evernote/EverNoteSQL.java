/*
 * Presents the Evernote service through the program's database-style interface. Notebooks, shared
 * notebooks, linked notebooks and tags become schemas, and the entries under them act as tables
 * with a fixed set of columns. connect builds a Thrift user-store client over HTTPS,
 * authenticates, and keeps the token and the logged-in user. Later calls pass that token to
 * note-store clients, which are cached per shard. getMetaData and createSchemas build the resource
 * tree, and doOperation dispatches queries, counts and notebook creation. Queries go through getRs
 * into an EvernoteResultSet that rsUtil converts, and connect must succeed first because every
 * other path reads authToken and loginUser.
 */
package hiro.yoshioka.sql.evernote;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteCollectionCounts;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.SharedNotebook;
import com.evernote.edam.type.Tag;
import com.evernote.edam.type.User;
import com.evernote.edam.userstore.AuthenticationResult;
import com.evernote.edam.userstore.PublicUserInfo;
import com.evernote.edam.userstore.UserStore;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.AbsNoSQL;
import hiro.yoshioka.sql.SQLExecutionStatus;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.DBUserPass;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.TableType;
import hiro.yoshioka.sql.resource.evernote.EvernoteColumnType;
import hiro.yoshioka.sql.resource.evernote.EvernoteDBColumn;
import hiro.yoshioka.sql.resource.evernote.EvernoteDBSchema;
import hiro.yoshioka.sql.resource.evernote.EvernoteDBTable;
import hiro.yoshioka.sql.resource.evernote.EvernoteSchemaType;
import hiro.yoshioka.sql.resource.evernote.EvernoteTableType;
import hiro.yoshioka.sql.resource.evernote.EvernoteTag;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.THttpClient;
import com.evernote.thrift.transport.TTransportException;

public class EverNoteSQL extends AbsNoSQL {

    /**
     * Both host names and the consumer credentials are read from the Messages resource bundle.
     * validateHost accepts only these two hosts.
     */
    private static final String sabdbox_evernoteHost = Messages.getString("EverNoteSQL.Sandbox");
    private static final String www_evernoteHost     = Messages.getString("EverNoteSQL.WWW");
    /**
     * Sent as the User-Agent header on the user-store transport and on every note-store transport.
     */
    private static final String userAgent            = "WolfDBManager (Java) 1.19";
    private static final String DEF_CONSUMER_KEY     = Messages.getString("EverNoteSQL.DEF_CONSUMER_KEY");
    private static final String DEF_CONSUMER_SECRET  = Messages.getString("EverNoteSQL.DEF_CONSUMER_SECRET");

    /**
     * Note-store clients keyed by shard id. getNoteStoreClient creates this map lazily and fills
     * it, so one client per shard is reused for the session.
     */
    private Map<String, NoteStore.Client> shardNoteStoreMap;
    /**
     * Maps a user name to the user id returned by getPublicUserInfo. getSharedId fills it on first
     * lookup of each name.
     */
    private Map<String, Integer> userNameTosharedIdMap;

    /**
     * userStore is set by connect. loginUser's shard id selects the caller's own note store, and
     * authToken is passed to every note-store request.
     */
    private UserStore.Client userStore;
    private User loginUser;
    private String authToken;

    @Override
    public boolean canDoOperation(SQLOperationType operation) {
        // Creating a database means creating a notebook, so it is allowed. Dropping one is
        // refused, and every other operation defers to the base class.
        switch (operation) {
        case CREATE_DATABASE:
            return true;
        case DROP_DATABASE:
            return false;
        default:
            return super.canDoOperation(operation);
        }
    }

    /**
     * Returns the cached id for the name, or asks the user store once and caches the answer. A
     * failed lookup propagates its exception and caches nothing, so the next call retries.
     */
    protected int getSharedId(String userName) throws EDAMNotFoundException,
            EDAMSystemException, EDAMUserException, TException {
        if (userNameTosharedIdMap == null) {
            userNameTosharedIdMap = new HashMap<String, Integer>();
        }
        Integer ret = userNameTosharedIdMap.get(userName);
        if (ret == null) {
            PublicUserInfo puInfo = userStore.getPublicUserInfo(userName);
            ret = puInfo.getUserId();
            userNameTosharedIdMap.put(userName, ret);
        }
        return ret;
    }

    /**
     * Returns the client for a shard and builds it on first request. The URL is the note-store
     * path on the host from getEvernoteHost plus the shard id. Because the key is the shard id
     * alone, a cached client keeps the host it was built with.
     */
    protected NoteStore.Client getNoteStoreClient(String shardId) throws TTransportException {
        if (shardNoteStoreMap == null) {
            shardNoteStoreMap = new HashMap<String, NoteStore.Client>();
        }
        NoteStore.Client ret = shardNoteStoreMap.get(shardId);

        if (ret == null) {
            String evernoteHost = getEvernoteHost();
            String noteStoreUrlBase = "https://" + evernoteHost + "/edam/note/";

            String sharedNoteStoreUrl = noteStoreUrlBase + shardId;
            THttpClient noteStoreTrans = new THttpClient(sharedNoteStoreUrl);
            noteStoreTrans.setCustomHeader("User-Agent", userAgent);
            // One binary protocol object over the HTTP transport serves as both the input and the
            // output protocol of the client.
            TBinaryProtocol noteStoreProt = new TBinaryProtocol(noteStoreTrans);
            NoteStore.Client sharedNoteStore =
                    new NoteStore.Client(noteStoreProt, noteStoreProt);
            ret = sharedNoteStore;
            shardNoteStoreMap.put(shardId, ret);
        }
        return ret;
    }

    /**
     * Sums the per-notebook counts, so counts of {A=3, B=4} give 7. A null argument gives 0.
     */
    private long getNoteBookCount(NoteCollectionCounts coteCollectionCounts) {
        long sum = 0;
        if (coteCollectionCounts != null) {
            for (Integer ii: coteCollectionCounts.getNotebookCounts().values()) {
                sum += ii;
            }
            return sum;
        }
        return sum;
    }

    /**
     * Resolves the table, then counts notes with a filter chosen by schema type. Own and shared
     * notebooks filter by notebook guid on the caller's store. Linked notebooks use the referenced
     * guid on the owner's shard, and tags use the tag guid. A null table and any exception inside
     * the try both give 0, so callers cannot tell a failure from an empty table.
     */
    public long count(IDBTable table) throws SQLException {
        if (table == null) {
            return 0;
        }
        long sum = 0;
        // The parent must be an EvernoteDBSchema; this cast is outside the try, so any other
        // parent raises a ClassCastException to the caller.
        EvernoteDBSchema schema = (EvernoteDBSchema)table.getParent();
        EvernoteSchemaType schemaType = schema.getSchemaType();
        // When the table is not already an EvernoteDBTable, cast rebuilds one from a live listing,
        // which costs a remote call.
        EvernoteDBTable eTable = cast(table);
        eTable.getEvernoteTableType();
        try {
            NoteFilter filter = new NoteFilter();
            NoteCollectionCounts c = null;
            switch (schemaType) {
            case NoteBook:
                filter.setNotebookGuid(eTable.getGuid());
                c = getMyNoteStoreClient().findNoteCounts(authToken, filter, false);
                return getNoteBookCount(c);

            case SharedNoteBook:
                filter.setNotebookGuid(eTable.getGuid());
                c = getMyNoteStoreClient().findNoteCounts(authToken, filter, false);
                for (Integer ii: c.getNotebookCounts().values()) {
                    sum += ii;
                }
                return sum;

            case LinkedNoteBook:
                // A linked notebook lives on its owner's shard, so the query uses the public
                // notebook's guid and the client for the shard id stored on the table.
                filter.setNotebookGuid(eTable.getRefferencedGuid());
                System.out.println("Cguid=" + eTable.getRefferencedGuid());
                c = getNoteStoreClient(eTable.getSharedId()).findNoteCounts(authToken, filter, false);
                return getNoteBookCount(c);

            // Counts come back grouped by notebook, so a tag on 2 notes in one notebook and 5 in
            // another counts 7. This case breaks instead of returning and reaches the final
            // return.
            case Tags:
                List<String> tagSets = new ArrayList<String>();
                tagSets.add(eTable.getGuid());
                filter.setTagGuids(tagSets);
                c = getMyNoteStoreClient().findNoteCounts(authToken, filter, false);
                for (Integer ii: c.getNotebookCounts().values()) {
                    sum += ii;
                }
                break;
            default:
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return sum;
    }

    public final DatabaseType getDatabaseType() {
        return DatabaseType.EVERNOTE;
    }

    /**
     * Rebuilds the whole resource tree while the capturing flag is set, and the finally block
     * clears that flag on every exit. A cancelled request returns null before the current root is
     * replaced. Any Throwable is logged and null is returned.
     */
    protected DBRoot getMetaData(GettingResourceRequest request) {
        DBRoot root = getRoot();
        try {
            capturing = true;
            if (request.canceld()) {
                return null;
            }
            // The new root is installed before its schemas are filled. createSchemas catches
            // errors per schema, so a partly filled tree can remain as the current root.
            root = new DBRoot(Messages.getString("EverNoteSQL.DBName"));
            setRoot(root);
            // Both %t conversions format the current time, giving the date then the time of this
            // refresh.
            root.setPropertyValue("This DB Resources updated at ",
                    String.format("%tF %tT", new Date(), new Date()));
            createSchemas(root);
        } catch (Throwable e) {
            e.printStackTrace();
            fLogger.error(e);
            return null;
        } finally {
            capturing = false;
        }
        return root;
    }

    /**
     * CONNECT and CLOSE return at once, with no timing and no notification. The other operations
     * are timed, and an exception sets the result to false. An AFTER_EXECUTE notification then
     * reports the returned row count ("0" without a transaction request) and the elapsed
     * milliseconds. Operations passed to the base class return its result directly and skip that
     * notification.
     */
    @Override
    public boolean doOperation(SQLOperationType operation, Request request)
            throws SQLException {
        // treq stays null for plain requests. CREATE_DATABASE, PREPARED_EXECUTE_QUERY, COUNT and
        // COUNTS dereference it, so they need a TransactionRequest. Otherwise the
        // NullPointerException is caught below and the result is false.
        TransactionRequest treq = null;
        if (request instanceof TransactionRequest) {
            treq = (TransactionRequest)request;
        }
        // The blob setting is applied before any branch so that every conversion through rsUtil in
        // this call uses it.
        rsUtil.setMakeBlobData(request.makeBlob);
        boolean retCode = true;
        if (SQLOperationType.CONNECT == operation) {
            ConnectionProperties prop = request.getConnectionProperties();
            return connect(prop);
        } else if (SQLOperationType.CLOSE == operation) {
            request.getConnectionProperties();
            return close();
        }
        long time = System.currentTimeMillis();
        try {
            switch (operation) {
            case RESOURCE_MIRRORING:
                MirroringRequest mirroring_request = (MirroringRequest)request;
                retCode = createMirroredTableTo(mirroring_request);
                break;

            case RESOURCE_CAPTION:
                getMetaData((GettingResourceRequest)request);
                break;

            case CREATE_DATABASE:
                retCode = createDatabase(treq.getTitle(), treq.getExtra_properties());
                break;

            // Accepted as no-ops: they return true and still send the after-execute notification.
            case SELECT_SESSION:
            case SELECT_LOCK:
            case EXPLAIN_PLAN:
                break;

            case PREPARED_EXECUTE:
                break;

            case PREPARED_EXECUTE_QUERY:
                // Only this case announces BEFORE_EXECUTE; the other cases send only the
                // after-execute notification.
                notifyExecute(SQLExecutionStatus.BEFORE_EXECUTE);
                EvernoteDBTable table = (EvernoteDBTable)treq.getIDBTable();
                EvernoteSchemaType schemaType = ((EvernoteDBSchema)table.getParent()).getSchemaType();
                switch (schemaType) {
                case NoteBook:
                case SharedNoteBook:
                case LinkedNoteBook:
                    // cnvList turns an empty or missing column selection into null. The query
                    // parameters carry the notebook guid and, for linked notebooks, the shard id.
                    treq.setRDH(getRdh(schemaType,
                            table.getEvernoteTableType(),
                            cnvList(treq.getSelectColumnList()),
                            translateParams(table)));
                    break;
                // Tags and any other schema type get a one-column holder with a single row naming
                // the schema, not a query result.
                default:
                    ResultSetDataHolder2 rdh = new ResultSetDataHolder2(new String[] { "message" }, null,
                            DatabaseType.UNKNOWN);
                    rdh.addRow(new String[] { String.format("Schema[%s] is not support yet.",
                            schemaType.name()) });

                    treq.setRDH(rdh);
                    break;
                }
                break;
            case COUNT:
                treq.setResultCount(count(treq.getIDBTable()));
                break;
            // One row per table, in the order getIDBTables returns them. A table whose count fails
            // shows 0, because count swallows its errors.
            case COUNTS: {
                ResultSetDataHolder2 rdh = new ResultSetDataHolder2(new String[] { "CNT" }, null,
                        DatabaseType.EVERNOTE);
                for (IDBTable t: treq.getIDBTables()) {
                    rdh.addRow(new String[] { String.valueOf(count(t)) });
                }
                treq.setRDH(rdh);
                break;
            }
            default:
                return super.doOperation(operation, request);
            }
        } catch (Exception e) {
            retCode = false;
            e.printStackTrace();
        }
        time = System.currentTimeMillis() - time;
        if (treq == null) {
            notifyExecute(
                    SQLExecutionStatus.AFTER_EXECUTE,
                    "0",
                    String.valueOf(time));
        } else {
            notifyExecute(
                    SQLExecutionStatus.AFTER_EXECUTE,
                    String.valueOf(treq.getReturnedRowCount()),
                    String.valueOf(time));
        }
        return retCode;
    }

    /**
     * Null and empty lists both give null. Each name must match an EvernoteColumnType constant
     * exactly, and valueOf throws IllegalArgumentException for any other name, which ends the
     * whole conversion.
     */
    private List<EvernoteColumnType> cnvList(List<String> selectColumnList) {
        if (selectColumnList == null) {
            return null;
        }
        if (selectColumnList.size() == 0) {
            return null;
        }
        List<EvernoteColumnType> retList = new ArrayList<EvernoteColumnType>();
        for (String columnName: selectColumnList) {
            EvernoteColumnType type = EvernoteColumnType.valueOf(columnName);
            if (type != null) {
                retList.add(type);
            }
        }

        return retList;
    }

    /**
     * The schema may be null when cast builds a detached table. Then the table is not registered,
     * but it still gets the full NoteBook column set.
     */
    private EvernoteDBTable createNoteBookTable(EvernoteDBSchema schema, Notebook book) {
        EvernoteDBTable table = new EvernoteDBTable(schema, EvernoteTableType.NoteBook);
        table.setTableType(TableType.TABLE);
        table.setName(book.getName());
        table.setGuid(book.getGuid());
        if (schema != null) {
            schema.putTable(table);
        }
        for (EvernoteColumnType columnType: EvernoteColumnType
                .getColumnTypeListOf(EvernoteTableType.NoteBook)) {
            createColumn(table, columnType);
        }

        return table;
    }

    /**
     * Adds one schema per EvernoteSchemaType constant and registers it before any remote call. A
     * schema therefore stays in the tree even when its listing fails. Errors are caught per
     * schema, so one failure does not stop the rest.
     */
    public void createSchemas(DBRoot root) {
        for (EvernoteSchemaType schemaType: EvernoteSchemaType.values()){
            EvernoteDBSchema schema = new EvernoteDBSchema(
                    root,
                    schemaType);
            root.putResource(schema.getName(), schema);
            try {
                NoteStore.Client noteStore = getMyNoteStoreClient();
                switch (schemaType) {
                case NoteBook:
                    for (Notebook book: noteStore.listNotebooks(authToken)) {
                        createNoteBookTable(schema, book);
                    }
                    break;
                case SharedNoteBook:
                    // A shared notebook becomes a table named by the user name on its share
                    // record, holding that record's notebook guid.
                    for (SharedNotebook book: noteStore.listSharedNotebooks(authToken)) {
                        EvernoteDBTable table = new EvernoteDBTable(
                                schema,
                                EvernoteTableType.SharedNoteBook);
                        table.setTableType(TableType.TABLE);
                        table.setName(book.getUsername());
                        table.setGuid(book.getNotebookGuid());
                        schema.putTable(table);
                        for (EvernoteColumnType columnType: EvernoteColumnType
                                .getColumnTypeListOf(table.getEvernoteTableType())) {
                            createColumn(table, columnType);
                        }
                    }
                    break;
                case LinkedNoteBook:
                    for (LinkedNotebook book: noteStore.listLinkedNotebooks(authToken)) {
                        System.out.println("make LinkedNoteBook:" + book);
                        createLinkedNoteBookTable(schema, book);
                    }

                    break;
                case Tags:
                    // Tags are stored as EvernoteTag entries, not tables. Each one makes its own
                    // findNoteCounts call, and its note count is the sum over notebooks.
                    for (Tag tag: noteStore.listTags(authToken)) {
                        EvernoteTag eTag = new EvernoteTag(schema, tag);
                        schema.putTag(eTag);
                        NoteFilter filter = new NoteFilter();
                        filter.addToTagGuids(tag.getGuid());
                        NoteCollectionCounts counts = noteStore.findNoteCounts(authToken, filter, false);
                        int sum = 0;
                        System.out.println(eTag + " " + counts);
                        System.out.println("   =>" + counts.getNotebookCounts());
                        for (Integer cntOfBook: counts.getNotebookCounts().values()) {
                            sum += cntOfBook;
                        }
                        eTag.setNoteCount(sum);
                    }
                    break;
                default:
                    break;
                }
                noteStore.listLinkedNotebooks(authToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * loginUser is only set by a successful connect; before that this call throws a
     * NullPointerException.
     */
    private NoteStore.Client getMyNoteStoreClient() throws TTransportException {
        return getNoteStoreClient(loginUser.getShardId());
    }

    /**
     * Looks up the owner's user id by user name, then fetches the public notebook by URI from the
     * owner's shard. Its guid fills both the guid and the referenced guid. Each linked notebook
     * costs two remote calls, and a failure in either propagates to the caller. The table gets the
     * NoteBook column set.
     */
    private EvernoteDBTable createLinkedNoteBookTable(EvernoteDBSchema schema,
            LinkedNotebook book) throws EDAMNotFoundException, EDAMSystemException,
            EDAMUserException, TException {
        EvernoteDBTable table = new EvernoteDBTable(
                schema,
                EvernoteTableType.LinkedNoteBook);
        table.setTableType(TableType.TABLE);
        {
            PublicUserInfo puInfo;
            puInfo = userStore.getPublicUserInfo(book.getUsername());
            NoteStore.Client sharedNoteStore = getNoteStoreClient(book.getShardId());
            Notebook pBook = sharedNoteStore.getPublicNotebook(puInfo.getUserId(), book.getUri());
            table.setName(book.getShareName());
            table.setComment(book.getUsername());
            table.setGuid(pBook.getGuid());
            table.setRefferencedGuid(pBook.getGuid());
            table.setUserName(book.getUsername());
            table.setUri(book.getUri());
            table.setSharedId(book.getShardId());
        }
        if (schema != null) {
            schema.putTable(table);
        }
        for (EvernoteColumnType columnType: EvernoteColumnType
                .getColumnTypeListOf(EvernoteTableType.NoteBook)) {
            createColumn(table, columnType);
        }

        return table;
    }

    /**
     * guid and notebookGuid get size 38. Other columns are sized by SQL type: 30 for integer and
     * numeric, 30 with 3 decimals for double, and 4000 for varchar; any other type keeps the
     * default. The column is registered under its enum constant's name, and that name is what
     * cnvList later converts back.
     */
    private IDBColumn createColumn(IDBTable table, EvernoteColumnType columnType) {
        EvernoteDBColumn column = new EvernoteDBColumn(table, columnType);
        column.setName(columnType.name());
        switch (columnType) {
        case guid:
        case notebookGuid:
            column.setSize(38);
            break;
        default:
            switch (columnType.getColumnType()) {
            case INTEGER:
            case NUMERIC:
                column.setSize(30);
                break;
            case DOUBLE:
                column.setSize(30);
                column.setDecimalDigits(3);
                break;
            case VARCHAR:
                column.setSize(4000);
                break;
            default:
                break;
            }
            break;
        }
        column.setConditionParameter(
                columnType.getSearchableType());
        column.setOnClickable(columnType.isOnClickable());
        column.setPKey(columnType.isPrimaryKey());
        column.setDataType(columnType.getColumnType());
        column.setDataTypeString(columnType.getDataTypeString());

        table.putResource(column.getName(), column);
        return column;
    }

    /**
     * Returns the names of the caller's own notebooks, in the order the service lists them; the
     * schema types are not included. A failure is logged and returns whatever was collected,
     * possibly an empty set.
     */
    @Override
    public Set<String> getSchemas() {
        Set<String> retSet = new LinkedHashSet<String>();
        try {
            for (Notebook book: getMyNoteStoreClient().listNotebooks(authToken)) {
                retSet.add(book.getName());
            }
        } catch (Exception e) {
            fLogger.fatal("", e);
        }
        return retSet;
    }

    /**
     * The name must be an EvernoteSchemaType constant name; otherwise valueOf throws and an empty
     * set is returned. Tags and other types give an empty set, and any remote failure also gives
     * an empty set.
     */
    @Override
    public Set<String> getTables(String name) {
        try {
            EvernoteSchemaType schemaType = EvernoteSchemaType.valueOf(name);
            Set<String> retSet = new LinkedHashSet<String>();
            NoteStore.Client noteStore = getMyNoteStoreClient();
            switch (schemaType) {
            case NoteBook:
                for (Notebook book: noteStore.listNotebooks(authToken)) {
                    retSet.add(book.getName());
                }
                break;
            case SharedNoteBook:
                for (SharedNotebook book: noteStore.listSharedNotebooks(authToken)) {
                    retSet.add(book.getUsername());
                }
                break;
            case LinkedNoteBook:
                for (LinkedNotebook book: noteStore.listLinkedNotebooks(authToken)) {
                    retSet.add(book.getShareName());
                }
                break;
            default:
                break;
            }
            return retSet;
        } catch (Exception e) {
            return Collections.emptySet();
        }
    }

    @Override
    public boolean supportResultSet() {
        return true;
    }

    /**
     * The schema type comes from the parent schema object, or is parsed from the parent's name
     * when the parent is some other resource. The result set covers all columns. Any failure,
     * including a table that cast cannot resolve, is logged and returns null.
     */
    @Override
    public ResultSet getAllData(IDBTable table) throws SQLException {
        IDBResource parent = table.getParent();
        EvernoteDBTable eTable = cast(table);
        try {
            EvernoteSchemaType schemaType = null;
            EvernoteTableType tableType = null;
            if (parent instanceof EvernoteDBSchema) {
                schemaType = ((EvernoteDBSchema)table.getParent()).getSchemaType();
                tableType = ((EvernoteDBTable)table).getEvernoteTableType();
            } else {
                schemaType = EvernoteSchemaType.valueOf(parent.getName());
                tableType = eTable.getEvernoteTableType();
            }
            Map<String, Object> params = translateParams(eTable);
            return getRs(schemaType,
                    tableType, null, params);
        } catch (Exception e) {
            fLogger.warn("", e);
            return null;
        }
    }

    /**
     * A table of another class is matched by fetching the live listing and comparing names with
     * spaces removed, so a notebook "My Notes" matches a table named "MyNotes". The rebuilt table
     * is detached from any schema. Only NoteBook and LinkedNoteBook are searched; every other
     * case, a missing match, or an error returns null.
     */
    private EvernoteDBTable cast(IDBTable table) {
        if (table instanceof EvernoteDBTable) {
            return (EvernoteDBTable)table;
        }
        IDBSchema schema = (IDBSchema)table.getParent();
        try {
            switch (EvernoteSchemaType.valueOf(schema.getName())) {
            case NoteBook:
                for (Notebook book: getMyNoteStoreClient().listNotebooks(authToken)) {
                    if (book.getName().replaceAll(" ", "").equals(table.getName())) {
                        return createNoteBookTable(null, book);
                    }

                }
                break;
            case LinkedNoteBook:
                for (LinkedNotebook book: getMyNoteStoreClient().listLinkedNotebooks(authToken)) {
                    if (book.getShareName().replaceAll(" ", "").equals(table.getName())) {
                        return createLinkedNoteBookTable(null, book);
                    }

                }
                break;

            default:
                break;
            }
        } catch (Exception e) {
            fLogger.warn("", e);
            return null;
        }
        return null;
    }

    /**
     * The holder gets the table's comment as its table name and the table's own name as the second
     * name. For linked notebooks that comment is the owner's user name.
     */
    @Override
    public ResultSetDataHolder2 getAllData2(IDBTable table, Request request) throws SQLException {
        if (request != null) {
            rsUtil.setMakeBlobData(request.makeBlob);
        }
        ResultSet rs = getAllData(table);
        if (rs != null) {
            ResultSetDataHolder2 rdh2 = rsUtil.RS2RDH(DatabaseType.EVERNOTE, rs, true);
            if (rdh2 != null) {
                rdh2.setTableName(table.getComment());
                rdh2.setTableNameE(table.getName());
            }
            return rdh2;
        }
        return null;
    }

    public ResultSetDataHolder2 getRdh(
            EvernoteSchemaType schemaType,
            EvernoteTableType tableType,
            List<EvernoteColumnType> selectColumnList,
            Map<String, Object> params) throws Exception {
        return rsUtil.RS2RDH(DatabaseType.EVERNOTE,
                getRs(schemaType, tableType, selectColumnList, params), true);
    }

    /**
     * Always sets notebookGuid to the table guid. For linked tables it adds shardId and then
     * overwrites notebookGuid with the referenced guid. Since a LinkedHashMap keeps a key's first
     * position, notebookGuid stays first.
     */
    private Map<String, Object> translateParams(EvernoteDBTable eTable) {
        Map<String, Object> ret = new LinkedHashMap<String, Object>();
        ret.put(EvernoteColumnType.notebookGuid.name(), eTable.getGuid());
        if (eTable.getEvernoteTableType().isLinkedNotebook()) {
            ret.put(EvernoteColumnType.shardId.name(), eTable.getSharedId());
            ret.put(EvernoteColumnType.notebookGuid.name(), eTable.getRefferencedGuid());
        }
        return ret;
    }

    /**
     * Starts from the caller's own note store. A linked table whose parameters carry a shardId
     * switches to that shard's client, so the parameter must be a String.
     */
    private ResultSet getRs(EvernoteSchemaType schemaType,
            EvernoteTableType tableType,
            List<EvernoteColumnType> selectColumnList,
            Map<String, Object> params) throws Exception {
        NoteStore.Client noteStore = getMyNoteStoreClient();
        if (tableType.isLinkedNotebook() && params != null) {
            if (params.containsKey(EvernoteColumnType.shardId.name())) {
                String sharedId = (String)params.get(EvernoteColumnType.shardId.name());
                noteStore = getNoteStoreClient(sharedId);
                fLogger.info("noteStore changed:" + sharedId);
            }
        }
        return new EvernoteResultSet(noteStore, authToken, schemaType, tableType,
                selectColumnList, params, rsUtil);
    }

    /**
     * Before connect there are no properties, so the default host is used. A configured host is
     * used only when validateHost accepts it; any other value falls back to the default host.
     */
    private String getEvernoteHost() {
        if (_info == null) {
            return www_evernoteHost;
        }
        String host = _info.getHost();
        if (validateHost(host) == null) {
            return host;
        }

        return www_evernoteHost;
    }

    /**
     * Returns null when the host is one of the two known hosts, and a message from the resource
     * bundle otherwise. It is static so the host can be checked before any connection exists.
     */
    public static String validateHost(String host) {
        if (www_evernoteHost.equals(host) || sabdbox_evernoteHost.equals(host)) {
            return null;
        }
        return Messages.getString("EverNoteSQL.ValidationHostMessage");
    }

    /**
     * Creates a notebook with the given name; the properties are not read. Any failure is logged
     * and returns false.
     */
    @Override
    public boolean createDatabase(String name, Properties properties) throws SQLException {
        boolean ret = true;
        Notebook notebook = new Notebook();
        try {
            notebook.setName(name);
            getMyNoteStoreClient().createNotebook(authToken, notebook);
        } catch (Exception e) {
            ret = false;
            fLogger.fatal("", e);
        }
        return ret;
    }

    /**
     * Stores the properties first, because getEvernoteHost reads them. It then builds the
     * user-store client, checks protocol compatibility and authenticates with the configured user,
     * password and consumer credentials. Success stores the token and user, opens the own note
     * store and marks the connection as connected. Any failure returns false and leaves the
     * connected flag unchanged.
     */
    @Override
    public boolean connect(ConnectionProperties properties) throws SQLException {
        THttpClient userStoreTrans = null;
        try {
            _info = properties;
            String evernoteHost = getEvernoteHost();
            String userStoreUrl = "https://" + evernoteHost + "/edam/user";

            userStoreTrans = new THttpClient(userStoreUrl);
            userStoreTrans.setCustomHeader("User-Agent", userAgent);
            TBinaryProtocol userStoreProt = new TBinaryProtocol(userStoreTrans);
            userStore = new UserStore.Client(userStoreProt, userStoreProt);

            // If the service rejects the client protocol version, connecting stops here before any
            // credentials are sent.
            boolean versionOk = userStore.checkVersion("Evernote EDAMDemo (Java)",
                    (short) 1,
                    (short) 19);
            if (!versionOk) {
                System.err.println("Incomatible EDAM client protocol version");
                return false;
            }

            // Authenticate the user
            AuthenticationResult authResult = null;
            try {
                DBUserPass auth = properties.getAuthenticate();
                authResult = userStore.authenticate(auth.getUser(), auth.getPass(),
                        DEF_CONSUMER_KEY, DEF_CONSUMER_SECRET);
            } catch (EDAMUserException ex) {
                String parameter = ex.getParameter();
                EDAMErrorCode errorCode = ex.getErrorCode();

                System.err.println("Authentication failed (parameter: " + parameter + " errorCode: "
                        + errorCode + ")");

                // Detailed hints are printed only for INVALID_AUTH. Other error codes print only
                // the general line above, and every path of this handler returns false.
                if (errorCode == EDAMErrorCode.INVALID_AUTH) {
                    if (parameter.equals("consumerKey")) {
                        if (DEF_CONSUMER_KEY.equals("en-edamtest")) {
                            System.err.println("You must replace the variables consumerKey "
                                    + "and consumerSecret with the values you received from Evernote.");
                        } else {
                            System.err.println("Your consumer key was not accepted by " + evernoteHost);
                            System.err
                                    .println("This sample client application requires a client API key. If you requested a web service API key, you must authenticate using OAuth as shown in sample/java/oauth");
                        }
                        System.err.println("If you do not have an API Key from "
                                + "Evernote, you can request one from " + "http://www.evernote.com/about/developer/api");
                    } else if (parameter.equals("username")) {
                        System.err.println("You must authenticate using a username and password from " + evernoteHost);
                        if (!evernoteHost.equals("www.evernote.com")) {
                            System.err.println("Note that your production Evernote account will not work on "
                                    + evernoteHost + ",");
                            System.err.println("you must register for a separate test account at https://" + evernoteHost
                                    + "/Registration.action");
                        }
                    } else if (parameter.equals("password")) {
                        System.err.println("The password that you entered is incorrect");
                    }
                }
                return false;
            }

            // Keep the authentication token and user, and open the user's note store
            authToken = authResult.getAuthenticationToken();
            // Caches the note-store client for the user's own shard now, so later calls reuse it.
            loginUser = authResult.getUser();
            getNoteStoreClient(loginUser.getShardId());
            // Set only after authentication and client creation have both succeeded.
            _info.setConnected(true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean close() throws SQLException {
        // Only clears the connected flag. The token, user and cached clients stay in their fields.
        _info.setConnected(false);
        return true;
    }

    /**
     * Gives callers the default host without a connection.
     */
    public static String getHostString() {
        return www_evernoteHost;
    }

    /**
     * Copies the columns of the resolved table onto the given table. When the given table is
     * already an EvernoteDBTable, cast returns it, so its own columns are put back under the same
     * names.
     */
    @Override
    public void setTableColumns(String schema, IDBTable table) throws SQLException {
        EvernoteDBTable eTable = cast(table);
        for (IDBColumn col : eTable.getColumns()) {
            table.putResource(col.getName(), col);
        }
    }
}
