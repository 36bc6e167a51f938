/*
 * Carries one generated row for insertion: the target table name and a column-name-to-value map
 * supplied by the caller.
 */
package hiro.yoshioka.sql.engine;

import hiro.yoshioka.sdh.BindObject;
import hiro.yoshioka.sql.params.ConnectionProperties;

import java.util.Map;

/**
 * 生成したテストデータの1行をテーブルへ挿入する要求。列名をキーにした値の順に列を並べる。
 */
public class DataGenerateRequest extends Request {

	private final String tableName;

	private final Map<String, BindObject> insertValuesMap;

	public DataGenerateRequest(ConnectionProperties properties, String tableName, Map<String, BindObject> insertValuesMap) {
		super(SQLOperationType.DATA_GENERATE, properties);
		this.tableName = tableName;
		// The map is kept as given, so later changes by the caller are seen here.
		this.insertValuesMap = insertValuesMap;
	}

	public String getTableName() {
		return tableName;
	}

	public Map<String, BindObject> getInsertValuesMap() {
		return insertValuesMap;
	}

	/**
	 * 挿入する値。getInsertValuesMap()のキーの順。
	 */
	public Object[] getBindObjects() {
		// values() follows the same order as keySet(), so element i belongs to the i-th key; the
		// map type the caller passed decides that order.
		return insertValuesMap.values().toArray();
	}
}
