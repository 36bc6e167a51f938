/*
 * Defines each Twitter column as a constant that pairs a java.sql.Types code with the name of the
 * getter that reads its value. The getter name "none" marks the columns that are supplied as query
 * parameters instead. Fixed sub-lists group the columns for users, statuses, direct messages,
 * account settings and trends. getColumnTypeListOf picks the sub-list by table type and, for the
 * user-specific tables, puts whomUserId first. getDataTypeString maps the type code back to a
 * name, and getSearchableType makes the parameter columns the only searchable ones.
 */
package hiro.yoshioka.sql.resource.twitter;

import hiro.yoshioka.sql.resource.DBColumn;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Twitterのテーブルのカラム。定数名がカラム名で、JDBCの型、型名、値を読むgetter名を持ちます。
 * getterが"none"のカラムは検索条件(パラメータ)として与える値です。
 */
public enum TwitterColumnType {
	id(Types.VARCHAR, "getId"),
	/**
	 * whomUserId and woeid are the only parameter columns. Their default values come from
	 * TwitterDBColumn.getDefaultConditionValue.
	 */
	whomUserId(Types.NUMERIC, "none"),
	woeid(Types.INTEGER, "none"),
	name(Types.VARCHAR, "getName"),
	screenName(Types.VARCHAR, "getScreenName"),
	location(Types.VARCHAR, "getLocation"),
	description(Types.VARCHAR, "getDescription"),
	url(Types.VARCHAR, "getURL"),
	profileImageURL(Types.VARCHAR, "getProfileImageURL"),
	followersCount(Types.INTEGER, "getFollowersCount"),
	friendsCount(Types.INTEGER, "getFriendsCount"),
	statusesCount(Types.INTEGER, "getStatusesCount"),
	createdAt(Types.DATE, "getCreatedAt"),
	lang(Types.VARCHAR, "getLang"),
	timeZone(Types.VARCHAR, "getTimeZone"),
	profileBackgroundColor(Types.VARCHAR, "getProfileBackgroundColor"),
	profileTextColor(Types.VARCHAR, "getProfileTextColor"),
	profileLinkColor(Types.VARCHAR, "getProfileLinkColor"),
	text(Types.LONGVARCHAR, "getText"),
	source(Types.VARCHAR, "getSource"),
	inReplyToScreenName(Types.VARCHAR, "getInReplyToScreenName"),
	retweetCount(Types.INTEGER, "getRetweetCount"),
	favoriteCount(Types.INTEGER, "getFavoriteCount"),
	senderScreenName(Types.VARCHAR, "getSenderScreenName"),
	recipientScreenName(Types.VARCHAR, "getRecipientScreenName"),
	query(Types.VARCHAR, "getQuery"),
	language(Types.VARCHAR, "getLanguage"),
	sleepTimeEnabled(Types.BOOLEAN, "isSleepTimeEnabled"),
	sleepStartTime(Types.VARCHAR, "getSleepStartTime"),
	sleepEndTime(Types.VARCHAR, "getSleepEndTime"),
	geoEnabled(Types.BOOLEAN, "isGeoEnabled"),
	discoverableByEmail(Types.BOOLEAN, "isDiscoverableByEmail"),
	alwaysUseHttps(Types.BOOLEAN, "isAlwaysUseHttps");

	/** ユーザーのカラム(フォロワーなど) */
	public static final List<TwitterColumnType> USER_LIST = Collections.unmodifiableList(Arrays.asList(id, name,
			screenName, location, description, url, profileImageURL, followersCount, friendsCount, statusesCount,
			createdAt, lang, timeZone, profileBackgroundColor, profileTextColor, profileLinkColor));

	static final List<TwitterColumnType> STATUS_LIST = Collections.unmodifiableList(Arrays.asList(id, createdAt,
			text, source, inReplyToScreenName, retweetCount, favoriteCount, lang));

	static final List<TwitterColumnType> DIRECT_MESSAGE_LIST = Collections.unmodifiableList(Arrays.asList(id,
			createdAt, text, senderScreenName, recipientScreenName));

	static final List<TwitterColumnType> ACCOUNT_SETTINGS_LIST = Collections.unmodifiableList(Arrays.asList(
			screenName, language, timeZone, sleepTimeEnabled, sleepStartTime, sleepEndTime, geoEnabled,
			discoverableByEmail, alwaysUseHttps));

	static final List<TwitterColumnType> TREND_LIST = Collections.unmodifiableList(Arrays.asList(woeid, name, url,
			query));

	private final int columnType;

	private final String valueMethod;

	private TwitterColumnType(int columnType, String valueMethod) {
		this.columnType = columnType;
		this.valueMethod = valueMethod;
	}

	/**
	 * java.sql.Typesの値
	 */
	public int getColumnType() {
		return columnType;
	}

	public String getDataTypeString() {
		// Only these five codes get their own name; VARCHAR and any other code fall through to
		// "VARCHAR".
		switch (columnType) {
		case Types.NUMERIC:
			return "NUMERIC";
		case Types.INTEGER:
			return "INTEGER";
		case Types.DATE:
			return "DATE";
		case Types.LONGVARCHAR:
			return "LONGVARCHAR";
		case Types.BOOLEAN:
			return "BOOLEAN";
		default:
			return "VARCHAR";
		}
	}

	public String getValueMethod() {
		return valueMethod;
	}

	/**
	 * 値をAPIから読まず、検索条件として与えるカラムか
	 */
	public boolean isParameter() {
		return "none".equals(valueMethod);
	}

	public boolean isPrimaryKey() {
		// Only id counts as a key. ACCOUNT_SETTINGS_LIST and TREND_LIST do not contain id, so
		// those tables have no primary key.
		return this == id;
	}

	public boolean isOnClickable() {
		return this == url || this == profileImageURL;
	}

	/**
	 * パラメータのカラムだけが検索条件になります
	 */
	public DBColumn.SearchableType getSearchableType(TwitterTableType tableType) {
		// tableType is not consulted; the result depends only on whether the getter name is
		// "none".
		if (isParameter()) {
			return DBColumn.SearchableType.SEARCHABLE_VISIBLE;
		}
		return DBColumn.SearchableType.UNSEARCHABLE;
	}

	/**
	 * テーブルのカラム(表示順)。パラメータのカラムが先頭に付きます。
	 */
	public static List<TwitterColumnType> getColumnTypeListOf(TwitterSchemaType schemaType, TwitterTableType tableType) {
		List<TwitterColumnType> list = new ArrayList<TwitterColumnType>();
		// schemaType is not read, and a null tableType throws NullPointerException from the
		// switch. For example, UserTimeline yields whomUserId followed by the eight status
		// columns, nine in all, and PlaceTrends yields woeid, name, url and query.
		switch (tableType) {
		case AccountSettings:
			list.addAll(ACCOUNT_SETTINGS_LIST);
			break;
		case UserTimeline:
			list.add(whomUserId);
			list.addAll(STATUS_LIST);
			break;
		case HomeTimeline:
		case Mentions:
		case RetweetedByUser:
		case RetweetedToUser:
		case RetweetsOfMe:
			list.addAll(STATUS_LIST);
			break;
		case PlaceTrends:
			list.addAll(TREND_LIST);
			break;
		case DirectMessages:
		case SentDirectMessages:
			list.addAll(DIRECT_MESSAGE_LIST);
			break;
		case UserProfile:
		case FollowersIDs:
			list.add(whomUserId);
			list.addAll(USER_LIST);
			break;
		}
		return list;
	}
}
