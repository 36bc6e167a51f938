/*
 * Holds the settings for one database connection, as a Properties table plus a few plain fields.
 * Strings such as host, URL and driver go in through setProperty, while user/password pairs, port,
 * row limits, URL sets and filter pattern sets are stored as objects through put. Capture flags,
 * the database root and the runtime state (connected flag, connect time, request counters) live in
 * fields, and the transient ones are reset on deserialization and by cloneWithoutDBRoot. Equality
 * and hashing both rest only on the creation time, so copies made by the two clone methods get a
 * new identity.
 */
package hiro.yoshioka.sql.params;

import com.mongodb.MongoOptions;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.twitter.WolfAccessToken;
import hiro.yoshioka.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * 接続情報クラス
 */
public class ConnectionProperties extends Properties implements Serializable, Cloneable {
	/**
	 * The key constants below are the keys of the inherited Hashtable. URL and INTERNAEL_LOGIN
	 * keep the lowercase names that getRelationalDBConnectionProperties also writes into the JDBC
	 * property set.
	 */
	private static final long serialVersionUID = -2498287675102652414L;
	public static final String ADMIN_AUTHENTICATE = "admin";
	public static final String MONGO_OPTIONS = "MONGO_OPTIONS";
	public static final String HOST = "HOST";
	public static final String DRIVER_NAME = "DRIVER_NAME";
	public static final String DRIVER_FILE_PATH = "DRIVER_FILE_PATH";
	public static final String DISPLAY = "DISPLAY";
	public static final String PORT = "PORT";
	public static final String URL = "url";
	public static final String EXTRA_URLS = "extra_urls";
	public static final String INTERNAEL_LOGIN = "internal_logon";
	public static final String MAX_ROW_NUM = "MAX_ROW_NUM";
	public static final String DBMS = "DBMS";
	public static final String KEEP_ALIVE_INTERVAL = "KEEP_ALIVE_INTERVAL";
	public static final String SSH_TUNNNELING_DEF = "SSH_TUNNNELING_DEF";
	public static final String O_AUTH_AccessToken = "O_AUTH_AccessToken";
	public static final String O_AUTH_AccessTokenSecret = "O_AUTH_AccessTokenSecret";
	/** DBルート */
	private DBRoot root;
	/** DBルートをシリアライズ出来るかどうかのフラグ */
	private boolean doSerializableDBRoot = true;
	/** キャプチャ情報 : ライター(DDL) */
	private boolean captureWithDDL;
	/** キャプチャ情報 : ライター(ビュー) */
	private boolean captureWithViewInfo;
	/** キャプチャ情報 : ライター(テーブル) */
	private boolean captureWithTableInfo;
	/** キャプチャ情報 : ライター(プロシージャ) */
	private boolean captureWithProcedureInfo;
	/** キャプチャ情報 : ライター(シノニム) */
	private boolean captureWithSynonymInfo;
	/** キャプチャ情報 : ライター(シーケンス) */
	private boolean captureWithSequenceInfo;
	/** キャプチャ情報 : ライター(トリガー) */
	private boolean captureWithTriggerInfo;
	/** キャプチャ情報 : ライター(カラムデータ) */
	private boolean captureWithColumnInfo;
	/** キャプチャ情報 : 読み込んだオブジェクトを妥当性チェックする */
	private boolean validateDBResource;
	/** 自動コミットかどうか */
	private boolean autoCommit;
	/** キャプチャフィルタ */
	private DBResourceCapturingFilter capturingFilter = DBResourceCapturingFilter.NOTHING;
	/*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-* キャプチャフィルタ正規表現 *-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*/
	/** リレーションDB カテゴリ正規表現：キー */
	private static final String CATALOG_REGREX = "CATALOG_REGREX";
	/** ドキュメントDB タイトル正規表現：キー */
	private static final String TITLE_REGREX = "TITLE_REGREX";
	/** ドキュメントDB パス正規表現：キー */
	private static final String FILEPATH_REGREX = "FILEPATH_REGREX";
	/** 接続処理後にDBリソースを取得するかどうか */
	private boolean captureResourceAfterTheConnectProcess = true;
	/**
	 * Held as a field, apart from the string token and secret that setOAuthAccessToken and
	 * setOAuthAccessTokenSecret put in the property table; not transient, so it is written with
	 * the other fields.
	 */
	private WolfAccessToken accessToken;
	/** 接続されたかどうかを表す */
	private transient boolean connected;
	/** 接続された時間を表す */
	private transient long connectTime;
	/** 再帰検索の階層数 */
	private int recursiveSearchDepth;
	/** 接続定義が生成された時間を表す */
	private long created = System.currentTimeMillis();
	/** リクエスト数 */
	private transient int requestCount;
	/** エンドオブリクエスト回数 */
	private transient int endOfRequestCount;

