/*
 * Carries one SQL operation's inputs and outputs: statements, bind values, target tables, select,
 * order and where settings, timeout, row limit and a result count. Constructors fill the statement
 * list and the table list, and most of them parse the first statement's comments into a
 * CommentInfo. setScription later uses that CommentInfo's interceptor names to register script
 * files. The before and after hooks hand statements, bind values, result data and the resolved
 * table to each script engine. Tables are held as INameFamily, so the first entry may be a
 * DBTableValue that is resolved to an IDBTable through the connection's DBRoot whenever it is
 * asked for.
 */
package hiro.yoshioka.sql.engine;

import hiro.yoshioka.ast.sql.util.BindInfo;
import hiro.yoshioka.sdh.BindObject;
import hiro.yoshioka.sdh.StringRecordData;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.INameFamily;
import hiro.yoshioka.sql.resource.xml.DBTableValue;
import hiro.yoshioka.sql.util.CommentAnalyzer;
import hiro.yoshioka.sql.util.CommentInfo;
import hiro.yoshioka.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.script.Invocable;
import javax.script.ScriptEngine;

public class TransactionRequest extends Request {



	/**
	 * Stays null for the IDBTable[] constructor and for an empty String[], and then setScription
	 * registers no interceptors.
	 */
	private CommentInfo commentInfo;
	/**
	 * Empty statements, as judged by StringUtil.isEmpty, are never stored, so the first entry is
	 * always a real statement when the list is non-empty.
	 */
	protected List<String> fSQLStatementList;
	/**
	 * May be null; getBindObjects then returns an empty array, but before hands the field to
	 * scripts unchanged.
	 */
	Object[] fBindObjects;
	String fTitle;
	int timeOut;
	int maxRownum;
	long resultCount;
	protected IDBSchema schema;

	protected DBTableValue tableValue;
	/**
	 * Only the first entry is used for resolution; the single-table constructor with a null table
	 * stores a null entry here.
	 */
	protected List<INameFamily> tableList;

	protected boolean isSelectAllColumns;
	protected List<String> selectColumnList;
	protected List<StringRecordData> orderbyColumnList;

	/**
	 * A LinkedHashMap keeps columns in the order they were added; adding a column again overwrites
	 * its value.
	 */
	private Map<String, BindObject> whereConditionMap;
	
	protected List<String> stringParamList;


	//getter and setter
	public CommentInfo getCommentInfo() {
		return commentInfo;
	}

	public int getMaxRownum() {
		return maxRownum;
	}

	public void setMaxRownum(int maxRownum) {
		this.maxRownum = maxRownum;
	}


	public TransactionRequest(SQLOperationType operation,
			ConnectionProperties properties, INameFamily table){

		// A null statement leaves the statement list empty, so getSQLStatement returns "".
		this(operation, properties, null, null, table);

	}

	public TransactionRequest(
			SQLOperationType operation,
			ConnectionProperties properties,
			String sql_statement,
			Object[] binds,
			INameFamily table) {
		super(operation, properties);
		setSqlStatement(sql_statement);
		fBindObjects = binds;
		setTable(table);
		// Comments are parsed from this one statement only.
		commentInfo = CommentAnalyzer.parse(sql_statement);
	}

	public Map<String, BindObject> getWhereConditionMap() {
		// Callers get a shared, unmodifiable empty map when nothing was added, so conditions must
		// go in through addWhereCondition.
		if (whereConditionMap == null || whereConditionMap.size() == 0){
			return Collections.EMPTY_MAP;
		}
		return whereConditionMap;
	}

	public void addWhereCondition(String columnName, BindObject bi){
		// An existing but empty map is also replaced, which loses nothing.
		if (whereConditionMap == null || whereConditionMap.size() == 0){
			whereConditionMap = new LinkedHashMap<String, BindObject>();
		}
		whereConditionMap.put(columnName, bi);
	}

