/*
 * Holds the parts of one parsed MongoDB statement for a collection: its kind, search query,
 * projected fields, sort, inserted or updated document, delete criteria and the upsert and multi
 * flags. setParsedStatement copies them all from the parser at once, and the query, fields and
 * sort can be replaced afterwards through their setters.
 */
package hiro.yoshioka.sql.engine;

import hiro.yoshioka.ast.sql.mongo.MongoSqlType;
import hiro.yoshioka.ast.sql.mongo.util.WolfMongoParserUtil;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBTable;

import com.mongodb.DBObject;

/**
 * MongoDBのコレクションへの要求。
 * <p>
 * 検索(find)は検索条件・返す項目・並び順で、更新系(insert/update/remove)は解析した文の内容で行う。
 */
public class MongoTransactionRequest extends TransactionRequest {

	/**
	 * Null until setParsedStatement runs.
	 */
	private MongoSqlType sqlType;

	private DBObject queryUsesedToSearch;

	private DBObject returnFields;

	private DBObject orderBy;

	private DBObject insertObject;

	private DBObject updateObject;

	private DBObject removeMustMatch;

	private Boolean upsert;

	private Boolean multi;

	public MongoTransactionRequest(SQLOperationType operation, ConnectionProperties properties, IDBTable table) {
		super(operation, properties, table);
	}

	/**
	 * 解析した文(find/insert/update/delete)の内容を要求に写す。
	 */
	public void setParsedStatement(WolfMongoParserUtil parsed) {
		sqlType = parsed.getSqlType();
		queryUsesedToSearch = parsed.getQueryUsesedToSearch();
		returnFields = parsed.getReturnFields();
		orderBy = parsed.getOrderBy();
		insertObject = parsed.getInsertObject();
		updateObject = parsed.getUpdateObject();
		// the parser keeps a delete's document where it keeps an insert's
		removeMustMatch = sqlType == MongoSqlType.Delete ? parsed.getInsertObject() : parsed.getRemoveMustMatch();
		// Kept as Boolean so an unspecified option can be told apart from false.
		upsert = parsed.isUpsert();
		multi = parsed.isMulti();
	}

	public MongoSqlType getSqlType() {
		return sqlType;
	}

	public DBObject getQueryUsesedToSearch() {
		return queryUsesedToSearch;
	}

	public void setQueryUsesedToSearch(DBObject queryUsesedToSearch) {
		// Overrides what setParsedStatement stored; calling setParsedStatement later overwrites it
		// again.
		this.queryUsesedToSearch = queryUsesedToSearch;
	}

	public DBObject getReturnFields() {
		return returnFields;
	}

	public void setReturnFields(DBObject returnFields) {
		this.returnFields = returnFields;
	}

	public DBObject getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(DBObject orderBy) {
		this.orderBy = orderBy;
	}

	public DBObject getInsertObject() {
		return insertObject;
	}

	public DBObject getUpdateObject() {
		return updateObject;
	}

	public DBObject getRemoveMustMatch() {
		return removeMustMatch;
	}

	/**
	 * 指定が無ければnull。
	 */
	public Boolean isUpsert() {
		return upsert;
	}

	public Boolean isMulti() {
		return multi;
	}
}
