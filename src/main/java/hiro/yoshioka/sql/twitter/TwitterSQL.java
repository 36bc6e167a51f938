/*
 * Presents a Twitter account, reached through the twitter4j client, as a browsable database under
 * the AbsNoSQL interface, with schemas, tables and columns taken from enums. connect stores the
 * connection properties and builds the client in init. doOperation then dispatches each request:
 * queries become TwitterResultSet reads through getRs and getRdh, counts become API calls, and
 * executed statements become posted tweets. getMetaData rebuilds the DBRoot resource tree from the
 * enums through createSchemas and createColumn and fills in root and account properties.
 * Reflective getter lookups are cached in methodCacheMap and shared by refreshProperties and
 * selectColumnsOf.
 */
package hiro.yoshioka.sql.twitter;

import hiro.yoshioka.sdh.BindObject;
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
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.TableType;
import hiro.yoshioka.sql.resource.twitter.TwitterColumnType;
import hiro.yoshioka.sql.resource.twitter.TwitterDBColumn;
import hiro.yoshioka.sql.resource.twitter.TwitterDBSchema;
import hiro.yoshioka.sql.resource.twitter.TwitterDBTable;
import hiro.yoshioka.sql.resource.twitter.TwitterSchemaType;
import hiro.yoshioka.sql.resource.twitter.TwitterTableType;
import hiro.yoshioka.sql.resource.twitter.TwitterUser;
import hiro.yoshioka.util.SQLDataType;
import hiro.yoshioka.util.StringUtil;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import twitter4j.IDs;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterSQL extends AbsNoSQL {
    /**
     * Client built in init; it stays null until connect or init succeeds, so every method here
     * that calls the API needs a prior successful connect.
     */
    Twitter twitter;
    /**
     * Cache of reflected no-argument getters, keyed by the column's string form, a slash and the
     * runtime Class's string form. It is filled lazily, so each getter is looked up once per
     * column and class. It is a plain HashMap, so it is not synchronized.
     */
    private Map<String, Method> methodCacheMap = new HashMap<String, Method>();

    public DatabaseType getDatabaseType() {
        return DatabaseType.TWITTER;
    }

    @Override
    public String getDefaultSchemaName() {
        // Logs at fatal level and returns an empty string, because no schema is marked as the
        // default.
        fLogger.fatal("Twitter database has nothing default schema...");
        return "";
    }

    /**
     * Posts the text as a status update and wraps the outcome in a Result/message holder with one
     * row: "success" with the text the service returned, or "failure" with the exception message.
     * TwitterException never propagates, and the returned holder is never null.
     */
    public ResultSetDataHolder2 tweet(String latestStatus) {
        ResultSetDataHolder2 rdh = null;
        try {
            Status status = twitter.updateStatus(latestStatus);
            rdh = new ResultSetDataHolder2(new String[] { "Result", "message" }, null, DatabaseType.UNKNOWN);
            rdh.addRow(new String[] { "success", status.getText() });
        } catch (TwitterException e) {
            fLogger.debug("", e);
            rdh = new ResultSetDataHolder2(new String[] { "Result", "message" }, null, DatabaseType.UNKNOWN);
            rdh.addRow(new String[] { "failure", e.getMessage() });
        }
        return rdh;
    }

    /**
     * Rebuilds the whole resource tree. The new root replaces the current one before any API call,
     * so a later failure leaves the partly filled root installed but returns null. Any Throwable
     * is logged and yields null. The capturing flag is reset in finally, which includes the early
     * cancel return.
     */
    protected DBRoot getMetaData(GettingResourceRequest request) {
        DBRoot root = getRoot();
        try {
            capturing = true;
            // A cancelled request returns null and leaves the existing root in place.
            if (request.canceld()) {
                return null;
            }
            root = new DBRoot("Twitter");
            setRoot(root);
            // %tF and %tT each consume their own argument, which is why two Date instances are
            // passed; the result has the form yyyy-mm-dd hh:mm:ss.
            root.setPropertyValue("This DB Resources updated at ", String.format("%tF %tT", new Date(), new Date()));

            root.setPropertyValue("PrivacyPolicy", twitter.getPrivacyPolicy());
            root.setPropertyValue("ScreenName", twitter.getScreenName());
            root.setPropertyValue("TermsOfService", twitter.getTermsOfService());
            root.setPropertyValue("Id", twitter.getId());
            // The account id is stored twice, under Id and under the whomUserId column name, so a
            // lookup by that column name finds it on the root.
            root.setPropertyValue(TwitterColumnType.whomUserId.name(), twitter.getId());
            // Schemas must exist before refreshProperties runs, because it looks up the
            // Account/AccountSettings table and skips it when absent.
            createSchemas(root);

            refreshProperties(root);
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
     * Reads every row of the followers-ids table through getRs and turns each row into a
     * TwitterUser. The user's properties hold the USER_LIST columns, each value passed through
     * StringUtil.nvl. Its name comes from the name column and its comment from screenName.
     */
    public List<TwitterUser> getFollowers(Long whomId, Long limitCount) throws TwitterException, SQLException {
        ResultSet rs = getRs(TwitterSchemaType.Followers, TwitterTableType.FollowersIDs, null, null);
        List<TwitterUser> retList = new ArrayList<TwitterUser>();
        while (rs.next()) {
            Properties p = new Properties();
            for (TwitterColumnType column : TwitterColumnType.USER_LIST) {
                p.setProperty(column.name(), StringUtil.nvl(rs.getString(column.name())));
            }
            TwitterUser userRes = new TwitterUser(null);
            userRes.setProperties(p);
            userRes.setName(p.getProperty(TwitterColumnType.name.name()));
            userRes.setComment(p.getProperty(TwitterColumnType.screenName.name()));
            retList.add(userRes);
        }
        return retList;
    }
    
    /**
     * Attaches the users from getFollowers to the Followers schema, setting each user's parent
     * before adding it. A root without that schema is left unchanged.
     */
    private void resetFollowers(DBRoot root) throws TwitterException, SQLException {
        TwitterDBSchema schema = (TwitterDBSchema) root.getSchema(TwitterSchemaType.Followers.name());
        if (schema == null) {
            return;
        }
        for (TwitterUser user : getFollowers(null, 6L)) {
            user.setParent(schema);
            schema.addUser(TwitterSchemaType.Followers, user);
        }
    }

    /**
     * Fills the Account/AccountSettings table with one property per column, reading each value
     * from the account settings object through the column's reflective getter. Date columns use
     * rsUtil's date pattern; all others use String.valueOf, so a null value becomes the string
     * "null". A failing column is logged, sets the result to false and is skipped while the rest
     * are still read. The table's properties are replaced even then.
     */
    public boolean refreshProperties(DBRoot root) throws TwitterException {
        TwitterSchemaType schemaType = TwitterSchemaType.Account;

        TwitterTableType[] tableTypes = new TwitterTableType[] { TwitterTableType.AccountSettings };
        boolean ret = true;
        for (TwitterTableType tableType : tableTypes) {
            IDBTable table = root.getTable(schemaType.name(), tableType.name());
            // A root built without this table is skipped and still counts as success.
            if (table == null) {
                continue;
            }

            twitter.getAccountSettings();
            Properties p = new Properties();
            List<TwitterColumnType> selectColumnList = TwitterColumnType.getColumnTypeListOf(schemaType, tableType);
            Object targetObject = null;
            if (tableType == TwitterTableType.AccountSettings) {
                targetObject = twitter.getAccountSettings();
            }
            for (int j = 0; j < selectColumnList.size(); j++) {
                TwitterColumnType selectColumn = selectColumnList.get(j);
                try {
                    // The key includes the runtime class, so the same column on different classes
                    // caches separate Method objects.
                    String key = selectColumn + "/" + targetObject.getClass();
                    Method method = methodCacheMap.get(key);
                    if (method == null) {

                        // getDeclaredMethod finds only methods declared by that exact class, not
                        // inherited ones. setAccessible lets them be invoked even when the class
                        // is not public.
                        method = targetObject.getClass().getDeclaredMethod(selectColumn.getValueMethod());
                        method.setAccessible(true);
                        methodCacheMap.put(key, method);
                    }
                    switch (selectColumn.getColumnType()) {
                    case Types.DATE:
                        p.setProperty(selectColumn.name(), String.format(rsUtil.getFormatBuildDate(), method.invoke(targetObject)));
                        break;
                    default:
                        p.setProperty(selectColumn.name(), String.valueOf(method.invoke(targetObject)));
                        break;
                    }
                } catch (Exception e) {
                    ret = false;
                    e.printStackTrace();
                }
            }
            table.setProperties(p);
        }
        return ret;
    }

    @Override
    public Set<String> getTables(String name) {
        try {
            TwitterSchemaType schemaType = TwitterSchemaType.valueOf(name);
            Set<String> retSet = new LinkedHashSet<String>();
            for (TwitterTableType tableType : TwitterTableType.getTableTypeListOf(schemaType)) {
                retSet.add(tableType.getTableName());
            }
            return retSet;
        } catch (Exception e) {
            return Collections.emptySet();
        }
    }

    @Override
    public Set<String> getSchemas() {
        Set<String> retSet = new LinkedHashSet<String>();
        for (TwitterSchemaType schemaType : TwitterSchemaType.values()) {
            retSet.add(schemaType.getSchemaName());
        }
        return retSet;
    }

    /**
     * Builds one schema per schema type, one TABLE per table type of that schema, and one column
     * per column type of that pair, registering each under its parent. No API call is made, so the
     * tree reflects only the enums.
     */
    private void createSchemas(DBRoot root) {
        for (TwitterSchemaType schemaType : TwitterSchemaType.values()) {
            TwitterDBSchema schema = new TwitterDBSchema(root, schemaType);
            root.putResource(schema.getName(), schema);
            for (TwitterTableType tableType : TwitterTableType.getTableTypeListOf(schemaType)) {
                TwitterDBTable table = new TwitterDBTable(schema, tableType);
                table.setTableType(TableType.TABLE);
                schema.putTable(table);
                for (TwitterColumnType columnType : TwitterColumnType.getColumnTypeListOf(schemaType, tableType)) {
                    createColumn(table, columnType);
                }
            }
        }
    }

    /**
     * Creates a column named after the enum constant and sizes it by SQL type. Long text gets
     * 4000; numeric and integer get 30; double gets 30 with 3 decimals. Varchar gets 128 for the
     * id column, 32 for names ending in Color, and 1024 otherwise. Other types keep their default
     * size.
     */
    private IDBColumn createColumn(IDBTable table, TwitterColumnType columnType) {
        TwitterDBColumn column = new TwitterDBColumn(table, columnType);
        column.setName(columnType.name());
        switch (columnType.getColumnType()) {
        case Types.LONGNVARCHAR:
        case Types.LONGVARCHAR:
            column.setSize(4000);
            break;
        case Types.NUMERIC:
        case Types.INTEGER:
            column.setSize(30);
            break;
        case Types.DOUBLE:
            column.setSize(30);
            column.setDecimalDigits(3);
            break;
        case Types.VARCHAR:
            if (column.getName().equals(TwitterColumnType.id.name())) {
                column.setSize(128);
                break;
            } else if (column.getName().endsWith("Color")) {
                column.setSize(32);
                break;
            }
            // Reached only by varchar columns that are neither id nor a name ending in Color; for
            // example, a varchar column named text gets 1024. It then falls into default, which
            // only breaks.
            column.setSize(1024);
        default:
            break;
        }
        // The table's name must equal a TwitterTableType constant name. Otherwise valueOf throws
        // IllegalArgumentException and the column is never registered.
        TwitterTableType tableType = TwitterTableType.valueOf(table.getName());
        column.setConditionParameter(columnType.getSearchableType(tableType));
        column.setOnClickable(columnType.isOnClickable());
        column.setPKey(columnType.isPrimaryKey());
        column.setDataType(SQLDataType.parse(columnType.getColumnType()));
        column.setDataTypeString(columnType.getDataTypeString());
        // Registration comes last, so a column joins the table only after all its attributes are
        // set.
        table.putResource(column.getName(), column);
        return column;
    }

    /**
     * Passes a null column list to the fuller overload; what null selects is decided by
     * TwitterResultSet.
     */
    public ResultSetDataHolder2 getRdh(TwitterSchemaType schemaType, TwitterTableType tableType,
            Map<String, BindObject> params) throws TwitterException, SQLException {
        return getRdh(schemaType, tableType, null, params);
    }

    public ResultSetDataHolder2 getRdh(TwitterSchemaType schemaType, TwitterTableType tableType,
            List<TwitterColumnType> selectColumnList, Map<String, BindObject> params) throws TwitterException,
            SQLException {
        return rsUtil.RS2RDH(DatabaseType.TWITTER, getRs(schemaType, tableType, selectColumnList, params), true);
    }

    public ResultSet getRs(TwitterSchemaType schemaType, TwitterTableType tableType,
            List<TwitterColumnType> selectColumnList, Map<String, BindObject> params) throws TwitterException,
            SQLException {
        // Each call builds a new TwitterResultSet over the shared client. The schema/table pair
        // chooses what is read, and from doOperation the params come from the request's
        // where-condition map.
        return new TwitterResultSet(twitter, schemaType, tableType, selectColumnList, params);
    }

    /**
     * Builds one string per requested column from a value object, in list order, using the same
     * cached getters and date formatting as refreshProperties. A column whose getter cannot be
     * found or invoked is printed to the console and left null, so the array length always equals
     * the list size.
     */
    private String[] selectColumnsOf(Object valueObject, List<TwitterColumnType> selectColumnList) {
        String[] columns = new String[selectColumnList.size()];
        Method method = null;
        for (int i = 0; i < selectColumnList.size(); i++) {
            TwitterColumnType selectColumn = selectColumnList.get(i);
            try {
                String key = selectColumn + "/" + valueObject.getClass();
                method = methodCacheMap.get(key);

                if (method == null) {
                    method = valueObject.getClass().getDeclaredMethod(selectColumn.getValueMethod());
                    method.setAccessible(true);
                    methodCacheMap.put(key, method);
                }
                switch (selectColumn.getColumnType()) {
                case Types.DATE:
                    columns[i] = String.format(rsUtil.getFormatBuildDate(), method.invoke(valueObject));
                    break;
                default:
                    columns[i] = String.valueOf(method.invoke(valueObject));
                    break;
                }
            } catch (Exception e) {
                // Diagnostics go partly to stderr and partly to stdout; the caller sees the
                // failure only as a null slot.
                System.err.println("================================");
                System.out.println("selectColumn=" + selectColumn);
                System.out.println("method=" + method);
                e.printStackTrace();
            }
        }
        return columns;
    }

    /**
     * Builds the client from the consumer credentials in Messages and the user's access token in
     * the connection properties, then marks the properties as connected. Any exception is rethrown
     * as SQLException, carrying the exception's message if present, otherwise the cause's text,
     * otherwise only the wrapped exception.
     */
    public void init(ConnectionProperties connectionProperties) throws SQLException {
        try {
            ConfigurationBuilder cb = new ConfigurationBuilder();
            cb.setDebugEnabled(true).setOAuthConsumerKey(Messages.getString("TwitterSQL.ConsumerKey"))//$NON-NLS-1$
                    .setOAuthConsumerSecret(Messages.getString("TwitterSQL.ConsumerSecret"))//$NON-NLS-1$
                    .setOAuthAccessToken(connectionProperties.getAccessToken().getToken())
                    .setOAuthAccessTokenSecret(connectionProperties.getAccessToken().getTokenSecret());
            TwitterFactory tf = new TwitterFactory(cb.build());
            twitter = tf.getInstance();
            // Set only after the client exists, so a failed build leaves the connected flag
            // untouched.
            connectionProperties.setConnected(true);
        } catch (Exception e) {
            if (e.getMessage() == null) {
                Throwable ee = e.getCause();
                if (ee == null) {
                    throw new SQLException(e);
                } else {
                    throw new SQLException(ee.toString(), e);
                }
            }
            throw new SQLException(e.getMessage(), e);
        }
    }

    @Override
    public boolean canDoOperation(SQLOperationType operation) {
        switch (operation) {
        case ROLLBACK:
            return false;
        case GET_DDL:
            return false;
        default:
            return super.canDoOperation(operation);
        }
    }

    @Override
    public boolean doOperation(SQLOperationType operation, Request request) throws SQLException {

        TransactionRequest treq = null;
        if (request instanceof TransactionRequest) {
            treq = (TransactionRequest) request;
        }
        boolean retCode = true;
        System.out.println("twitter accept request [" + operation + "] req[" + request + "] ");

        if (SQLOperationType.CONNECT == operation) {
            ConnectionProperties prop = request.getConnectionProperties();
            return connect(prop);
        } else if (SQLOperationType.CLOSE == operation) {
            ConnectionProperties prop = request.getConnectionProperties();
            return this.close();
        }

        // Timing starts here, so the elapsed time covers both the API calls and the holder
        // conversion.
        long time = System.currentTimeMillis();
        try {
            switch (operation) {
            case RESOURCE_MIRRORING:
                MirroringRequest mirroring_request = (MirroringRequest) request;
                retCode = createMirroredTableTo(mirroring_request);
                break;
            case RESOURCE_CAPTION:
                // getMetaData installs the rebuilt root itself. Its null failure result is ignored
                // here, so retCode stays true.
                getMetaData((GettingResourceRequest) request);
                break;
            case PREPARED_EXECUTE:
                // a statement sent to a Twitter connection is posted as a tweet
                treq.setRDH(tweet(treq.getSQLStatement()));
                break;
            // Session, lock and plan queries do nothing and report success.
            case SELECT_SESSION:
            case SELECT_LOCK:
            case EXPLAIN_PLAN:
                break;
            case PREPARED_EXECUTE_QUERY:
                // Only queries send BEFORE_EXECUTE; the other operations send only the closing
                // AFTER_EXECUTE.
                notifyExecute(SQLExecutionStatus.BEFORE_EXECUTE);
                // treq is null when the request is not a TransactionRequest. The resulting
                // NullPointerException is caught below, so the caller gets false.
                TwitterDBTable table = (TwitterDBTable) treq.getIDBTable();
                // The table's parent must be a TwitterDBSchema, and its schema type decides
                // whether the generic reader is used.
                TwitterSchemaType schemaType = ((TwitterDBSchema) table.getParent()).getSchemaType();
                switch (schemaType) {
                case Account:
                    //$FALL-THROUGH$
                case Timeline:
                    //$FALL-THROUGH$
                case LocalTrends:
                    //$FALL-THROUGH$
                case DirectMessage:
                    //$FALL-THROUGH$
                case User:
                    //$FALL-THROUGH$
                case Followers:
                    //$FALL-THROUGH$
                    treq.setRDH(getRdh(schemaType,
                            table.getTwitterTableType(),
                            cnvList(treq.getSelectColumnList()),
                            treq.getWhereConditionMap()));
                    break;
                // Any schema type not listed above gets a one-row message holder instead of data,
                // and the call still succeeds.
                default:
                    ResultSetDataHolder2 rdh = new ResultSetDataHolder2(new String[] { "message" }, null,
                            DatabaseType.UNKNOWN);
                    rdh.addRow(new String[] { String.format("Schema[%s] is not support yet.", schemaType.name()) });
                    treq.setRDH(rdh);
                    break;
                }
                break;
            case COUNT:
                // count catches API errors and returns 0, so a failing count still reports success
                // here.
                treq.setResultCount(count(treq.getIDBTable()));
                break;
            case COUNTS:
                // One row per table, in the same order as the input array.
                treq.setRDH(counts(treq.getIDBTables()));
                break;
            default:
                return super.doOperation(operation, request);
            }
        } catch (Exception e) {
            retCode = false;
            e.printStackTrace();
        }
        time = System.currentTimeMillis() - time;
        if (treq == null) {
            notifyExecute(SQLExecutionStatus.AFTER_EXECUTE, "0", String.valueOf(time));
        } else {
            notifyExecute(SQLExecutionStatus.AFTER_EXECUTE, String.valueOf(treq.getReturnedRowCount()),
                    String.valueOf(time));
        }
        return retCode;
    }

    /**
     * Turns requested column names into enum constants; null or empty input yields null. A name
     * matching no constant makes valueOf throw IllegalArgumentException, which in doOperation
     * turns the result false.
     */
    private List<TwitterColumnType> cnvList(List<String> selectColumnList) {
        if (selectColumnList == null || selectColumnList.size() == 0) {
            return null;
        }
        List<TwitterColumnType> retList = new ArrayList<TwitterColumnType>();
        for (String columnName : selectColumnList) {
            TwitterColumnType type = TwitterColumnType.valueOf(columnName);
            if (type != null) {
                retList.add(type);
            }
        }
        return retList;
    }

    /**
     * Counts rows with API calls chosen by the table's schema and table type. Account tables count
     * as 1. Timeline tables use the size of the list the matching call returns, and the
     * retweeted-by and retweeted-to tables give 0. Followers are summed across all id pages. Any
     * other schema or table type, and any exception inside the try, gives 0.
     */
    public long count(IDBTable table) throws SQLException {
        if (table == null) {
            return 0;
        }
        long sum = 0;
        // These casts sit outside the try, so a table not parented by a TwitterDBSchema throws
        // ClassCastException to the caller.
        TwitterDBSchema schema = (TwitterDBSchema) table.getParent();
        TwitterSchemaType schemaType = schema.getSchemaType();
        TwitterTableType tableType = ((TwitterDBTable) table).getTwitterTableType();
        try {
            switch (schemaType) {
            case Account:
                // ツイッター的にはOne Shot なので、Oneを返す
                return 1;
            case Timeline:
                switch (tableType) {
                case HomeTimeline:
                    return twitter.getHomeTimeline().size();
                case Mentions:
                    return twitter.getMentions().size();
                case RetweetedByUser:
                case RetweetedToUser:
                    return 0;
                case RetweetsOfMe:
                    return twitter.getRetweetsOfMe().size();
                case UserTimeline:
                    return twitter.getUserTimeline().size();
                default:
                    return 0;
                }
            case Followers:
                // page through the follower ids until the cursor reaches 0
                long whomUserId = twitter.getId();
                // -1 is the twitter4j cursor value that requests the first page.
                long lc = -1;
                IDs ids = null;
                do {
                    ids = twitter.getFollowersIDs(whomUserId, lc);
                    // For example, pages of 3, 3 and 2 ids give a sum of 8.
                    sum += ids.getIDs().length;
                } while ((lc = ids.getNextCursor()) != 0);
                return sum;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns a one-column CNT holder with one row per table; a null element counts as 0 through
     * count's null check.
     */
    public ResultSetDataHolder2 counts(IDBTable[] tables) throws SQLException {
        ResultSetDataHolder2 rdh = new ResultSetDataHolder2(new String[] { "CNT" }, null, DatabaseType.TWITTER);
        for (IDBTable table : tables) {
            rdh.addRow(new String[] { String.valueOf(count(table)) });
        }
        return rdh;
    }

    @Override
    public ResultSet getAllData(IDBTable table) throws SQLException {
        IDBResource p = table.getParent();
        try {
            TwitterSchemaType schemaType = null;
            TwitterTableType tableType = null;
            if (p instanceof TwitterDBSchema) {
                schemaType = ((TwitterDBSchema) table.getParent()).getSchemaType();
                tableType = ((TwitterDBTable) table).getTwitterTableType();
            } else {
                schemaType = TwitterSchemaType.valueOf(p.getName());
                tableType = TwitterTableType.valueOf(table.getName());
            }
            return getRs(schemaType, tableType, null, null);
        } catch (TwitterException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public ResultSetDataHolder2 getAllData2(String schema, String table, Request request) throws SQLException {
        TwitterDBSchema d_schema = new TwitterDBSchema(null, TwitterSchemaType.valueOf(schema));
        TwitterDBTable d_table = new TwitterDBTable(d_schema, TwitterTableType.valueOf(table));
        ResultSet rs = getAllData(d_table);
        if (rs != null) {
            ResultSetDataHolder2 rdh2 = rsUtil.RS2RDH(DatabaseType.TWITTER, rs, true);
            if (rdh2 != null) {
                rdh2.setTableNameE(table);
            }
            return rdh2;
        } else {
            return null;
        }
    }

    @Override
    public boolean connect(ConnectionProperties properties) throws SQLException {
        _info = properties;
        init(properties);
        return true;
    }

    @Override
    public boolean close() throws SQLException {
        _info.setConnected(false);
        _info = null;
        return true;
    }

    @Override
    public void setTableColumns(String schema, IDBTable table) throws SQLException {
        TwitterSchemaType schemaType = TwitterSchemaType.valueOf(schema);
        TwitterTableType tableType = TwitterTableType.valueOf(table.getName());
        for (TwitterColumnType columnType : TwitterColumnType.getColumnTypeListOf(schemaType, tableType)) {
            createColumn(table, columnType);
        }
    }

    @Override
    public boolean supportResultSet() {
        return true;
    }
}