	/**
	 * Replaces every earlier statement; a null or empty argument leaves the list empty.
	 */
	public void setSqlStatement(String sql_statement) {
		if(fSQLStatementList == null){
			fSQLStatementList = new ArrayList<String>();
		}
		else{
			fSQLStatementList.clear();
		}

		if(!StringUtil.isEmpty(sql_statement)){
			fSQLStatementList.add(sql_statement);
		}
	}


	/**
	 * Appends without clearing, unlike setSqlStatement.
	 */
	public void addSqlStatement(String sql_statement) {
		if(fSQLStatementList == null){
			fSQLStatementList = new ArrayList<String>();
		}

		if(!StringUtil.isEmpty(sql_statement)){
			fSQLStatementList.add(sql_statement);
		}
	}

	public void setSchema(IDBSchema schema){
		this.schema = schema;
	}

	public IDBSchema getSchema(){
		if (this.schema == null){
			// Needs either setSchema or a first table that resolves; if getIDBTable returns null,
			// calling getParent on it fails.
			return (IDBSchema)this.getIDBTable().getParent();
		}
		return this.schema;
	}

	/**
	 * Picked by the constructor because its parameter is typed INameFamily; like the public
	 * IDBTable overload, it leaves exactly one entry.
	 */
	private void setTable(INameFamily table){

		if (this.tableList == null){
			this.tableList = new ArrayList<INameFamily>();
		}
		else{
			this.tableList.clear();
		}

		tableList.add(table);

	}

	public void setTable(IDBTable table){
		if (this.tableList == null){
			this.tableList = new ArrayList<INameFamily>();
		}
		else{
			this.tableList.clear();
		}
		tableList.add(table);
	}

	/**
	 * Appends, so the IDBTable[] constructor keeps every table in array order.
	 */
	private void addTable(IDBTable table){
		if (this.tableList == null){
			this.tableList = new ArrayList<INameFamily>();
		}
		tableList.add(table);
	}



	public TransactionRequest(
			SQLOperationType operation,
			ConnectionProperties properties,
			String sql_statement){
		super(operation, properties);
		setSqlStatement(sql_statement);
		commentInfo = CommentAnalyzer.parse(sql_statement);
	}

	public TransactionRequest(
			SQLOperationType operation,
			ConnectionProperties properties,
			String[] sql_statements) {
		super(operation, properties);
		for(String sql : sql_statements){
			addSqlStatement(sql);
		}
		// Only sql_statements[0] is parsed for comments, even if it was empty and so not stored.
		if (sql_statements.length > 0){
			commentInfo = CommentAnalyzer.parse(sql_statements[0]);
		}

	}


	public TransactionRequest(
			SQLOperationType operation,
			ConnectionProperties properties,
			IDBTable[] tables) {
		// No statement is set here, so getSQLStatement returns "" and commentInfo stays null.
		super(operation, properties);
		for (IDBTable table : tables){
			addTable(table);
		}
	}

	public String getTitle() {
		return this.fTitle;
	}

	public int getTimeOut() {
		return this.timeOut;
	}

	public void setTimeOut(int timeout){
		this.timeOut = timeout;
	}



	public String getSQLStatement() {
		if(fSQLStatementList == null || fSQLStatementList.size() == 0){
			return "";
		}
		return fSQLStatementList.get(0);
	}

	public INameFamily getNameFamily(){
		// Falls back to the tableValue field when the first entry does not resolve to a table.
		if (this.getIDBTable() == null){
			return tableValue;
		}
		return this.getIDBTable();
	}

	public IDBTable getIDBTable(){
		if (tableList == null){
			return null;
		}

		// A DBTableValue is looked up again on every call by its parent's name and its own name; a
		// missing root or any exception gives null.
		INameFamily f = tableList.get(0);
		if (f instanceof IDBTable){
			return (IDBTable)f;
		}
		if (f instanceof DBTableValue){
			try{
				DBTableValue dv = (DBTableValue)f;
				DBRoot root = properties.getDBRootResource();
				if (root == null){
					return null;
				}
				return root.getTable(dv.getParent().getName(), dv.getName());
			}
			catch(Exception e){
			}
		}
		return null;
	}

