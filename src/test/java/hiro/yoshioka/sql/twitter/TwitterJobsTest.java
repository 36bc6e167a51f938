/*
 * Starts an HTTP service on a free local port and points twitter4j's REST and OAuth endpoints at
 * it through system properties. It also starts the SQL server thread. startService sets these
 * properties before authorise creates the first TwitterFactory. Each account is authorised,
 * registered and connected by authorise. Requests then run synchronously through
 * LocalDatabases.run, which turns a reported exception into a failure. The test posts through one
 * account and reads the result through the other's tables.
 */
package hiro.yoshioka.sql.twitter;

import static hiro.yoshioka.sql.util.LocalDatabases.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.util.LocalDatabases;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.twitter.TwitterService;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

/**
 * The Twitter jobs (authorise with the PIN flow, connect, capture, post, open tables, count report)
 * driven through SQLServerThread and TwitterSQL against the local stand-in service.
 */
public class TwitterJobsTest {

	static TwitterService service;

	@BeforeClass
	public static void startService() throws Exception {
		// Port 0 lets the service choose a free port, which getPort reads back.
		service = new TwitterService(0);
		String base = "http://127.0.0.1:" + service.getPort() + "/";
		System.setProperty("twitter4j.restBaseURL", base + "1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
		LocalDatabases.startServer();
	}

	@AfterClass
	public static void stopService() {
		// Runs once after all tests, so the port stays open for the whole class.
		service.stop();
	}

	/** the PIN flow of TwitterUtil, with the browser's part read from the authorize page */
	static ConnectionProperties authorise(String screenName) throws Exception {
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(Messages.getString("TwitterSQL.ConsumerKey"), Messages.getString("TwitterSQL.ConsumerSecret"));
		RequestToken requestToken = twitter.getOAuthRequestToken();
		String page;
		// Does the browser's part: the authorize page is fetched directly with the screen name
		// appended, and the PIN is read from the HTML.
		try (InputStream in = new URL(requestToken.getAuthorizationURL() + "&screen_name=" + screenName).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher pin = Pattern.compile("oauth_pin'>(\\d+)<").matcher(page);
		// The page is the failure message, so a page without a PIN shows what came back.
		assertTrue(page, pin.find());
		ConnectionProperties p = new ConnectionProperties();
		p.setDisplayString("TW_" + screenName);
		p.setDriverName("twitter4j.Twitter");
		// The PIN is exchanged for the access token that the definition keeps. The definition must
		// be registered before CONNECT can run it.
		p.setAccessToken(new WolfAccessToken(twitter.getOAuthAccessToken(requestToken, pin.group(1))));
		LocalDatabases.register(p);
		assertTrue(run(new Request(SQLOperationType.CONNECT, p)));
		return p;
	}

	static ResultSetDataHolder2 open(ConnectionProperties p, String schema, String table) {
		// Looks the table up in the captured root resource, so a GettingResourceRequest must have
		// run for that connection first.
		IDBTable t = p.getDBRootResource().getTable(schema, table);
		TransactionRequest req = new TransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY, p, t);
		run(req);
		return req.getRdh();
	}

	@Test
	public void postedTweetsDirectMessagesAndFollowsShowInTheTables() throws Exception {
		ConnectionProperties alice = authorise("alice");
		ConnectionProperties bob = authorise("bob");
		// The text of the statement selects the action: a follow, then a direct message addressed
		// with the "d" prefix.
		run(new TransactionRequest(SQLOperationType.PREPARED_EXECUTE, bob, "follow alice"));
		run(new TransactionRequest(SQLOperationType.PREPARED_EXECUTE, bob, "d alice see you at #lunch"));
		TransactionRequest post = new TransactionRequest(SQLOperationType.PREPARED_EXECUTE, alice, "hello #lunch @bob");
		run(post);
		// An executed post reports its outcome as one row in the Result column.
		assertEquals("success", post.getRdh().getStringData(0, "Result"));

		assertTrue(run(new GettingResourceRequest(alice)));
		assertNotNull(alice.getDBRootResource().getSchema("Timeline"));
		assertEquals("hello #lunch @bob", open(alice, "Timeline", "HomeTimeline").getStringData(0, "text"));
		assertEquals("bob", open(alice, "Followers", "FollowersIDs").getStringData(0, "screenName"));
		assertEquals("see you at #lunch", open(alice, "DirectMessage", "DirectMessages").getStringData(0, "text"));
		// The hashtag of the posted text is listed among the place trends.
		assertEquals("#lunch", open(alice, "LocalTrends", "PlaceTrends").getStringData(0, "name"));

		assertTrue(run(new GettingResourceRequest(bob)));
		assertEquals("hello #lunch @bob", open(bob, "Timeline", "Mentions").getStringData(0, "text"));
		IDBTable home = bob.getDBRootResource().getTable("Timeline", "HomeTimeline");
		IDBTable followers = bob.getDBRootResource().getTable("Followers", "FollowersIDs");
		// COUNTS takes an array of tables and returns one CNT row per table, in the array's order.
		TransactionRequest counts = new TransactionRequest(SQLOperationType.COUNTS, bob, new IDBTable[] { home, followers });
		run(counts);
		// The second account's home timeline holds the first account's one post; the followers
		// table is empty because nobody follows that account.
		assertEquals("1", counts.getRdh().getStringData(0, "CNT"));
		assertEquals("0", counts.getRdh().getStringData(1, "CNT"));
	}
}
