/*
 * A schema node tied to one TwitterSchemaType. It holds its tables through DBSchema and its users
 * in a separate map keyed by each user's comment, which is the screen name. childrenNum,
 * listResources, removeAll and contain each merge the tables and users, tables first.
 */
package hiro.yoshioka.sql.resource.twitter;

import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.DBSchema;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Twitterのスキーマです。名前はスキーマ種別の定数名です。<br>
 * フォロワーなどのユーザーはテーブルではないため、テーブルとは別に保持します。
 */
public class TwitterDBSchema extends DBSchema {
	private static final long serialVersionUID = 3011274590327711101L;

	private final TwitterSchemaType fSchemaType;

	private Map<String, TwitterUser> fUserMap = new LinkedHashMap<String, TwitterUser>();

	public TwitterDBSchema(DBRoot root, TwitterSchemaType schemaType) {
		super(root);
		fSchemaType = schemaType;
		setName(schemaType.name());
	}

	public TwitterSchemaType getSchemaType() {
		return fSchemaType;
	}

	/**
	 * ユーザーを追加します。同じスクリーン名(コメント)のユーザーは置き換えます。
	 * 
	 * @param schemaType ユーザーが属する一覧(このスキーマの種別と異なる場合は追加しない)
	 */
	public void addUser(TwitterSchemaType schemaType, TwitterUser user) {
		// A user offered for another schema type is ignored, so the same user can be passed to
		// every schema and only the schema with the matching type keeps it.
		if (schemaType != fSchemaType) return;
		// The comment is the key, so if two users share a screen name, the later one replaces the
		// earlier one but keeps the earlier one's position.
		fUserMap.put(user.getComment(), user);
	}

	public int childrenNum() {
		return super.childrenNum() + fUserMap.size();
	}

	public boolean hasChildren() {
		return childrenNum() > 0;
	}

	public void removeAll() {
		super.removeAll();
		fUserMap.clear();
	}

	public List listResources() {
		List list = super.listResources();
		list.addAll(fUserMap.values());
		return list;
	}

	public boolean contain(String pattern) {
		if (super.contain(pattern)) return true;
		for (TwitterUser user : fUserMap.values()) {
			if (user.contain(pattern)) return true;
		}
		return false;
	}
}