	/**
	 * Sets created again, although the field initializer already did. A deserialized instance does
	 * not run this constructor, so it keeps the created value read from the stream and therefore
	 * equals the instance it was written from.
	 */
	public ConnectionProperties() {
		this.created = System.currentTimeMillis();
	}

	public boolean isCaptureWithColumnInfo() {
		return this.captureWithColumnInfo;
	}

	public void setCaptureWithColumnInfo(boolean captureWithColumnInfo) {
		this.captureWithColumnInfo = captureWithColumnInfo;
	}

	public boolean isCaptureResourceAfterTheConnectProcess() {
		return this.captureResourceAfterTheConnectProcess;
	}

	public void setCaptureResourceAfterTheConnectProcess(boolean captureResourceAfterTheConnectProcess) {
		this.captureResourceAfterTheConnectProcess = captureResourceAfterTheConnectProcess;
	}

	public boolean isValidateDBResource() {
		return this.validateDBResource;
	}

	public void setValidateDBResource(boolean validateDBResource) {
		this.validateDBResource = validateDBResource;
	}

	public boolean isCaptureWithProcedureInfo() {
		return this.captureWithProcedureInfo;
	}

	public void setCaptureWithProcedureInfo(boolean captureWithProcedureInfo) {
		this.captureWithProcedureInfo = captureWithProcedureInfo;
	}

	public boolean isCaptureWithSequenceInfo() {
		return this.captureWithSequenceInfo;
	}

	public void setCaptureWithSequenceInfo(boolean captureWithSequenceInfo) {
		this.captureWithSequenceInfo = captureWithSequenceInfo;
	}

	public boolean isCaptureWithTriggerInfo() {
		return this.captureWithTriggerInfo;
	}

	public void setCaptureWithTriggerInfo(boolean captureWithTriggerInfo) {
		this.captureWithTriggerInfo = captureWithTriggerInfo;
	}

	public boolean isCaptureWithSynonymInfo() {
		return this.captureWithSynonymInfo;
	}

	public void setCaptureWithSynonymInfo(boolean captureWithSynonymInfo) {
		this.captureWithSynonymInfo = captureWithSynonymInfo;
	}

	public boolean isCaptureWithViewInfo() {
		return this.captureWithViewInfo;
	}

	public void setCaptureWithViewInfo(boolean captureWithViewInfo) {
		this.captureWithViewInfo = captureWithViewInfo;
	}

	public boolean isCaptureWithTableInfo() {
		return this.captureWithTableInfo;
	}

	public void setCaptureWithTableInfo(boolean captureWithTableInfo) {
		this.captureWithTableInfo = captureWithTableInfo;
	}

	public void setCaptureWithDDL(boolean captureWithDDL) {
		this.captureWithDDL = captureWithDDL;
	}

	public boolean isCaptureWithDDL() {
		return this.captureWithDDL;
	}

	public boolean isSerializableDBRoot() {
		return this.doSerializableDBRoot;
	}

	public void setSerializableDBRoot(boolean serializableDBRoot) {
		this.doSerializableDBRoot = serializableDBRoot;
	}

