/*
 * Builds a cached result set for one Twitter table. It picks the columns, resolves the whomUserId
 * and woeid parameters with their defaults, and declares the column metadata. It then fetches the
 * row objects through the API and fills each row by calling the column's value method on the
 * object through invoke. Finally it rewinds with beforeFirst, so reading starts before the first
 * row.
 */
package hiro.yoshioka.sql.twitter;

import hiro.yoshioka.sdh.BindObject;
import hiro.yoshioka.sql.AbsCachedResultSet;
import hiro.yoshioka.sql.resource.twitter.TwitterColumnType;
import hiro.yoshioka.sql.resource.twitter.TwitterSchemaType;
import hiro.yoshioka.sql.resource.twitter.TwitterTableType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import twitter4j.IDs;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Twitterのテーブルの内容を、APIで読み込んで表にした結果セットです。<br>
 * 各行はAPIが返すオブジェクト(ユーザー、ツイート、ダイレクトメッセージなど)で、カラムの値はそのgetterで読みます。
 * パラメータのカラム(whomUserId, woeid)は検索条件の値です。
 */
public class TwitterResultSet extends AbsCachedResultSet {
	/** lookupUsersで一度に問い合わせるユーザー数の上限 */
	static final int LOOKUP_USERS_MAX = 100;

	/**
	 * @param selectColumnList 取り出すカラム(nullならテーブルの全カラム)
	 * @param params 検索条件(カラム名→値、nullでもよい)
	 */
	public TwitterResultSet(Twitter twitter, TwitterSchemaType schemaType, TwitterTableType tableType,
			List<TwitterColumnType> selectColumnList, Map<String, BindObject> params) throws TwitterException,
			SQLException {
		// A null column list means every column of the table, in the order getColumnTypeListOf
		// gives.
		List<TwitterColumnType> columns = selectColumnList;
		if (columns == null) {
			columns = TwitterColumnType.getColumnTypeListOf(schemaType, tableType);
		}
		String whomUserId = getParameter(params, TwitterColumnType.whomUserId);
		// 指定が無ければ接続しているユーザー(whomUserIdを条件に持つテーブルのみ)
		if (whomUserId.length() == 0
				&& TwitterColumnType.getColumnTypeListOf(schemaType, tableType).contains(TwitterColumnType.whomUserId)) {
			// The id of the authenticated account fills in only for tables that define a
			// whomUserId column. Other tables keep "", and fetch never parses that value for them.
			whomUserId = String.valueOf(twitter.getId());
		}
		String woeid = getParameter(params, TwitterColumnType.woeid);
		if (woeid.length() == 0) {
			// An empty woeid defaults to "1".
			woeid = "1";
		}

		String[] names = new String[columns.size()];
		int[] types = new int[columns.size()];
		String[] typeNames = new String[columns.size()];
		for (int i = 0; i < columns.size(); i++) {
			names[i] = columns.get(i).name();
			types[i] = columns.get(i).getColumnType();
			typeNames[i] = columns.get(i).getDataTypeString();
		}
		// The metadata is declared before any addRow, so each row lines up with names, types and
		// typeNames by index.
		setColumns(tableType.getTableName(), names, types, typeNames);

		for (Object value : fetch(twitter, tableType, whomUserId, woeid)) {
			Object[] row = new Object[columns.size()];
			for (int i = 0; i < columns.size(); i++) {
				TwitterColumnType column = columns.get(i);
				if (column == TwitterColumnType.whomUserId) {
					// Parameter columns repeat the query's values rather than reading them from
					// the object; an empty whomUserId becomes SQL null.
					row[i] = whomUserId.length() == 0 ? null : whomUserId;
				} else if (column == TwitterColumnType.woeid) {
					row[i] = woeid;
				} else {
					row[i] = invoke(value, column.getValueMethod());
				}
			}
			addRow(row);
		}
		// Rewinds the cursor after addRow so that the first next() lands on the first row.
		beforeFirst();
	}

	private static String getParameter(Map<String, BindObject> params, TwitterColumnType column) {
		// A missing map, key or bound value gives "". Other values are trimmed, so " 123 " becomes
		// "123".
		if (params == null || params.get(column.name()) == null) return "";
		Object v = params.get(column.name()).target;
		return v == null ? "" : v.toString().trim();
	}

	/**
	 * 行になるオブジェクトの一覧をAPIで読み込みます
	 */
	private static List<?> fetch(Twitter twitter, TwitterTableType tableType, String whomUserId, String woeid)
			throws TwitterException {
		switch (tableType) {
		case AccountSettings:
			return Collections.singletonList(twitter.getAccountSettings());
		case HomeTimeline:
			return twitter.getHomeTimeline();
		case Mentions:
			return twitter.getMentionsTimeline();
		case RetweetsOfMe:
			return twitter.getRetweetsOfMe();
		case UserTimeline:
			// Long.parseLong throws NumberFormatException when whomUserId is empty or not numeric;
			// the same holds for UserProfile and FollowersIDs.
			return twitter.getUserTimeline(Long.parseLong(whomUserId));
		case PlaceTrends:
			return Arrays.asList(twitter.getPlaceTrends(Integer.parseInt(woeid)).getTrends());
		case DirectMessages:
			return twitter.getDirectMessages();
		case SentDirectMessages:
			return twitter.getSentDirectMessages();
		case UserProfile:
			return Collections.singletonList(twitter.showUser(Long.parseLong(whomUserId)));
		case FollowersIDs:
			long whom = Long.parseLong(whomUserId);
			List<Long> idList = new ArrayList<Long>();
			// A cursor of -1 asks for the first page, and paging continues until the API returns a
			// next cursor of 0.
			long cursor = -1;
			do {
				IDs ids = twitter.getFollowersIDs(whom, cursor);
				for (long id : ids.getIDs()) {
					idList.add(id);
				}
				cursor = ids.getNextCursor();
			} while (cursor != 0);
			List<Object> users = new ArrayList<Object>();
			// The ids are looked up in slices of LOOKUP_USERS_MAX. For example, 250 ids make three
			// calls, for 0–99, 100–199 and 200–249.
			for (int from = 0; from < idList.size(); from += LOOKUP_USERS_MAX) {
				List<Long> part = idList.subList(from, Math.min(from + LOOKUP_USERS_MAX, idList.size()));
				long[] ids = new long[part.size()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = part.get(i);
				}
				users.addAll(twitter.lookupUsers(ids));
			}
			return users;
		// Tables without a case here give an empty result that still has its columns.
		default:
			// RetweetedByUser, RetweetedToUser: APIが提供されていない
			return Collections.emptyList();
		}
	}
}
