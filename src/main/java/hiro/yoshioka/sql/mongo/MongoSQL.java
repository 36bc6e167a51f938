/*
 * Connects to MongoDB through its Java driver and presents it through the program's SQL-tool
 * interface. Databases appear as schemas, collections as tables, and document fields as columns
 * whose types are guessed by sampling documents. connect must run first: it stores the admin
 * credential, then init builds the client, authenticates the admin database and reads the server
 * version. Every later call opens databases through a shared handle cache that applies stored
 * credentials, and query results are flattened into ResultSetDataHolder2 tables. doOperation sends
 * each request to metadata capture, queries, writes, counts or mirroring, which copies rows from
 * another SQL source into collections.
 */
package hiro.yoshioka.sql.mongo;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.Mongo;
import com.mongodb.MongoException;
import com.mongodb.MongoInternalException;
import com.mongodb.MongoOptions;
import com.mongodb.WriteResult;
import com.mongodb.util.JSON;

import hiro.yoshioka.ast.sql.mongo.MongoSqlType;
import hiro.yoshioka.ast.sql.mongo.util.WolfMongoParserUtil;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sdh.StringRecordData;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.AbsNoSQL;
import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.engine.MongoTransactionRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.engine.TwoDatabasesRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.DBUserPass;
import hiro.yoshioka.sql.resource.DBColumn;
import hiro.yoshioka.sql.resource.DBCrossRefference;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBSequence;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.INameFamily;
import hiro.yoshioka.util.FileUtil;
import hiro.yoshioka.util.SQLDataType;
import hiro.yoshioka.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MongoSQL extends AbsNoSQL {
	
	boolean needsAuth;
	/**
	 * Driver client; null before connect and after close, and canDoOperation uses this to decide
	 * between CONNECT and the data operations.
	 */
	Mongo mongo;
	String host;
	MongoOptions options;
	/**
	 * Credentials keyed by database name. nullClear does not clear this map, so it survives close
	 * and reconnect and is applied again whenever a handle is reopened.
	 */
	Map<String, DBUserPass> dbPassWordMap = new LinkedHashMap<String, DBUserPass>();
	/**
	 * Cache of opened database handles keyed by name, filled by getDBWithAuth so each database is
	 * authenticated once per connection.
	 */
	Map<String, DB> dbMap = new LinkedHashMap<String, DB>();
	/**
	 * Number of documents read per collection when column types are inferred.
	 */
	private static int SAMPLING_COUNT = 10;
	/**
	 * Schema that connect copies from the injected DBRoot; getMetaData uses its name to choose the
	 * current schema, with "admin" as the fallback.
	 */
	private IDBSchema defaultSchema;
	
	private static final String ADMIN = "admin";
	/**
	 * Server version parsed in init; null until then, which makes RENAME_FIELD unavailable.
	 */
	Version version;

	public DatabaseType getDatabaseType() {
		return DatabaseType.MONGO;
	}
	
	/**
	 * Builds or refreshes the resource tree, with the capturing flag raised for the duration. A
	 * full capture replaces the whole DBRoot. A table-only request keeps the tree and just
	 * re-samples the selected collection's columns. Any Throwable is logged and yields null, as
	 * does a canceled request.
	 */
	protected DBRoot getMetaData(GettingResourceRequest request) {
		IDBSchema schema = null;
		DBRoot root = getRoot();
		try {
			capturing = true;
			if( request.canceld() ){
				return null;	//cancelされた
			}
			
			//1.全テーブルの取得の場合 => 該当のTABLE以外初期化
			if( request.targetType.isOnlyTable() == false ){
				root = new DBRoot("Mongo");
				setRoot(root);
				root.setPropertyValue("DatabaseProductName", "Mongo");
				fLogger.info("new DBRoot");
				
				List<String> list = getDatabaseNames();
				// The database that matches this name case-insensitively becomes both the default
				// and the current schema, so the tree opens where the user last worked.
				String currentName = ADMIN;
				if( defaultSchema != null ){
					currentName = defaultSchema.getName();
				}
				// With no database names, a single empty schema is still created so the tree
				// always has a current schema.
				if( list.size()==0 ){
					schema = new DBSchema(root);
					schema.setName(currentName);
					root.putResource(schema.getName(), schema);
					root.setDefaultSchema(schema);
					root.setCurrentSchema(schema);
					System.out.println("dumpAllCollectionNames => No collection.");
				}else{
					
					for (Iterator<String> ite = list.iterator(); ite.hasNext();) {
						String name = ite.next();
						schema = new DBSchema(root);
						schema.setName(name);
						root.putResource(schema.getName(), schema);
						if( currentName.equalsIgnoreCase(name) ){
							root.setDefaultSchema( schema );
							root.setCurrentSchema( schema );
						}
						// Opens the database through the cache so that any stored credential is
						// applied before the collections are listed.
						DB db = getDBWithAuth(name);
					
						if( ADMIN.equals(name) )System.out.println("2222222222222:::::hasAdminAuthenticate()="+hasAdminAuthenticate());
						Set<String> colls = db.getCollectionNames();
						for (Iterator<String> i = colls.iterator(); i.hasNext();) {
							String s = i.next();
							// Index metadata collections are not shown as tables.
							if(  "system.indexes".equalsIgnoreCase(s) ){
								continue;
							}
							DBTable table = new DBTable(schema);
							table.setName(s);
							table.setTableType("TABLE");
							schema.putTable(table);
							
							// Sampling documents costs a query per collection, so columns are
							// built only when doCaptureColumn allows it; otherwise the table is
							// listed without columns.
							if( doCaptureColumn(root, table, request) ){
								createColumnDefs(table,request.getConnectionProperties().getRecursiveSearchDepth());
							}
							
							for (DBObject dobj : db.getCollection(s).getIndexInfo() ) {
								System.out.println("index???"+dobj);
							}
						}
					}
					
				}
			}else{
				//2.TABLEカラムの取得の場合 => 該当のTABLEのみ
				IDBTable table = (IDBTable) request.selectionResource;
				// Old columns are removed first, because recurseCreateDBColumn reuses existing
				// columns and would otherwise keep fields that no longer appear.
				table.removeAllColumns();		// 再生成
				createColumnDefs(table,request.getConnectionProperties().getRecursiveSearchDepth());
			}
			
			return root;
		} catch (Throwable e) {
			fLogger.error("",e);
		}finally{
			capturing = false;
		}
		return null;
	}
	
	/**
	 * Reads at most SAMPLING_COUNT documents and merges their fields into the table's column tree,
	 * gathering per-column statistics in typeMap. Once every sample is seen, each collected column
	 * gets its type name, SQL type and size from those statistics. A top-level _id never enters
	 * typeMap, so its fixed ObjectId definition is left untouched.
	 */
	private void createColumnDefs(IDBTable table,int recursiveSearchDepth){
		//1.サンプリングしてカラムリスト作成
		DB db = getDBWithAuth( table.getParent().getName());
		DBCollection collection = db.getCollection(table.getName());
		DBCursor cur = collection.find(); 
		cur.limit(SAMPLING_COUNT);//Reserve size up to SAMPLING_COUNT records
		Map<IDBColumn, TmpType> typeMap = new HashMap<IDBColumn, TmpType>();
		while( cur.hasNext() ) {
			DBObject dobj = cur.next();
			
			//2.カラムの属性セットなど
			recurseCreateDBColumn( table, dobj, 0, recursiveSearchDepth, typeMap);
		}
		for (IDBColumn col : typeMap.keySet()) {
			DBColumn column = (DBColumn)col;
			TmpType tmp = typeMap.get(column);
			column.setDataTypeString( tmp.getDataTypeString() );
			column.setDataType( SQLDataType.parse( tmp.getDataType() ) );
			column.setSize( tmp.getSize() );
		}
		typeMap.clear();
		typeMap = null;
		
	}
	/**
	 * Adds one column per key of dobj under res, which is either the table or a parent column for
	 * embedded documents. A key that already exists only adds the new value to its type
	 * statistics, so fields seen in several samples stay a single column. Embedded BasicDBObject
	 * values become STRUCT columns and are walked one level deeper while depth < maxDepth; with
	 * maxDepth 1, a.b is created but a.b.c is not.
	 */
	private void recurseCreateDBColumn(final IDBResource res, final DBObject dobj, final int depth, final int maxDepth
			, Map<IDBColumn, TmpType> typeMap ){
		for (String ss : dobj.keySet()) {
			DBColumn column = null;
			IDBResource child = res.getResource(ss);
			// 既にカラムが存在＝＞タイプ判定だけして終わり = tableとcolumnの構成要素が違うだけなので大丈夫
			if( child != null && child instanceof IDBColumn ){
				// The top-level _id was fully defined when first created, so later samples are not
				// counted for it.
				if( "_id".equals(ss) && depth == 0 ){
					continue;		// MONGOの特色で、スキップしてOK
				}
				column = (DBColumn)child;
				Object o = dobj.get(ss);
				TmpType t = typeMap.get(column);
				if( t == null ){
					t = new TmpType(column.getName());
					typeMap.put(column, t);
				}
				t.add( o );
				if( o != null && o instanceof BasicDBObject ){
					BasicDBObject bobj = (BasicDBObject) o;
					column.setDataType( SQLDataType.STRUCT );
					if( depth < maxDepth ){
						recurseCreateDBColumn(column, bobj, depth+1, maxDepth, typeMap);
					}
				}
				continue;
			}
			if( res instanceof IDBTable ){
				column = new DBColumn( (IDBTable)res );
			}else if( res instanceof IDBColumn ){
				column = new DBColumn( (IDBColumn)res );
			}
			column.setName(ss);
			// Only the document's own _id at depth 0 is treated as the primary key. An _id inside
			// an embedded document is typed from its values like any other field.
			if( "_id".equals(ss) && depth == 0 ){
				column.setPKey(true);
				column.setDataType(SQLDataType.CHAR);
				column.setDataTypeString("ObjectId");
				// 24 is the length of an ObjectId in its hex string form.
				column.setSize(24);
			}else{
				Object o = dobj.get(ss);
				TmpType t = typeMap.get(column);
				if( t == null ){
					t = new TmpType(column.getName());
					typeMap.put(column, t);
				}
				t.add( o );
				if( o != null && o instanceof BasicDBObject ){
					BasicDBObject bobj = (BasicDBObject) o;
					column.setDataType( SQLDataType.STRUCT );
					if( depth < maxDepth ){
						recurseCreateDBColumn(column, bobj, depth+1, maxDepth, typeMap);
					}
				}
			}
			// The column is attached only after its children were built, under the same key that
			// res.getResource looks up.
			res.putResource(ss, column);
		}
		
	}
	
	public void addAuthenticate( String dbName , String user , String pass ){
		addAuthenticate( new DBUserPass(dbName, user, pass) );
	}
	/**
	 * Stores the credential for later opens, and if the database is already cached it
	 * authenticates the cached handle right away, because getDBWithAuth only authenticates on
	 * first open.
	 */
	public void addAuthenticate( DBUserPass dup ){
		if( dup == null ){
			fLogger.warn("Nothing authenticate informain...");
			return;
		}
		dbPassWordMap.put( dup.db,dup);
		DB db = dbMap.get( dup.db );
		if( db != null ){
			db.authenticate( dup.user , dup.pass.toCharArray() );
		}
	}
	
	/**
	 * Asks the server for every database name. If the driver reports error code -3, the list is
	 * made from the databases that have stored credentials instead. Any other driver error gives
	 * an empty list.
	 */
	public List<String> getDatabaseNames(){
		try{
			return mongo.getDatabaseNames();
		}catch(com.mongodb.MongoException e){
			System.out.println("code="+e.getCode());
			System.out.println("mes="+e.getLocalizedMessage());
			if( e.getCode()==-3){
				List<String> retList = new ArrayList<String>();
				for (Iterator<String> ite = dbPassWordMap.keySet().iterator(); ite.hasNext();) {
					String dbname = ite.next();
					DB ret = mongo.getDB(dbname);
					if( ret != null ){
						retList.add(dbname);
					}
				}
				
				return retList;
			}
			e.printStackTrace();
		}
		return Collections.EMPTY_LIST;
	}
	/**
	 * Tells whether an admin credential has been stored; this does not check the server.
	 */
	private boolean hasAdminAuthenticate(){
		System.out.println( dbPassWordMap );
		return dbPassWordMap.containsKey( ADMIN );
	}
	/**
	 * Prints every database and its collections to standard output. The admin database is skipped
	 * unless an admin credential is stored.
	 */
	public void dumpAllCollectionNames(){
		List<String> list = getDatabaseNames();
		if( list.size()==0 ){
			System.out.println("dumpAllCollectionNames => No collection.");
		}else{
			for (Iterator<String> ite = list.iterator(); ite.hasNext();) {
				String name = ite.next();
				System.out.println("name="+name);
				if( ADMIN.equals(name) ){
					System.out.println("hasAdminAuthenticate()="+hasAdminAuthenticate());
					if( hasAdminAuthenticate() == false){
						continue;
					}
				}
				DB db = mongo.getDB(name);
				System.out.println(db);
				Set<String> colls = db.getCollectionNames();
				for (Iterator<String> i = colls.iterator(); i.hasNext();) {
					String s = i.next();
					System.out.println("  "+s);
				}
			}
		}
	}
	public void addUser( String dbname, String username,String passwd ){
		mongo.getDB(dbname).addUser( username, passwd.toCharArray() );
	}
	
	/**
	 * 
	 * 1.curのすべてのフィールドを取得
	 * 2.各行の値を書き込み
	 * @param cur
	 * @return
	 */
	public ResultSetDataHolder2 cursor2Rdh(DBCursor cur){
		Set<String> allKeySets = new LinkedHashSet<String>();
		List<DBObject> curList = new ArrayList<DBObject>();
		
		// 1.全項目取得
		while( cur.hasNext() ){
			DBObject obj = cur.next();
			curList.add( obj );
			allKeySets.addAll(obj.keySet());
		}
		
		ResultSetDataHolder2 rdh = new ResultSetDataHolder2( allKeySets.toArray(new String[allKeySets.size()]) , null,getDatabaseType() );
		// 2.値書き込み
		for (DBObject obj :curList ) {
			StringRecordData[] record = new StringRecordData[allKeySets.size()];
			int iCol = 0;
			for (String key : allKeySets) {
				Object o = obj.get(key);
				if( o != null){
					System.out.println( o.getClass() );
				}
				
				// A missing field becomes a null record, while a field that is present goes
				// through nvl, so the two cases can be told apart downstream.
				if( obj.containsField(key) ){
					// In blob mode a byte-array value is written out through rsUtil.makeBinary,
					// and the cell holds the returned path instead of the bytes.
					if ( isMakeBlobData() && o instanceof byte[] ) {
						BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream((byte[]) o));
						String path = rsUtil.makeBinary(key, in);
						record[iCol] = new StringRecordData( StringUtil.nvl(path));
					}else{
						record[iCol] = new StringRecordData( StringUtil.nvl(o));
					}
				}else{
					record[iCol] = new StringRecordData( null);
				}
				iCol++;
			}
			rdh.addRow(record);
		}
		
		return rdh;
	}
	
	/**
	 * Closes the client and drops the cached handles and the default schema. Stored credentials
	 * are kept.
	 */
	private void nullClear(){
		if( mongo != null ){
			mongo.close();
		}
		mongo = null;
		defaultSchema = null;
		dbMap.clear();
	}
	
	/**
	 * Builds the client from the connection properties. The log line shows the previous host and
	 * options because they are overwritten only afterwards. An empty host uses the driver's
	 * default constructor, and a host without options uses the host-only constructor.
	 * Host-resolution and driver exceptions are rethrown as SQLException, so a failure leaves the
	 * connection unmarked.
	 */
	public void init( ConnectionProperties connectionProperties ) throws SQLException{
		fLogger.info("host:"+host+" options:"+options);
		nullClear();
		host = connectionProperties.getHost();
		options = connectionProperties.getMongoOptions();

		try{
			if( StringUtil.isEmpty( host ) ){
				mongo = new Mongo();
			}else{
				if( options == null ){
					mongo = new Mongo( host );
				}else{
					mongo = new Mongo( host, options );
				}
			}
			
			// 初期はadmin固定
			// connect前がベストだが、今のとこconnectメソッドはこのinitと切り離せないため、直後が最適
			if( mongo != null ){
				// Opening admin here applies the admin credential that connect stored just before,
				// and the version read right after feeds canDoOperation.
				getDBWithAuth(ADMIN);
				version = new Version(mongo.getVersion());
			}
		}catch( UnknownHostException e ){
			throw new SQLException(e.getMessage(),e);
		}catch( MongoInternalException e ){
			throw new SQLException(e.getMessage(),e);
		}catch( MongoException e ){
			throw new SQLException(e.getMessage(),e);
		}
			
		connectionProperties.setConnected( true );
	}
	
	/**
	 * Returns the cached handle for a database, opening it on first use. Authentication runs only
	 * on that first open, so a credential added later must go through addAuthenticate to reach an
	 * already cached handle.
	 */
	private DB getDBWithAuth(String name) {
		DB db = dbMap.get(name);
		if( db == null ){
			db = mongo.getDB(name);
			dbMap.put(name, db);

			DBUserPass auth = dbPassWordMap.get( name );
			if( auth != null ){
				db.authenticate(auth.user,auth.pass.toCharArray());
			}
		}
		return db;
	}
	
	@Override
	public boolean canDoOperation(SQLOperationType operation) {
		// CLOSE, RESOURCE_CAPTION, PREPARED_EXECUTE and PREPARED_EXECUTE_QUERY fall through into
		// SELECT_ALL, so all five are allowed only while a client exists, and CONNECT only while
		// none does.
		switch (operation) {
		case CLOSE:
		case RESOURCE_CAPTION:
		case PREPARED_EXECUTE:
		case PREPARED_EXECUTE_QUERY:
			
		case SELECT_ALL:
			if( mongo!=null ){
				return true;
			}
			return false;
		case CONNECT:
			if( mongo==null ){
				return true;				
			}
			return false;
		case RENAME_FIELD:
			// Allowed only when the server is at least 1.7.2. For example, 1.8 passes and 1.7.1
			// does not.
			return version != null && version.isHigherEqualVersion(1,7,2);
			
			
		default:
			return super.canDoOperation(operation);
		}
	}

	@Override
	public Set<String> getSchemas() {
		try{
			fLogger.info("start");
			capturing = true;
			return new LinkedHashSet<String>(getDatabaseNames());
		}catch(Exception e){
			fLogger.error("",e);
			return Collections.EMPTY_SET;
		}finally{
			fLogger.info("end");
			capturing = false;
		}
	}

	/**
	 * このsqlでサポートされるtypeを実行する。
	 * 
	 * @pre sqlTypeがサポートされていること
	 * @post none
	 * @param operation このsqlがやるべき処理
	 * @param request 各処理のリクエストプロパティ
	 * @return 処理結果 true=正常 false=異常?
	 * @throws SQLException
	 */
	@Override
	public boolean doOperation(SQLOperationType operation, Request request)throws SQLException {
		TransactionRequest treq = null;
		if( request instanceof TransactionRequest){
			treq = (TransactionRequest)request;
		}
		MongoTransactionRequest mreq = null;
		if( request instanceof MongoTransactionRequest){
			mreq = (MongoTransactionRequest)request;
		}
		
		setMakeBlobData(request.makeBlob);
		boolean retCode = true;

		switch (operation) {
			case CLOSE:
				close();
				break;
				
			case CONNECT:
				connect( request.getConnectionProperties() );
				break;

			case RESOURCE_MIRRORING:
				{
				MirroringRequest mirroring_request = (MirroringRequest)request;
				retCode = createMirroredTableTo(mirroring_request);
				}
				break;
				
			case RESOURCE_CAPTION:
				getMetaData((GettingResourceRequest)request);
				break;
				
			case CHECK_VALIDATION:
				break;
				
			case CREATE_TRIG_FNC_PROC:
				break;
				
			case SELECT_SESSION:
				break;
				
			case SELECT_LOCK:
				break;
				
			case EXPLAIN_PLAN:
				break;
				
			case WORST_SQL:
				break;

			case PREPARED_EXECUTE:
				WriteResult result = null;
				result = preparedExecute(mreq);
				System.out.println("executed preparedExecute");
				// Success means the write result carries no error text.
				retCode = StringUtil.isEmpty(result.getError());
				break;
				
			case PREPARED_EXECUTE_QUERY:
				treq.setRDH(
						find(treq.getIDBTable(), mreq.getQueryUsesedToSearch(), mreq.getReturnFields(), mreq.getOrderBy(), 0, treq.getMaxRownum())
				);
				break;
			
			case COUNT:
				treq.setResultCount( count(treq.getIDBTable()) );
				break;
				
			case COUNTS:
				treq.setRDH(counts(treq.getIDBTables()));
				break;
				
			case SELECT_ALL:
				IDBTable table = treq.getIDBTable();
				treq.setRDH(getAllData2(table,treq));
				break;
				
			default:
				return super.doOperation(operation, request);
		}
		return retCode;
	}
	
	
	/**
	 * @throws SQLException 
	 */
	public long count(IDBTable table) throws SQLException {
		DB targetDB = getDBByIDBTable(table);
		if( targetDB.collectionExists(table.getName()) == false ){
			fLogger.fatal( String.format("no collection at this DB[%s]" , targetDB.getName()) );
		}
		return targetDB.getCollection(table.getName()).count();
	}
	/**
	 * @throws SQLException 
	 */
	public ResultSetDataHolder2 counts(IDBTable[] tables) throws SQLException {
		ResultSetDataHolder2 rdh = new ResultSetDataHolder2(new String[]{"CNT"},null,getDatabaseType());
		for (IDBTable table : tables) {
			rdh.addRow( new String[]{String.valueOf(count(table))} );
		}
		return rdh;
	}

	/**
	 * Parses the statement as a Mongo query and runs it against the first table it names, from
	 * offset 0 with at most 100 documents. Returns null if parsing fails.
	 */
	@Override
	public ResultSetDataHolder2 executePrepareQuery(String sql_statement,
			Object[] binds) throws SQLException {
		WolfMongoParserUtil util = new WolfMongoParserUtil(sql_statement);
		if (util.parse()) {
			return find(util.getFirstTable(), util.getQueryUsesedToSearch(),
					util.getReturnFields(), util.getOrderBy(), 0, 100);
		}
		return null;
	}
	
	/**
	 * Renames the field in every document of the parent collection with $rename. The empty query
	 * matches all documents, upsert is false and multi is true. For example, renaming age to years
	 * sends {"$rename":{"age":"years"}}. The elapsed time covers only the update call.
	 */
	@Override
	public ResultSetDataHolder2 renameField(IDBColumn before,String afterName )
			throws SQLException {
		IDBTable table = (IDBTable)before.getParent();
		DB targetDB = getDBByIDBTable(table);
		if(targetDB.collectionExists(table.getName()) == false ){
			fLogger.fatal( String.format("no collection at this DB[%s]" , targetDB.getName()) );
		}
		DBCollection collection = targetDB.getCollection(table.getName());
		
		System.out.println("can?"+ canDoOperation(SQLOperationType.RENAME_FIELD));
		BasicDBObject updObj0 = (BasicDBObject)JSON.parse( String.format("{ \"$rename\":{\"%s\" : \"%s\"} }" , before.getName() ,afterName ) );
		System.out.println("updObj0:"+updObj0);
		long time = System.currentTimeMillis();
		WriteResult result = collection.update(new BasicDBObject(), updObj0,false,true);
		
		return WriteResult2RSH( System.currentTimeMillis()-time, result );
	}

	/**
	 * Runs a query with projection, skip and limit, adding a sort only when orderBy has at least
	 * one key. A null query or projection is passed to the driver unchanged. The cursor is fully
	 * read into memory by cursor2Rdh.
	 */
	public ResultSetDataHolder2 find(final IDBTable table, DBObject queryUsesedToSearch, DBObject returnFields
			, DBObject orderBy, final int numToSkip, final int limit ) throws SQLException {
		DB targetDB = getDBByIDBTable(table);
		if(targetDB.collectionExists(table.getName()) == false ){
			fLogger.fatal( String.format("no collection at this DB[%s]" , targetDB.getName()) );
		}
		DBCollection collection = targetDB.getCollection(table.getName());
		DBCursor cur = null;
		if( orderBy == null || orderBy.keySet().size() == 0 ){
			cur = collection.find(queryUsesedToSearch, returnFields).skip(numToSkip).limit(limit);
		}else{
			cur = collection.find(queryUsesedToSearch, returnFields).skip(numToSkip).limit(limit).sort(orderBy);
		}
		return cursor2Rdh(cur);
	}
	
	@Override
	public ResultSetDataHolder2 getAllData2(final IDBTable table,Request request) throws SQLException {
		DB targetDB = getDBByIDBTable(table);
		if(targetDB.collectionExists(table.getName()) == false ){
			System.err.println( "no collection!!!!!!!!!!!");
		}
		
		DBCollection collection = targetDB.getCollection(table.getName());
		return getAllData2(collection, table,request);			
	}

	/**
	 * Reads every document of the collection. The table comment becomes the display name and the
	 * collection name the English name.
	 */
	public ResultSetDataHolder2 getAllData2(DBCollection collection,IDBTable table,Request request) throws SQLException {
		ResultSetDataHolder2 rdh2 = cursor2Rdh(collection.find());
		if( rdh2 != null ){
			rdh2.setTableName(table.getComment());
			rdh2.setTableNameE(table.getName());
		}
		return rdh2;
	}
	/**
	 * The parent of a table is its schema, and the schema name is the database name.
	 */
	private DB getDBByIDBTable(INameFamily table) {
		INameFamily schema = table.getParent();
		return getDBWithAuth(schema.getName());
	}

	/**
	 * カラム構成までキャプチャするのかどうか
	 * => 接続情報なし => False
	 * => Column不要の場合 => False
	 * @param root
	 * @param dbTable 新規table
	 * @param request
	 */
	boolean doCaptureColumn( DBRoot root,IDBTable dbTable,Request request ){
		if( _info == null ){
			return false;
		}

		//全カラム取得
		if( _info.isCaptureWithColumnInfo() ){
			return true;
		}

		//差し込まれたRoot優先
		DBRoot old = request.getConnectionProperties().getDBRootResource();
		if( old != null ){
			if( old.isRecentryUsed(dbTable) ){
				return true;
			}
		}


		//find table
		if( root != null ){
			if( root.isRecentryUsed(dbTable) ){
				return true;
			}
		}

		return false;
	}

	/**
	 * Turns a write result into a one-row table. Success gives columns result, N, lazy. Failure
	 * adds the error text, giving result, Error, N, lazy. Both carry the elapsed time.
	 */
	private ResultSetDataHolder2 WriteResult2RSH(long time, WriteResult result) {
		if( StringUtil.isEmpty(result.getError()) ){
			//成功時
			ResultSetDataHolder2 rdh = new ResultSetDataHolder2((new String[]{"result","N","lazy"}),null,getDatabaseType());
			rdh.addRow(new String[]{"success",String.valueOf(result.getN()),String.valueOf(result.isLazy())});
			rdh.setWrapTime( time );
			return rdh;
		} else {
			//失敗時
			ResultSetDataHolder2 rdh = new ResultSetDataHolder2((new String[]{"result","Error","N","lazy"}),null,getDatabaseType());
			rdh.addRow(new String[]{"failure",result.getError(),String.valueOf(result.getN()),String.valueOf(result.isLazy())});
			rdh.setWrapTime( time );
			return rdh;
		}
	}
	
	/**
	 * Runs the insert, update or delete described by the request on its collection and stores a
	 * summary table on the request. An update whose upsert flag is null uses the driver's
	 * two-argument update. Otherwise upsert and multi are passed explicitly. Only the driver call
	 * is timed.
	 */
	public WriteResult preparedExecute(MongoTransactionRequest mreq) {
		DB targetDB = getDBByIDBTable(mreq.getIDBTable());
		if( targetDB.collectionExists(mreq.getIDBTable().getName()) == false ){
			fLogger.fatal( String.format("no collection at this DB[%s]" , targetDB.getName()) );
		}
		DBCollection collection = targetDB.getCollection(mreq.getIDBTable().getName());

		WriteResult result = null;
		long time = System.currentTimeMillis();
		switch (mreq.getSqlType()) {
		case Insert:
			result = collection.insert(mreq.getInsertObject());
			break;
		case Update:
			if( mreq.isUpsert() == null ){
				result = collection.update( mreq.getQueryUsesedToSearch(), mreq.getUpdateObject());
			}else{
				result = collection.update( mreq.getQueryUsesedToSearch(), mreq.getUpdateObject(), mreq.isUpsert(), mreq.isMulti() );
			}
			break;
		case Delete:
			result = collection.remove( mreq.getRemoveMustMatch());
			break;
		default:
			break;
		}

		mreq.setRDH( WriteResult2RSH( System.currentTimeMillis()-time, result) );
		return result;
	}

	
	/**
	 * The admin credential is stored before init so that init's admin open authenticates it. The
	 * default schema is read after init, because init's nullClear resets it.
	 */
	@Override
	public boolean connect(ConnectionProperties properties) throws SQLException {
		_info = properties;
		DBRoot root = _info.getDBRootResource();
		
		// Base接続先のスキーマ選択は明示的に移したほうが良い
		//→カタログチェンジもカレントスキーマチェンジもできないため
		addAuthenticate( properties.getAdminAuthenticate() );
		
		init(properties);
		
		if( root != null ){
			defaultSchema = root.getDefaultSchema();
		}
		
		return true;
	}

	@Override
	public boolean close() throws SQLException {
		_info.setConnected(false);
		_info = null;
		nullClear();
		return true;
	}

	@Override
	public boolean existsSchema(String name) throws SQLException {
		fLogger.info("check schema["+name+"]");
		DB db = getDBWithAuth(name);
		if( db != null ){
			return true;
		}
		return false;
	}

	@Override
	public String getDefaultSchemaName() {
		if( defaultSchema == null ){
			return ADMIN;
		}
		return defaultSchema.getName();
	}

	/**
	 * Drops the whole database on the server and bypasses the handle cache. The cascade flag is
	 * not read.
	 */
	private void dropSchema(String schemaName,boolean cascade){
		fLogger.info("dropDatabase["+schemaName+"]");
		mongo.getDB(schemaName).dropDatabase();
	}

	/**
	 * A driver error during the check is treated as "does not exist".
	 */
	private boolean existsTable(String targetDBName, String tableName) {
		fLogger.info(String.format("check DB.TABLE %s.%s" , targetDBName ,tableName));
		boolean ret = false;
		DB db = getDBWithAuth(targetDBName);
		if( db != null ){
			try {
				ret = db.collectionExists(tableName);
			} catch (MongoException e) {
			}
		}
		fLogger.info(String.format("check DB.TABLE %s.%s result[%b]" , targetDBName ,tableName,ret));
		return ret;
	}

	/**
	 * A driver error during the drop is ignored, so the caller continues as if the collection were
	 * gone.
	 */
	private void dropTable(String targetDBName, String tableName) {
		fLogger.info(String.format("drop collection[%s#%s]" , targetDBName ,tableName));
		DB db = getDBWithAuth(targetDBName);
		try {
			db.getCollection(tableName).drop();
		} catch (MongoException e) {
		}
	}
	
	@Override
	public void setTableColumns(String schema, IDBTable table)
			throws SQLException {
		// doNothing
	}
	
	@Override
	public boolean createMirroredTableTo_FaseOnSchema(final MirroringRequest mirroring_request) throws SQLException {
		fLogger.info("start.");
		
		//SchemaList
		Collection<String> schemaCollection = mirroring_request.getMappingToSchemaNames();
		mirroring_request.beginTask("Schema Migraion Start",schemaCollection.size());
		
		//-------------------------------
		// 1. Schema Creation (実験的な)
		//-------------------------------
		int cnt = 0;
		for (String schemaName : schemaCollection) {
			try{
				int dropCnt = 0,createCnt = 0;
				cnt++;
				String text = String.format( "DB Migtaion NOW %s.%s [%d/%d]" , mirroring_request.getConnectionProperties().getDisplayString() ,schemaName , cnt, schemaCollection.size());
				mirroring_request.subTask(text);
				if( mirroring_request.isCanceled() )return false;
				mirroring_request.worked(1);

				// An empty schema name throws IllegalArgumentException, which the SQLException
				// handler does not catch, so it ends the whole run.
				if( StringUtil.isEmpty(schemaName))throw new IllegalArgumentException( "mapping to schemaName must be not null." );
				
				//① Exists Check
				boolean existsSchema = existsSchema(schemaName);
				mirroring_request.subTask(String.format("Exists Schema Check... exists[%b]",existsSchema));
				
				//② Drop if must
				if( existsSchema && mirroring_request.dropSchema ){
					mirroring_request.subTask(String.format("Drop Schema [%s]",schemaName));
					dropSchema(schemaName,mirroring_request.cascade);
					fLogger.info(String.format("Schema droped"));
					dropCnt++;
				}
				
				//③ commit
				boolean rlt = commit();
				fLogger.info(String.format("commited result[%b]",rlt));
				
				mirroring_request.addResultRecord( new String[]{"SCHEMA","-",schemaName,"","○",String.format("C:%d D:%d", createCnt,dropCnt),"-"});
			}catch(SQLException e){
				mirroring_request.addResultRecord( new String[]{"SCHEMA","-",schemaName,"","×","-",e.getMessage()});
				if( !mirroring_request.continuing )throw e;
				boolean rlt = rollback();
				fLogger.info(String.format("rollbacked result[%b]" , rlt));
			}finally{
				mirroring_request.worked(1);
			}
		}
		
		System.out.println(mirroring_request.getRdh());
		
		fLogger.info("end.");
		return true;
	}
	
	@Override
	public boolean migration(ITransactionSQL osql, DBCrossRefference original,boolean drop,boolean cascade) throws SQLException {
		// do nothing
		return false;
	}
	
	@Override
	public boolean createMirroredTableTo_FaseOnTable(final MirroringRequest mirroring_request) throws SQLException {
		fLogger.info("start ");

		boolean retCode = true;
		//-------------------------------
		// 1. Table Creation
		//-------------------------------
		for (String mappingFromSchemaName : mirroring_request.getTableMapping().keySet()) {
			Set<TwoDatabasesRequest.MirroringTableInfo> tableInfoSet = mirroring_request.getTableMapping().get(mappingFromSchemaName);
			String mappingToSchemaName = mirroring_request.getMappingToSchemaName(mappingFromSchemaName);
			
			//タスク定義
			mirroring_request.beginTask(String.format("Table migration start, table total [%d] in [%s] ",tableInfoSet.size() ,mappingToSchemaName),tableInfoSet.size());
			
			int i = 0;
			for (TwoDatabasesRequest.MirroringTableInfo mappingFromTableInfo : tableInfoSet) {
				i++;
				int retCnt = 0;
				try{
					//まずmappingFromDBのtableを取得(形式はこのソフト)
					IDBTable mappingFromTable = mappingFromTableInfo.getMappingFromDBTable( mappingFromSchemaName );
					
					// 1.EXIST CHECK IF REQUEST
					boolean existsTable = existsTable(mappingToSchemaName,mappingFromTableInfo.name);
					mirroring_request.subTask(String.format("Exists Table Checker... exists[%b]", existsTable));
					
					// 2.DROP IF EXISTS
					if( existsTable && mirroring_request.dropTable ){
						dropTable(mappingToSchemaName,mappingFromTableInfo.name);
					}
					
					// 5.AFTER DATA MIGRATION
					ResultSetDataHolder2 rdh = null;
					
					fLogger.info( ""+mappingFromTableInfo);
					
					DB mappingToDB = getDBWithAuth(mappingToSchemaName);
					DBCollection collection = mappingToDB.getCollection(mappingFromTableInfo.name);
					
					
					try{
						rdh = mirroring_request.getMirroringFromSql().getAllData2( mappingFromTable , mirroring_request);
						
						// A driver error on one row records a failure, and the row loop stops only
						// when continuing is off. Because the rethrown error lands in the catch
						// just below, a failed table still lets the next tables run.
						for(int r=0;r < rdh.getRowCount();r++){
							WriteResult result = null;
							try{
								result = collection.insert(getDBObjectFromRdh(rdh,r,mirroring_request.makeBlob));
								retCnt++;
								
							}catch(MongoException e){
								mirroring_request.addResultRecord( new String[]{"TABLE","-",mappingFromTableInfo.name,"","×",String.valueOf(retCnt),e.getMessage()});
								retCode = false;
								if( !mirroring_request.continuing )throw e;
							}
							// A write result that carries error text stops the table unless
							// continuing is set. The row was already counted in retCnt.
							if( result != null && StringUtil.isEmpty(result.getError()) == false ){
								System.err.println("result="+result);
								if( !mirroring_request.continuing )throw new RuntimeException(result.getError());
							}
							
						}
						
						//5.チェック
						boolean commit_result = commit();
						mirroring_request.subTask(String.format("Insert commited... result[%b]" , commit_result ));
						mirroring_request.addResultRecord( new String[]{"TABLE","-",mappingFromTableInfo.name,"","○",String.valueOf(retCnt),"-"});
						
					}catch (Exception e) {
						//commitされてもされなくても、Throwableをセットするよ
						fLogger.warn("",e);
						mirroring_request.addResultRecord( new String[]{"TABLE","-",mappingFromTableInfo.name,"","×",String.valueOf(retCnt),e.getMessage()});
						mirroring_request.setThrowable(e);
						retCode = false;
					}
					
				}catch(SQLException e){
					mirroring_request.addResultRecord( new String[]{"TABLE","-",mappingFromTableInfo.name,"","×",String.valueOf(retCnt),e.getMessage()});
					mirroring_request.setThrowable(e);
					if( !mirroring_request.continuing )throw e;
					rollback();
				}finally{
					mirroring_request.worked(1);
				}
			}
		}
		return retCode;
	}
	
	@Override
	public boolean migration(ITransactionSQL osql, IDBSequence original,boolean drop,boolean cascade,boolean noSchema) throws SQLException {
		// do nothing
		return false;
	}
	
	/**
	 * Builds one document from a result row, skipping the first column; a header with one column
	 * or none gives an empty document. Null cells are stored as explicit nulls, and other cells
	 * are stored as strings.
	 */
	private BasicDBObject getDBObjectFromRdh( final ResultSetDataHolder2 rdh, final int row , final boolean makeBlob ) throws SQLException,IOException{
		
		StringRecordData[] rowData = rdh.getStringRecordRow(row);
		BasicDBObject ret = new BasicDBObject();
		String[] keys = rdh.getKey();
		if( keys.length <= 1 ){
			return ret;
		}
		// 先頭列は除いて詰める
		for (int i = 1; i < keys.length; i++) {
			if( rowData[i].isNullValue() ) {
				ret.put( keys[i] , null );
			}else{
				if( keys[i].indexOf("BLOB") > 0 ){
					System.out.println("h");
				}
				// In blob mode the cell of a binary or blob column holds a file path. A readable
				// file under 4 MiB (4194304 bytes) is stored as bytes, a larger one leaves the
				// field out, and a path that is not a file is stored as text.
				if( makeBlob && (rdh.isBinaly(i) || rdh.isBlob(i)) ){
					File f = new File(rowData[i].getString());
					if( f.isFile() && f.exists() ){
						
						if( f.length() < (4 * 1024 * 1024)) {
							byte[] bytes = FileUtil.getBytes(f);
							ret.put( keys[i], bytes );
						}else{
							System.err.println("size over Grid Fs not support yet");
						}
					}else{
						//ファイルが無いので ただの文字列として挿入
						ret.put( keys[i] , rowData[i].getString() );
					}
				}else{
					//他のインサートはStringのリテラル
					ret.put( keys[i] , rowData[i].getString() );
				}
			}
		}
		if( fLogger.isTraceEnabled() )fLogger.trace("getDBObjectFromRs ret="+ret);
		return ret;
	}
	
	/**
	 * Copies each column of the current row into a document under its column name, reading columns
	 * 1 through getColumnCount.
	 */
	private BasicDBObject getDBObjectFromRs( final ResultSet all_rs )throws SQLException,IOException{
		ResultSetMetaData rs_meta = all_rs.getMetaData();
		BasicDBObject ret = new BasicDBObject();
		if( rs_meta != null && rs_meta.getColumnCount()!=0 ){
			for(int i=1;i <= rs_meta.getColumnCount();i++){
				Object o = all_rs.getObject(i);
				String columnName = rs_meta.getColumnName(i);
				if( o instanceof Serializable ){
					ret.put(columnName,o);
				}else{
					//POJOの対応
					ret.put(columnName,o);
				}
			}
			if( fLogger.isTraceEnabled() )fLogger.trace("getDBObjectFromRs ret="+ret);
		}
		return ret;
	}
	
	@Override
	public boolean supportResultSet() {
		return false;
	}
	
	
	/**
	 * Collects statistics for one column across sampled values: how many values of each class were
	 * seen, with null under a null key, and the longest string form.
	 */
	class TmpType{
		public TmpType(String name){
			this.name = name;
		}
		String name ;
		int maxLength;
		Map<Integer, Integer> lengthCountMap = new TreeMap<Integer, Integer>();
		Map<Class , Integer> classCountMap = new HashMap<Class,Integer>();
		/**
		 * Longest toString length among non-null samples. For example, values "abc" and 12345 give
		 * 5.
		 */
		public int getSize(){
			return maxLength;
		}
		/**
		 * Returns BasicDBObject as soon as any embedded document was seen. Otherwise it returns
		 * the simple class name of the last class visited, or "" when only nulls were seen.
		 */
		public String getDataTypeString(){
			String ret = "";
			for (Class clazz : classCountMap.keySet()) {
				if( clazz == null ){
					continue;
				}
				if( clazz.equals( BasicDBObject.class ) ){
					return clazz.getSimpleName();
				}
				ret = clazz.getSimpleName();
			}
			
			return ret;
		}
		/**
		 * Maps the sampled classes to a java.sql.Types code. Each class visited overwrites type,
		 * so with mixed classes the result depends on HashMap iteration order. Only nulls gives 0.
		 */
		public int getDataType(){
			int beforeType = 0;
			int type = 0,maxCount=0;
			for (Class clazz : classCountMap.keySet()) {
				if( clazz == null ){
					continue;
				}
				if( clazz.equals( BasicDBObject.class ) 	){
					type = Types.STRUCT;
					continue;
				}
				if( clazz.equals( Date.class ) || Date.class.isAssignableFrom(clazz) ){
					type = Types.DATE;
					continue;
				}
				// Number subclasses that are not listed here, such as Long, fall back to NUMERIC.
				if( clazz.equals( Number.class ) || Number.class.isAssignableFrom(clazz) ){
					if( clazz.equals( Integer.class ) ){
						type = Types.INTEGER;
					}else if ( clazz.equals( Double.class ) ) {
						type = Types.DOUBLE;
					}else if ( clazz.equals( Float.class ) ) {
						type = Types.FLOAT;
					}else if ( clazz.equals( BigInteger.class ) ) {
						type = Types.BIGINT;
					}else if ( clazz.equals( Short.class ) ) {
						type = Types.SMALLINT;
					}else if ( clazz.equals( Byte.class ) ) {
						type = Types.TINYINT;
					}else{
						type = Types.NUMERIC;	//予測が当たればいいけど、MONGOにわかるわけがない
					}
					continue;
				}
				type = Types.VARCHAR;
				
				if( maxLength > 0 && lengthCountMap.size() == 1 ){
					type = Types.CHAR;
				}
			}
			return type;
		}
		/**
		 * null可能性もあるので注意
		 * @param o
		 */
		public void add(Object o) {
			if( o == null ){
				Integer c = classCountMap.get(null);
				if( c == null ){
					c = new Integer(1);
					classCountMap.put(null, c);
				}else{
					classCountMap.put(null, c + 1);
				}
			}else{
				Integer c = classCountMap.get( o.getClass());
				if( c == null ){
					c = new Integer(1);
					classCountMap.put(o.getClass(), c);
				}else{
					classCountMap.put(o.getClass(), c + 1);
				}
				
				int len = o.toString().length();
				if( maxLength < len ){
					maxLength = len;
				}
			}
		}
	}
	
	/**
	 * Parses the first major.minor or major.minor.patch sequence found in a version string. For
	 * example, "2.4.9" gives 2,4,9, and "1.8" leaves the third part at 0. A string without a match
	 * leaves all parts at 0.
	 */
	static class Version{
		final static Pattern p = Pattern.compile( "(\\d+)\\.(\\d+)(\\.(\\d+))?" );
		int majorVersion;
		int minorVersion;
		int minorVersion2 ;
		public Version(String versionString) {
			Matcher m = p.matcher(versionString);
			if(m.find()){
				majorVersion = Integer.parseInt( m.group(1));
				minorVersion = Integer.parseInt( m.group(2));
				if( m.group(4) != null ){
					minorVersion2 = Integer.parseInt( m.group(4));
				}
				System.err.println("  pattern ["+m.group(0)+"]");
			}else{
				System.err.println("whats pattern?["+versionString+"]");
			}
		}
		
		/**
		 * Compares the parts in order, major then minor then patch, and the first unequal part
		 * decides. For example, 1.8.0 against 1.7.2 is true because 8 > 7.
		 */
		public boolean isHigherEqualVersion(int majorVersion, int minorVersion , int minorVersion2 ){
			if( this.majorVersion != majorVersion ){
				return this.majorVersion > majorVersion;
			}
			if( this.minorVersion != minorVersion ){
				return this.minorVersion > minorVersion;
			}
			return this.minorVersion2 >= minorVersion2;
		}
	}
}