	public void setAdminAuthenticate(String user, String pass) {
		// The value is stored under the key "admin", and "admin" is also passed as the database
		// name of the DBUserPass.
		this.put(ConnectionProperties.ADMIN_AUTHENTICATE, new DBUserPass(ConnectionProperties.ADMIN_AUTHENTICATE, user, pass));
	}

	public void setAuthenticate(DBUserPass dbUserPass) {
		// The literal key "Authenticate" is used here and in getAuthenticate; it has no constant,
		// so both places must stay in step.
		this.put("Authenticate", dbUserPass);
	}

	public void setAuthenticate(String dbName, String user, String pass) {
		this.setAuthenticate(new DBUserPass(dbName, user, pass));
	}

	public DBUserPass getAuthenticate() {
		return (DBUserPass) this.get("Authenticate");
	}

	public void setHost(String host) {
		// Hashtable rejects null values, so setProperty with a null host throws
		// NullPointerException instead of removing the entry; the same holds for every setter here
		// that passes its argument to setProperty or put.
		this.setProperty(ConnectionProperties.HOST, host);
	}

	public DBUserPass getAdminAuthenticate() {
		return (DBUserPass) this.get(ConnectionProperties.ADMIN_AUTHENTICATE);
	}

	public String getHost() {
		return StringUtil.nvl(this.getProperty(ConnectionProperties.HOST));
	}

	public void setPort(Integer port) {
		this.put(ConnectionProperties.PORT, port);
	}

	public Integer getPort() {
		// Read with a cast, so it works only because setPort stores an Integer; if nothing was set
		// it returns null, not a default port.
		return (Integer) this.get(ConnectionProperties.PORT);
	}

	public void setMongoOptions(MongoOptions options) {
		this.put(ConnectionProperties.MONGO_OPTIONS, options);
	}

	public void setDisplayString(String displayString) {
		this.setProperty(ConnectionProperties.DISPLAY, displayString);
	}

	public String getDisplayString() {
		return StringUtil.nvl(this.getProperty(ConnectionProperties.DISPLAY));
	}

	public void setURLString(String urlString) {
		this.setProperty(ConnectionProperties.URL, urlString);
	}

	public String getURLString() {
		return StringUtil.nvl(this.getProperty(ConnectionProperties.URL));
	}

	@SuppressWarnings("unchecked")
	public Set<String> getExtraUrlSet() {
		// Returns the stored set itself, or null if addExtraUrl was never called, so callers must
		// check for null.
		return (Set<String>) this.get(ConnectionProperties.EXTRA_URLS);
	}

	@SuppressWarnings({
			"unchecked", "javadoc"
	})
	public void addExtraUrl(String urlString) {
		Set<String> retList = (Set<String>) this.get(ConnectionProperties.EXTRA_URLS);
		if (retList == null) {
			// A LinkedHashSet keeps the URLs in the order they were added and drops duplicates;
			// unlike addRegrex, empty strings are not filtered out.
			retList = new LinkedHashSet<String>();
			this.put(ConnectionProperties.EXTRA_URLS, retList);
		}
		retList.add(urlString);
	}

	/**
	 * DBMS_OUTPUT.PUT_LINE の出力を書き込みするようにするかどうか
	 *
	 * @param isWritable
	 *            出力するならtrue
	 */
	public void setWritableDBMS_PutLine(boolean isWritable) {
		// Stored as the text "true" or "false", which isWritableDBMS_PutLine parses back.
		this.setProperty(ConnectionProperties.DBMS, String.valueOf(isWritable));
	}

	/**
	 * SSHトンネル接続定義を設定します。
	 */
	public void setSSHTunnelingDefine(String define) {
		this.setProperty(ConnectionProperties.SSH_TUNNNELING_DEF, define);
	}

	public boolean hasSSHTunnelingDefine() {
		// getSSHTunnelingDefine returns the raw property without nvl, so the check goes through
		// isEmpty rather than a plain null test.
		return !StringUtil.isEmpty(this.getSSHTunnelingDefine());
	}