	public String[] getSQLStatements() {
		if(fSQLStatementList == null || fSQLStatementList.size() == 0){
			return StringUtil.EMPTY_STRING_ARRAY;
		}
		// Returns a new array on each call, so changing it does not touch the stored list.
		return fSQLStatementList.toArray(new String[fSQLStatementList.size()]);
	}

	public void setPartName(String title) {
		this.fTitle = title;
	}

	public Object[] getBindObjects() {
		if(fBindObjects == null){
			return new Object[0];
		}
		return fBindObjects;
	}

	public boolean hasBlob(){
		if(fBindObjects == null){
			return false;
		}

		// Only BindInfo entries can report a blob; other bind types count as non-blob.
		for(int i=0; i<fBindObjects.length;i++){
			if(fBindObjects[i] instanceof BindInfo){
				if(((BindInfo)fBindObjects[i]).isBlob()){
					return true;
				}
			}
		}
		return false;
	}


	@Override
	protected void before() {
		for(ScriptEngine engine : engines){
			try{
				Invocable inv = (Invocable) engine;
				// Each engine gets its own copy of the statements, so a script that overwrites
				// elements cannot affect the request or the next engine.
				String[] strs = this.getSQLStatements();
				String[] immutableStatements = new String[strs.length];
				for(int i=0;i<immutableStatements.length;i++){
					immutableStatements[i] = strs[i];
				}
				// CI is set before the call so the script's before function can read the parsed
				// comments as a global.
				engine.put("CI", this.getCommentInfo());

				// NoSuchMethodException means the script defines no before function; any other
				// failure is logged and the loop still runs the remaining engines.
				inv.invokeFunction("before",immutableStatements,fBindObjects);

			}catch(NoSuchMethodException e){
				//nothing to do
			}catch(Exception e){
				log.fatal(e);
			}
		}
	}


	@Override
	protected void after() {


		for(ScriptEngine engine : engines){
			try{
				Invocable inv = (Invocable) engine;

				engine.put("CI", this.getCommentInfo());

				// Hands the result data and the table, resolved again, to each script's after
				// function.
				inv.invokeFunction("after",fRdh,this.getIDBTable());

			}catch(NoSuchMethodException ne){
				//nothing
			}catch(Exception ee){
				log.fatal(ee);
			}
		}
	}

	@Override
	public void done() {
		super.done();
		if (getIDBTable() != null){
			DBRoot root = properties.getDBRootResource();
			if (root != null){
				// The table is resolved twice here; a DBTableValue entry triggers two DBRoot
				// lookups.
				root.addRecentryUsedTable(getIDBTable());
			}
		}
	}

	/**
	 * Returns the bind values as strings.
	 * @return
	 */
	public String[] getBindStrings(){
		if(fBindObjects == null){
			return new String[0];
		}
		String[] ret = new String[fBindObjects.length];
		for(int i=0; i<fBindObjects.length;i++){
			if(fBindObjects[i] instanceof BindInfo){
				// A BindInfo contributes its string value, a BindObject its target, and anything
				// else its concatenated text; a plain null entry becomes "null", and a BindObject
				// whose target is 5 becomes "5".
				ret[i] = "" + StringUtil.nvl(((BindInfo)fBindObjects[i]).getStringValue());
			}
			else if (fBindObjects[i] instanceof BindObject){
				BindObject bo = ((BindObject)fBindObjects[i]);
				ret[i] = "" + bo.target;
			}
			else{
				ret[i] = "" + fBindObjects[i];
			}
		}
		return ret;
	}

	/**
	 * @return resultCount
	 */
	public long getResultCount() {
		return resultCount;
	}

	/**
	 * @param resultCount 設定する resultCount
	 */
	public void setResultCount(long resultCount) {
		this.resultCount = resultCount;
	}

