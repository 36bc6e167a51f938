/*
 * Starts and tracks in-process HSQLDB servers for URLs that point at this machine, one server per
 * port. Servers are kept in a static map keyed by port, and every method locks the class so start
 * and dispose never interleave. A later call for the same port reuses a server that is still
 * online; dispose shuts them all down and empties the map.
 */
package hiro.yoshioka.sql.engine;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hsqldb.server.Server;
import org.hsqldb.server.ServerConstants;

/**
 * このプログラムが動かすローカルのHSQLサーバ(ミラーリング先等)を管理する。
 * <p>
 * jdbc:hsqldb:hsql://127.0.0.1:9003/hsql_db_yon のようにローカルを指すURLに接続する前にサーバを
 * 起動する。データベースは設定フォルダの下の hsql/&lt;データベース名&gt; に置く。
 */
public class HsqlServerManager {
	protected static Log fLogger = LogFactory.getLog(HsqlServerManager.class);

	static final Pattern LOCAL_URL = Pattern.compile("^jdbc:hsqldb:hsql://(127\\.0\\.0\\.1|localhost)(:(\\d+))?/([^;/]+)",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Only servers that reached ONLINE are stored, so any entry was online when it was stored.
	 */
	private static final Map<Integer, Server> fServerMap = new HashMap<Integer, Server>();

	private HsqlServerManager() {
	}

	/**
	 * URLがローカルのHSQLサーバを指していて、そのポートでまだ動いていなければ起動する。
	 *
	 * @return このクラスが動かすサーバが稼働中ならtrue。ローカル以外のURL、又はポートを他が使っていて
	 *         起動できなかった場合はfalse。
	 */
	public static synchronized boolean startIfLocalServer(String url) {
		// A null URL is matched as an empty string, which never matches, so it returns false.
		Matcher m = LOCAL_URL.matcher(url == null ? "" : url);
		if (!m.find()) {
			return false;
		}
		// With no port in the URL, the HSQLDB default server port is used.
		int port = m.group(3) == null ? ServerConstants.SC_DEFAULT_HSQL_SERVER_PORT : Integer.parseInt(m.group(3));
		Server server = fServerMap.get(port);
		// A stored server that is no longer online is not reused; a new one is started in its
		// place.
		if (server != null && server.getState() == ServerConstants.SERVER_STATE_ONLINE) {
			return true;
		}
		File dir = SQLServerThread.getSQLServer().getConfigFileDir();
		// With no config directory the current directory is used; the example above would use
		// hsql/test under it.
		File db = new File(new File(dir == null ? new File(".") : dir, "hsql"), m.group(4));
		server = new Server();
		server.setLogWriter(null);
		server.setErrWriter(null);
		server.setSilent(true);
		// Stops server shutdown from ending the whole JVM.
		server.setNoSystemExit(true);
		server.setPort(port);
		server.setDatabaseName(0, m.group(4));
		server.setDatabasePath(0, "file:" + db.getAbsolutePath());
		server.start();
		// Checked right after start; if not online the new server is not kept and any old entry
		// for the port is removed.
		boolean online = server.getState() == ServerConstants.SERVER_STATE_ONLINE;
		fLogger.info(String.format("HSQL server port[%d] db[%s] online[%b]", port, db, online));
		if (online) {
			fServerMap.put(port, server);
		} else {
			fServerMap.remove(port);
		}
		return online;
	}

	/**
	 * 起動した全てのサーバを止める。
	 */
	public static synchronized void dispose() {
		for (Server server : fServerMap.values()) {
			fLogger.info("shutdown HSQL server port[" + server.getPort() + "]");
			server.shutdown();
		}
		// Cleared so a later startIfLocalServer starts fresh servers instead of returning stopped
		// ones.
		fServerMap.clear();
	}
}