	public String getSSHTunnelingDefine() {
		return this.getProperty(ConnectionProperties.SSH_TUNNNELING_DEF);
	}

	/**
	 * DBMS_OUTPUT.PUT_LINE の出力を書き込みするようにするかどうか
	 */
	public boolean isWritableDBMS_PutLine() {
		String str = this.getProperty(ConnectionProperties.DBMS);
		if (StringUtil.isEmpty(str))
			return false;
		// Only a case-insensitive "true" counts; a missing value or any other text, for example
		// "yes", gives false.
		if ("true".equalsIgnoreCase(str)) {
			return true;
		} else {
			return false;
		}
	}

	public void setDriverName(String driverName) {
		this.setProperty(ConnectionProperties.DRIVER_NAME, driverName);
	}

	public String getDriverName() {
		return StringUtil.nvl(this.getProperty(ConnectionProperties.DRIVER_NAME));
	}

	public void setDriverFilePath(String driverFilePath) {
		this.setProperty(ConnectionProperties.DRIVER_FILE_PATH, driverFilePath);
	}

	public String getDriverFilePath() {
		return StringUtil.nvl(this.getProperty(ConnectionProperties.DRIVER_FILE_PATH));
	}

	/**
	 * ドライバファイルが存在するならtrue
	 */
	public boolean isExistsDriverFile() {
		File f = new File(this.getDriverFilePath());
		// Needs both checks: a path naming a directory exists but is not a regular file, so it
		// gives false.
		if (f.exists() && f.isFile()) {
			return true;
		}
		return false;
	}

	public void setInternaelLogin(String internal_login) {
		this.setProperty(ConnectionProperties.INTERNAEL_LOGIN, internal_login);
	}

	public String getInternaelLogin() {
		return StringUtil.nvl(this.getProperty(ConnectionProperties.INTERNAEL_LOGIN));
	}

	public MongoOptions getMongoOptions() {
		return (MongoOptions) this.get(ConnectionProperties.MONGO_OPTIONS);
	}

	public void setDBRoot(DBRoot root) {
		this.root = root;
	}

	public DBRoot getDBRootResource() {
		return this.root;
	}

	@Override
	synchronized public String toString() {
		DBUserPass auth = this.getAuthenticate();
		if (auth == null) {
			// Used when no user/password pair is stored, so auth.getUser() below cannot be reached
			// with a null auth. %tF prints the creation date as year-month-day.
			return String.format(
					"%s Nothing Authentication URL[%s] DBroot Exists[%b] created[%tF] connected[%b] onlyUserInfo[%b] Interval[%d] Hash[%d]", this.getDisplayString(), // 1
					this.getURLString(), // 2
					this.root != null, // 3
					new Date(this.created), // 4
					this.isConnected(), // 5
					this.isOnlyConnectedUserInfo(), // 6
					this.getKeepAliveInterval(), // 7
					this.hashCode());
		}
		return String.format(
				"%s USER[%s] URL[%s] DBroot Exists[%b] created[%tF] connected[%b] onlyUserInfo[%b] Interval[%d] Hash[%d]",
				this.getDisplayString(), // 1
				auth.getUser(), // 2
				this.getURLString(), // 3
				this.root != null, // 4
				new Date(this.created), // 5
				this.isConnected(), // 6
				this.isOnlyConnectedUserInfo(), // 7
				this.getKeepAliveInterval(), // 8
				this.hashCode());
	}

	synchronized public Object cloneWithOutCreated() {
		// Hashtable.clone copies the table but not the values, so the clone shares the same
		// extra-URL and pattern Set objects, and DBUserPass objects, with its source; adding to
		// one clone's set changes the other's.
		ConnectionProperties clone = (ConnectionProperties) super.clone();
		long t = System.currentTimeMillis();
		// Moves the time forward by its own last digit, e.g. t = 1234567 gives 7, so created
		// becomes 1234574. The new created value gives the clone a hash and equality separate from
		// its source, as long as the two times differ.
		t = t + (t % 10);
		clone.created = t;
		return clone;
	}

