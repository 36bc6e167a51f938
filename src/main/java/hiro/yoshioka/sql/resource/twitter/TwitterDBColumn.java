/*
 * A Twitter column that remembers its TwitterColumnType and supplies default query values for the
 * parameter columns. Its name and type are not taken from the column type and must be set
 * separately.
 */
package hiro.yoshioka.sql.resource.twitter;

import hiro.yoshioka.sql.resource.DBColumn;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBTable;

/**
 * Twitterのテーブルのカラムです。
 */
public class TwitterDBColumn extends DBColumn {
	private static final long serialVersionUID = 3011274590327711103L;

	private final TwitterColumnType fColumnType;

	/**
	 * 名前と型はcolumnTypeから設定されません
	 */
	public TwitterDBColumn(IDBTable table, TwitterColumnType columnType) {
		super(table);
		fColumnType = columnType;
	}

	/**
	 * whomUserIdの既定値は接続しているユーザーのID(ルートのプロパティwhomUserId)です
	 */
	@Override
	public String getDefaultConditionValue() {
		DBRoot root = getRoot();
		// whomUserId defaults to the root property of the same name. Without a root, the check
		// fails and the method returns "".
		if (fColumnType == TwitterColumnType.whomUserId && root != null) {
			return root.getPropertyValue(TwitterColumnType.whomUserId.name());
		}
		// woeid defaults to "1"; every other column defaults to "".
		if (fColumnType == TwitterColumnType.woeid) {
			return "1";
		}
		return "";
	}
}