	public void setScription(String[] externalJars, File scriptFolder) {

		// Jars are registered even when there are no interceptor comments.
		if(externalJars != null && externalJars.length > 0){
			for(String jar : externalJars){
				addExternalJar(new File(jar));
			}
		}

		if (commentInfo == null){
			//インターセプターではないはずだ。
			return;
		}

		// Each interceptor name is resolved against scriptFolder; names that are missing or point
		// to directories are skipped silently.
		for (String fileName : commentInfo.getInterceptorCommentList()){
			File file = new File(scriptFolder, fileName);
			if (file.exists() && file.isFile()){
				addInterceptor(file);
			}
		}
	}

	@Override
	protected Object getDoneArgObject() {
		// Operations that produce result data pass it to the done handlers, COUNT passes its
		// number, and others defer to Request.
		switch(operation){
			case PREPARED_EXECUTE:
			case PREPARED_EXECUTE_QUERY:
			case EXECUTE_BAT:
			case CREATE_TRIG_FNC_PROC:
			case COUNTS:
			case SELECT_ALL:
			case UNID_EXECUTE_QUERY:

				return getRdh();
			case COUNT:
				return this.resultCount;
			default:
				return super.getDoneArgObject();
		}
	}

	/**
	 * A first entry that is not an IDBTable, such as a DBTableValue, is resolved as in
	 * getIDBTable; other non-table entries are skipped.
	 */
	public IDBTable[] getIDBTables() {
		if (this.tableList == null){
			return IDBTable.EMPTY_ARRAYS;
		}
		List<IDBTable> ret = new ArrayList<IDBTable>();
		for (INameFamily f : tableList){
			// Null entries pass this test and come back as null elements in the array.
			if (f == null || f instanceof IDBTable){
				ret.add((IDBTable)f);
			}
			else if (f == tableList.get(0)){
				IDBTable t = getIDBTable();
				if (t != null){
					ret.add(t);
				}
			}
		}
		return ret.toArray(new IDBTable[ret.size()]);
	}

	public long getReturnedRowCount(){
		// Gives -1 when no result data exists or the operation is not listed; UNID_EXECUTE_QUERY
		// is not listed here, so it yields -1.
		switch(operation){
		case PREPARED_EXECUTE:
		case PREPARED_EXECUTE_QUERY:
		case EXECUTE_BAT:
		case CREATE_TRIG_FNC_PROC:
		case COUNTS:
		case SELECT_ALL:

			if (getRdh() == null){
				log.info("rdh  is null");
				return -1;
			}
			log.info("rdh#count=" +getRdh().getRowCount() );
			return getRdh().getRowCount();
		case COUNT:
			return this.resultCount;
		default:
			return -1;
		}

	}

	public List<String> getSelectColumnList() {
		if (this.selectColumnList == null){
			// Returns a shared, unmodifiable empty list when unset, so callers must replace the
			// list through the setter rather than add to it.
			return Collections.EMPTY_LIST;
		}
		return selectColumnList;
	}

	public boolean isSelectAllColumns() {
		return isSelectAllColumns;
	}

	public void setSelectAllColumns(boolean isSelectAllColumns) {
		this.isSelectAllColumns = isSelectAllColumns;
	}

	public void setSelectColumnList(List<String> selectColumnList) {
		this.selectColumnList = selectColumnList;
	}

	public List<StringRecordData> getOrderbyColumnList() {

		if (orderbyColumnList == null){
			return Collections.EMPTY_LIST;
		}
		return orderbyColumnList;
	}

	public void setOrderbyColumnList(List<StringRecordData> orderbyColumnList) {
		this.orderbyColumnList = orderbyColumnList;
	}

	public List<String> getStringParamList() {
		if (this.stringParamList == null){
			return Collections.EMPTY_LIST;
		}
		return stringParamList;
	}

	public void setStringParamList(List<String> stringParamList) {
		this.stringParamList = stringParamList;
	}
}