	synchronized public Object cloneWithoutDBRoot() {
		// Reuses the created-time reset, then clears every piece of per-connection state, so the
		// copy starts out unconnected, with no root and with both counters at 0.
		ConnectionProperties clone = (ConnectionProperties) this.cloneWithOutCreated();
		clone.connectTime = 0;
		clone.connected = false;
		clone.root = null;
		clone.requestCount = 0;
		clone.endOfRequestCount = 0;
		return clone;
	}

	/**
	 * 接続成功しているならtrue
	 */
	public boolean isConnected() {
		return this.connected;
	}

	/**
	 * 接続成功したかどうかを設定する。 (接続されたなら接続時間を設定します)
	 *
	 * @param connected
	 *            接続されたならtrue
	 */
	public void setConnected(boolean connected) {
		this.connected = connected;
		// Disconnecting leaves connectTime unchanged; getElapsedTime hides it by returning 0 while
		// connected is false.
		if (connected)
			this.connectTime = System.currentTimeMillis();
	}

	/**
	 * 接続時間からの経過時間（単位：ms）
	 */
	public long getElapsedTime() {
		if (this.connected) {
			return System.currentTimeMillis() - this.connectTime;
		}
		return 0;
	}

	public void setRecursiveSearchDepth(int recursiveSearchDepth) {
		this.recursiveSearchDepth = recursiveSearchDepth;
	}

	public int getRecursiveSearchDepth() {
		return this.recursiveSearchDepth;
	}

	public boolean isOnlyConnectedUserInfo() {
		// True only when the MATCHES filter has exactly one catalog pattern and a user is stored,
		// and that pattern's text equals the user name, ignoring case. The pattern is compared as
		// plain text, not run as a regular expression; e.g. the pattern "scott" with user "SCOTT"
		// gives true, but "SC.*" does not.
		if (DBResourceCapturingFilter.MATCHES.equals(this.getCapturingFilter())) {
			// 接続ユーザーのみ情報採取
			Set<String> set = this.getCalalogRegrex();
			DBUserPass auth = this.getAuthenticate();
			if (set.size() == 1 && auth != null) {
				// The set has exactly one entry here, so the loop body runs once and returns its
				// result.
				for (String s : set) {
					return s.equalsIgnoreCase(auth.user);
				}
			}
		}
		return false;
	}

