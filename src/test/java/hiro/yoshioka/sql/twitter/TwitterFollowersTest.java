/*
 * Gives TwitterSQL a dynamic proxy in place of the Twitter client that answers only getId,
 * getFollowersIDs and lookupUsers, and throws on any other method. Each service call is recorded
 * in calls, so the tests can check the order and size of the requests as well as the rows built
 * from them. Follower users are made up from their id alone, which makes every column value
 * predictable from the row index.
 */
package hiro.yoshioka.sql.twitter;

import static org.junit.Assert.assertEquals;

import hiro.yoshioka.sdh.BindObject;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.resource.twitter.TwitterSchemaType;
import hiro.yoshioka.sql.resource.twitter.TwitterTableType;
import hiro.yoshioka.util.SQLDataType;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import twitter4j.IDs;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.User;

/**
 * The Followers table of a Twitter connection: follower ids are paged by cursor and the users are
 * looked up in batches, one row per follower. The service is replaced by a proxy in this test.
 */
public class TwitterFollowersTest {

	/**
	 * The id getId reports; its followers are read when no whomUserId condition is given.
	 */
	static final long ME = 7L;

	/**
	 * Per-instance log of service calls; JUnit creates a new instance for each test, so each test
	 * starts with an empty list.
	 */
	final List<String> calls = new ArrayList<String>();

	/** 150 followers in two pages of ids (cursor -1 then 99) */
	private Twitter createTwitter() {
		return proxy(Twitter.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				String name = m.getName();
				if ("getId".equals(name)) return ME;
				if ("getFollowersIDs".equals(name)) {
					calls.add(String.format("ids(%s,%s)", a[0], a[1]));
					// Cursor -1 asks for the first page: ids 0 to 119 with next cursor 99. Any
					// other cursor gives ids 120 to 149 with next cursor 0, which ends the paging.
					boolean first = ((Long) a[1]) == -1L;
					return ids(first ? 0 : 120, first ? 120 : 150, first ? 99L : 0L);
				}
				if ("lookupUsers".equals(name)) {
					long[] ids = (long[]) a[0];
					// Records only the batch size. 150 ids arrive as lookup(100) then lookup(50),
					// so the lookups are split into batches of at most 100.
					calls.add("lookup(" + ids.length + ")");
					List<User> users = new ArrayList<User>();
					for (long id : ids) {
						users.add(user(id));
					}
					return responseList(users);
				}
				throw new UnsupportedOperationException(name);
			}
		});
	}

	@Test
	public void followersArePagedAndLookedUpInBatches() throws Exception {
		TwitterSQL sql = new TwitterSQL();
		sql.twitter = createTwitter();
		ResultSetDataHolder2 rdh = sql.getRdh(TwitterSchemaType.Followers, TwitterTableType.FollowersIDs, null);

		// Both id pages are read before the first lookup.
		assertEquals(Arrays.asList("ids(7,-1)", "ids(7,99)", "lookup(100)", "lookup(50)"), calls);
		assertEquals(150, rdh.getRowCount());
		assertEquals("7", rdh.getStringData(0, "whomUserId"));
		assertEquals("0", rdh.getStringData(0, "id"));
		assertEquals("user149", rdh.getStringData(149, "name"));
		assertEquals("@u149", rdh.getStringData(149, "screenName"));
		// The user proxy answers every int getter with the id, so row 149 has 149 followers.
		assertEquals("149", rdh.getStringData(149, "followersCount"));
	}

	@Test
	public void whomUserIdConditionSelectsWhoseFollowers() throws Exception {
		TwitterSQL sql = new TwitterSQL();
		sql.twitter = createTwitter();
		ResultSetDataHolder2 rdh = sql.getRdh(TwitterSchemaType.Followers, TwitterTableType.FollowersIDs,
				Collections.singletonMap("whomUserId", new BindObject("12", SQLDataType.NUMERIC)));
		// The bound whomUserId replaces ME as the first argument of the id request and is echoed
		// in each row.
		assertEquals("ids(12,-1)", calls.get(0));
		assertEquals("12", rdh.getStringData(0, "whomUserId"));
	}

	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, InvocationHandler h) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, h);
	}

	static IDs ids(final long from, final long to, final long next) {
		return proxy(IDs.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				if ("getIDs".equals(m.getName())) {
					// The array length is to minus from: the first page gives 120 ids, the second
					// gives 30.
					long[] ret = new long[(int) (to - from)];
					for (int i = 0; i < ret.length; i++) {
						ret[i] = from + i;
					}
					return ret;
				}
				if ("getNextCursor".equals(m.getName())) return next;
				throw new UnsupportedOperationException(m.getName());
			}
		});
	}

	static User user(final long id) {
		return proxy(User.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				String name = m.getName();
				if ("getId".equals(name)) return id;
				if ("getName".equals(name)) return "user" + id;
				if ("getScreenName".equals(name)) return "@u" + id;
				if ("getCreatedAt".equals(name)) return new Date(0);
				// Any other getter returning int answers the id, and the remaining methods return
				// null.
				if (m.getReturnType() == int.class) return (int) id;
				return null;
			}
		});
	}

	static ResponseList<User> responseList(final List<User> users) {
		return proxy(ResponseList.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) throws Throwable {
				// Forwards every call to the backing list by reflection, so size, get and
				// iteration behave as on that list.
				return m.invoke(users, a);
			}
		});
	}
}
