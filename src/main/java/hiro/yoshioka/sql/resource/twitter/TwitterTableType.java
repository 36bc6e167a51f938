/*
 * Lists each Twitter table with the schema type it belongs to. getTableName returns the constant
 * name, and getTableTypeListOf filters values() by schema type.
 */
package hiro.yoshioka.sql.resource.twitter;

import java.util.ArrayList;
import java.util.List;

/**
 * Twitterのテーブル種別。テーブル名は定数名と同じで、スキーマ種別ごとに属します。
 */
public enum TwitterTableType {
	AccountSettings(TwitterSchemaType.Account),
	HomeTimeline(TwitterSchemaType.Timeline),
	Mentions(TwitterSchemaType.Timeline),
	RetweetedByUser(TwitterSchemaType.Timeline),
	RetweetedToUser(TwitterSchemaType.Timeline),
	RetweetsOfMe(TwitterSchemaType.Timeline),
	UserTimeline(TwitterSchemaType.Timeline),
	PlaceTrends(TwitterSchemaType.LocalTrends),
	DirectMessages(TwitterSchemaType.DirectMessage),
	SentDirectMessages(TwitterSchemaType.DirectMessage),
	UserProfile(TwitterSchemaType.User),
	FollowersIDs(TwitterSchemaType.Followers);

	private final TwitterSchemaType schemaType;

	private TwitterTableType(TwitterSchemaType schemaType) {
		this.schemaType = schemaType;
	}

	public String getTableName() {
		return name();
	}

	/**
	 * 宣言順のテーブル種別
	 */
	public static List<TwitterTableType> getTableTypeListOf(TwitterSchemaType schemaType) {
		List<TwitterTableType> list = new ArrayList<TwitterTableType>();
		// values() runs in declaration order, so Timeline yields HomeTimeline, Mentions,
		// RetweetedByUser, RetweetedToUser, RetweetsOfMe and UserTimeline, in that order. A schema
		// type with no tables yields an empty list.
		for (TwitterTableType type : values()) {
			if (type.schemaType == schemaType) {
				list.add(type);
			}
		}
		return list;
	}
}