	/**
	 * 等価関係のチェック
	 *
	 * クローンの場合のみ、作成した時間の値は同じになるのでそれを利用した。
	 */
	@Override
	synchronized public boolean equals(Object o) {
		if (o instanceof ConnectionProperties) {
			// Identity rests only on the creation timestamp, so a plain clone() equals its source
			// while cloneWithOutCreated copies do not. hashCode rests on it too.
			if (this.created == ((ConnectionProperties) o).created) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Derived from created alone, like equals, so two instances with different contents but
		// the same created value hash alike and compare equal.
		return Long.hashCode(this.created);
	}

	public long getCreated() {
		return this.created;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// connected is transient and so already false after defaultReadObject; connectTime and
		// both request counters are also transient and come back as 0.
		this.connected = false;
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		// With the flag off the root is left out of the stream only; the live object keeps it.
		DBRoot liveRoot = this.root;
		if (!this.doSerializableDBRoot) {
			this.root = null;
		}
		// The finally block puts the root back even if writing fails, so a failed write does not
		// leave this object without its root.
		try {
			stream.defaultWriteObject();
		} finally {
			this.root = liveRoot;
		}
	}

	/**
	 * 接続定義情報からJDBC接続用Propertiesを作成します。
	 */
	public Properties getRelationalDBConnectionProperties() {
		Properties p = new Properties();
		// Requires a stored user/password pair: with none, dup is null and reading dup.user throws
		// NullPointerException. A null user or password also throws, because Properties rejects
		// null values.
		DBUserPass dup = this.getAuthenticate();
		p.setProperty("user", dup.user);
		p.setProperty("password", dup.pass);
		p.setProperty("url", this.getURLString());
		// internal_logon is added only for an ORACLE driver name with a non-empty value; other
		// database types never get it.
		if (DatabaseType.ORACLE.equals(this.getDatabaseType()) && !StringUtil.isEmpty(this.getInternaelLogin())) {
			p.setProperty("internal_logon", this.getInternaelLogin());
		}
		return p;
	}

	/**
	 * 接続定義からカタログなどの情報を連携時にフィルタリングする
	 */
	public DBResourceCapturingFilter getCapturingFilter() {
		return this.capturingFilter;
	}

	/**
	 * 連携時にフィルタリングするための定義値
	 */
	public void setCapturingFilter(DBResourceCapturingFilter capturingFilter) {
		this.capturingFilter = capturingFilter;
		// Switching to NOTHING drops all three pattern sets, so they are gone if the filter is
		// later set back to IGNORE or MATCHES; any other filter keeps the stored patterns.
		if (capturingFilter == DBResourceCapturingFilter.NOTHING) {
			this.remove(ConnectionProperties.CATALOG_REGREX);
			this.remove(ConnectionProperties.FILEPATH_REGREX);
			this.remove(ConnectionProperties.TITLE_REGREX);
		}
	}

	public Set<String> getCalalogRegrex() {
		return this.getRegrexSet(ConnectionProperties.CATALOG_REGREX);
	}

	public Set<String> getFilePathRegrex() {
		return this.getRegrexSet(ConnectionProperties.FILEPATH_REGREX);
	}

	public Set<String> getTitleRegres() {
		return this.getRegrexSet(ConnectionProperties.TITLE_REGREX);
	}

	public void addCalalogRegrex(String matchingString) {
		this.addRegrex(matchingString, ConnectionProperties.CATALOG_REGREX);
	}

	public void addFilePathRegrex(String matchingString) {
		this.addRegrex(matchingString, ConnectionProperties.FILEPATH_REGREX);
	}

	public void addTitleRegrex(String matchingString) {
		this.addRegrex(matchingString, ConnectionProperties.TITLE_REGREX);
	}

	@SuppressWarnings("unchecked")
	private Set<String> getRegrexSet(String key) {
		Set<String> ret = (Set<String>) this.get(key);
		if (ret == null)
			return Collections.EMPTY_SET;
		return ret;
	}

	@SuppressWarnings("unchecked")
	private void addRegrex(String matchingString, String key) {
		// Empty patterns are skipped. A TreeSet keeps the patterns sorted and drops duplicates, so
		// the order in which they are tried is alphabetical, not the order they were added.
		if (StringUtil.isEmpty(matchingString))
			return;
		Set<String> ret = (Set<String>) this.get(key);
		if (ret == null) {
			ret = new TreeSet<String>();
			this.put(key, ret);
		}
		ret.add(matchingString);
	}

	public void setMaxRowNum(int rownum) {
		// The int is boxed to Integer, which is the type getMaxRowNum casts back to.
		this.put(ConnectionProperties.MAX_ROW_NUM, rownum);
	}

	public int getMaxRowNum() {
		Integer max = (Integer) this.get(ConnectionProperties.MAX_ROW_NUM);
		if (max == null) {
			// With no stored limit the default depends on the driver: 100 for DOMINO, 1000 for
			// every other type.
			if (DatabaseType.DOMINO.equals(this.getDatabaseType())) {
				return 100;
			}
			return 1000;
		}
		return max.intValue();
	}

	public void setKeepAliveInterval(int interval) {
		this.put(ConnectionProperties.KEEP_ALIVE_INTERVAL, interval);
	}

	public int getKeepAliveInterval() {
		Integer interval = (Integer) this.get(ConnectionProperties.KEEP_ALIVE_INTERVAL);
		// A missing interval reads as 0, the same value toString prints when none was set.
		if (interval == null)
			return 0;
		return interval.intValue();
	}

	public boolean isCapturingTarget(String categoriesOrSchemaName) {
		switch (this.getCapturingFilter()) {
		case NOTHING:
			return true;
		case IGNORE:
			if (!StringUtil.isEmpty(categoriesOrSchemaName)) {
				for (String ignore : this.getCalalogRegrex()) {
					// String.matches needs the whole name to match, e.g. the pattern "SYS.*" skips
					// "SYSTEM" but not "MYSYS". An empty or null name is never skipped.
					if (categoriesOrSchemaName.matches(ignore))
						return false;
				}
			}
			return true;
		case MATCHES:
			// With MATCHES and no catalog patterns, or an empty name, isAnyMatch gives true, so
			// everything is captured.
			return this.isAnyMatch(categoriesOrSchemaName, this.getCalalogRegrex());
		default:
			return true;
		}
	}

	public boolean isCapturingTarget(String categories, String filePath, String title) {
		switch (this.getCapturingFilter()) {
		case NOTHING:
			return true;
		// Under IGNORE an object is skipped as soon as any one of its three values fully matches a
		// pattern in its own set; each empty value skips its own check.
		case IGNORE:
			if (!StringUtil.isEmpty(categories)) {
				for (String ignore : this.getCalalogRegrex()) {
					if (categories.matches(ignore))
						return false;
				}
			}

			if (!StringUtil.isEmpty(filePath)) {
				for (String ignore : this.getFilePathRegrex()) {
					if (filePath.matches(ignore))
						return false;
				}
			}

			if (!StringUtil.isEmpty(title)) {
				for (String ignore : this.getTitleRegres()) {
					if (title.matches(ignore))
						return false;
				}
			}
			return true;
		case MATCHES:
			// Under MATCHES all three checks must pass; each one passes on its own when its value
			// is empty or its pattern set is empty, e.g. with only file path patterns set,
			// categories and titles never block capture.
			return this.isAnyMatch(categories, this.getCalalogRegrex()) && this.isAnyMatch(filePath, this.getFilePathRegrex())
					&& this.isAnyMatch(title, this.getTitleRegres());
		default:
			return true;
		}
	}

	private boolean isAnyMatch(String compareTarget, Set<String> matchSet) {
		// An empty target or an empty pattern set counts as a match; otherwise the first pattern
		// that matches the whole string gives true.
		if (StringUtil.isEmpty(compareTarget))
			return true;
		if (matchSet.size() == 0)
			return true;
		for (String ok : matchSet) {
			if (compareTarget.matches(ok))
				return true;
		}
		return false;
	}

	public DatabaseType getDatabaseType() {
		// Parsed again from the driver name on each call, so changing the driver name changes the
		// type that getMaxRowNum and getRelationalDBConnectionProperties see.
		return DatabaseType.parse(this.getDriverName());
	}

	public void setOAuthAccessToken(String accessToken) {
		this.setProperty(ConnectionProperties.O_AUTH_AccessToken, accessToken);
	}

	public void setOAuthAccessTokenSecret(String accessTokenSecret) {
		this.setProperty(ConnectionProperties.O_AUTH_AccessTokenSecret, accessTokenSecret);
	}

	public String getOAuthAccessToken() {
		return StringUtil.nvl(this.getProperty(ConnectionProperties.O_AUTH_AccessToken));
	}

	public String getOAuthAccessTokenSecret() {
		return StringUtil.nvl(this.getProperty(ConnectionProperties.O_AUTH_AccessTokenSecret));
	}

	public void countUpRequest() {
		// The two counters are transient and unsynchronized; they restart at 0 after
		// deserialization and in cloneWithoutDBRoot.
		this.requestCount++;
	}

	public void countEndOfRequest() {
		this.endOfRequestCount++;
	}

	public int getRequestCount() {
		return this.requestCount;
	}

	public int getEndOfRequestCount() {
		return this.endOfRequestCount;
	}

	public boolean isAutoCommit() {
		return this.autoCommit;
	}

	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	public WolfAccessToken getAccessToken() {
		return this.accessToken;
	}

	public void setAccessToken(WolfAccessToken accessToken) {
		this.accessToken = accessToken;
	}
}
