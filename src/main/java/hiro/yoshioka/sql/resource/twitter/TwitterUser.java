/*
 * A user node whose name holds the display name and whose comment holds the screen name. setParent
 * assigns the parent field directly, and contain matches only the name or comment.
 */
package hiro.yoshioka.sql.resource.twitter;

import hiro.yoshioka.sql.resource.DBResource;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.INameFamily;

/**
 * Twitterのユーザー(フォロワーなど)です。名前は表示名、コメントはスクリーン名、プロパティにユーザーのカラムを持ちます。
 */
public class TwitterUser extends DBResource {
	private static final long serialVersionUID = 3011274590327711104L;

	public TwitterUser(IDBResource parent) {
		super(parent);
	}

	/**
	 * 属するスキーマを設定します
	 */
	@Override
	public void setParent(INameFamily parent) {
		// The cast is unchecked here, so a parent that is not an IDBResource throws
		// ClassCastException.
		_parent = (IDBResource) parent;
	}

	public boolean contain(String pattern) {
		return containKeyInNameOrComment(pattern.toUpperCase());
	}
}
