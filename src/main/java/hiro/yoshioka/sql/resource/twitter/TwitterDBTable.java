/*
 * A table bound to one TwitterTableType, which fixes the table's name at construction to the
 * constant's name, for example HomeTimeline.
 */
package hiro.yoshioka.sql.resource.twitter;

import hiro.yoshioka.sql.resource.DBTable;

/**
 * Twitterのテーブルです。名前はテーブル種別の定数名です。
 */
public class TwitterDBTable extends DBTable {
	private static final long serialVersionUID = 3011274590327711102L;

	private final TwitterTableType fTwitterTableType;

	public TwitterDBTable(TwitterDBSchema schema, TwitterTableType tableType) {
		super(schema);
		fTwitterTableType = tableType;
		setName(tableType.getTableName());
	}

	public TwitterTableType getTwitterTableType() {
		return fTwitterTableType;
	}
}
