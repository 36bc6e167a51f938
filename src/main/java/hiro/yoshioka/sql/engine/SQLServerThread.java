/*
 * Keeps one process-wide server that owns the open database sessions, keyed by each connection's
 * display string, and the SSH tunnels they need. Connection settings are loaded from a binary
 * file, with an XML file as fallback, and saved back in both forms on shutdown. After init(), a
 * daemon thread takes requests off a queue. A connect request creates or reuses a session, opens
 * its tunnel if one is defined, then runs; any other request is started as is. Listeners
 * registered here are copied onto every existing and later session and request. A scheduled task
 * pings idle sessions every 30 seconds.
 */
package hiro.yoshioka.sql.engine;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.KnownHosts;
import ch.ethz.ssh2.LocalPortForwarder;
import ch.ethz.ssh2.ServerHostKeyVerifier;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.DataBaseFactory;
import hiro.yoshioka.sql.HSQL;
import hiro.yoshioka.sql.IConnectSQL;
import hiro.yoshioka.sql.IRequestListener;
import hiro.yoshioka.sql.ITransactionSQL;
import hiro.yoshioka.sql.SqlBasicListener;
import hiro.yoshioka.sql.SqlTransactionListener;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.ConnectionSettingBean;
import hiro.yoshioka.sql.params.IConnectionPropertiesChangeListener;
import hiro.yoshioka.sql.params.PropetiesChangeType;
import hiro.yoshioka.sql.params.SSHProperties;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.util.SQLHistoryManager;
import hiro.yoshioka.sql.util.SQLUtil2;
import hiro.yoshioka.util.FileUtil;
import hiro.yoshioka.util.ref.ReferenceTracker;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ITransactionSQL generater.
 * 
 * 
 */
public class SQLServerThread extends Thread implements IRequestListener {
	protected static Log fLogger = LogFactory.getLog(SQLServerThread.class);

	/**
	 * Built when the class loads, so the keep-alive schedule below starts before init() is ever
	 * called.
	 */
	private static final SQLServerThread fSingle = new SQLServerThread("SQLServer");

	/**
	 * Null until init() runs, so putRequest, listActiveRequest and dispose's shutdown marker all
	 * depend on init() having run first.
	 */
	private RequestQueue requestQueue;

	/**
	 * Read by the request loop only after it takes a request, so setting it alone does not stop a
	 * thread blocked on an empty queue.
	 */
	private boolean fExit;

	/**
	 * Set at the end of init() and left true by dispose().
	 */
	private boolean fInitialized;

	private File configFileDir;

	private File connectionSetFile;

	private File connectionSetXmlFile;

	private ConnectionSettingBean fConnectionSettingBean;

	/**
	 * Counts called_pre callbacks; endOfRequestCount counts called_done, so their difference is
	 * the number of requests started but not yet finished.
	 */
	private int requestCount;

	public static SQLServerThread getSQLServer() {
		return fSingle;
	}

	public int getRequestCount() {
		return requestCount;
	}

	public int getEndOfRequestCount() {
		return endOfRequestCount;
	}

	private int endOfRequestCount;

	/**
	 * The daemon thread created in init() that runs this object's run() loop; it is non-null once
	 * init() has run, which tells init() to dispose the previous loop first.
	 */
	Thread fThread;

	/**
	 * 接続情報保持クラス
	 */
	private Map<String, ITransactionSQL> sqlMap = Collections.synchronizedMap(new LinkedHashMap<String, ITransactionSQL>());

	/**
	 * 接続リスト更新リスナー
	 */
	private Set<IConnectionPropertiesChangeListener> fConPropeteisUpdateList;

	/**
	 * JDBCイベントデリゲートリスト
	 */
	private Set<SqlBasicListener> fConnectionList = new HashSet<SqlBasicListener>();

	/**
	 * JDBCイベントデリゲートリスト
	 */
	private Set<SqlTransactionListener> fTransactionList = new HashSet<SqlTransactionListener>();

	/**
	 * Added to every request before it runs, whether it is queued or run through runNow.
	 */
	private Set<IRequestListener> fRequestListenerList = new HashSet<IRequestListener>();

	private ScheduledExecutorService fScheduledExecutorService;

	{
		// The instance initializer runs before the constructor body, so the executor exists when
		// the constructor schedules the task.
		fScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
	}

	private SQLServerThread(String name) {
		super(name);
		SQLHistoryManager.getInstance();

		{
			KeepAliveCheckTask command = new KeepAliveCheckTask();
			fScheduledExecutorService.scheduleWithFixedDelay(command, 30, 30, TimeUnit.SECONDS);
		}

	}

	/**
	 * Runs on the executor's single thread, first after 30 seconds and then 30 seconds after each
	 * run ends, independently of the request thread.
	 */
	class KeepAliveCheckTask implements Runnable {
		/*
		 * (非 Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			boolean ret = false;
			// Iterates a snapshot of sqlMap's keys taken under the map's lock, since the request
			// thread may add or remove entries while this loop runs.
			Map<String, ITransactionSQL> map = sqlMap;
			List<String> defs;
			synchronized (map) {
				defs = new ArrayList<String>(map.keySet());
			}
			for (String def : defs) {
				if (def == null) {
					continue;
				}

				// The display string is both the sqlMap key and the lookup key into the settings
				// bean.
				ConnectionProperties p = fConnectionSettingBean.getConnectionPropertiesByDisplay(def);

				if (checkAlive(p)) {
					ITransactionSQL sql = sqlMap.get(def);
					try {
						// Sends a check through the session; any failure is logged and does not
						// stop the loop over the other connections.
						ret = sql.isAlive(p);
						fLogger.trace("ret=" + ret);
					} catch (Throwable e) {
						fLogger.warn("", e);
					}
					fLogger.info("keep alive [" + ret + "]");
				}
			}
		}
	}

	/**
	 * check if keep-alive is needed
	 * 
	 * @param p
	 * @return
	 */
	private boolean checkAlive(ConnectionProperties p) {
		try {
			fLogger.trace("ConnectionProperties:" + p);
			DatabaseType type = p.getDatabaseType();
			int interval = p.getKeepAliveInterval();

			// No ping is sent for a disconnected connection, a database type without keep-alive,
			// or an interval of zero or less.
			if (!p.isConnected() || !(type.enableKeepAlive()) || interval <= 0) {
				return false;
			}

			ITransactionSQL sql = sqlMap.get(p.getDisplayString());
			Date latestTime = sql.getLatestRequestTime();
			if (latestTime == null) {
				return true;
			} else {
				// Whole seconds since the session's last request: with an interval of 60 and a
				// last request 90 seconds ago, div is 90 and a ping is due; at 45 seconds it is
				// not.
				long div = (System.currentTimeMillis() - latestTime.getTime()) / 1000;
				fLogger.trace("div/interval " + div + "/" + interval);
				if (div >= interval) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			// Any exception, such as no session being stored under the display string, counts as
			// no ping needed.
			fLogger.fatal("", e);
			return false;
		}
	}

	private void startKeepAliveTimer(final ITransactionSQL sql, int intervalSec) {
		if (intervalSec <= 0) {
			return;
		}
	}

	private void stopKeepAliveTimer() {
		// shutdownNow cancels the scheduled keep-alive task.
		fScheduledExecutorService.shutdownNow();
	}

	private void closeAllTunnel() {
		// Closing removes entries from sshConnectionMap, so a copy of its key set is iterated.
		for (SSHProperties sshProperties : new ArrayList<SSHProperties>(sshConnectionMap.keySet())) {
			try {
				this.closeTunnel(sshProperties);
			} catch (Exception e) {
				fLogger.warn("", e);
			}
		}
	}

	/**
	 * False when no session exists for the connection; otherwise the session decides whether CLOSE
	 * is allowed.
	 */
	public boolean isClosable(ConnectionProperties properties) {
		ITransactionSQL sql = getTransactionSQL(properties);
		if (sql == null) {
			return false;
		}
		return sql.canDoOperation(SQLOperationType.CLOSE);
	}

	public ITransactionSQL getTransactionSQL(DBRoot root) {
		// Matches by object identity against each open connection's resource root and returns the
		// first match, or null.
		for (String def : sqlMap.keySet()) {
			ConnectionProperties key = fConnectionSettingBean.getConnectionPropertiesByDisplay(def);

			if (key.getDBRootResource() == root) {
				return getTransactionSQL(key);
			}
		}
		return null;
	}

	public HSQL createHSQLLocalServerTransactionSQL() {
		ConnectionProperties hsqlProp = fConnectionSettingBean.getLocalHsqlServerConnection();
		// An existing session is reused only while the local HSQL connection is marked connected;
		// otherwise createTransactionSql is called without a request, so it gets or creates the
		// session but does not run a connect.
		ITransactionSQL sql = sqlMap.get(hsqlProp.getDisplayString());
		if (sql == null || !hsqlProp.isConnected()) {
			sql = createTransactionSql(hsqlProp, null);
		}
		// The cast throws ClassCastException if the stored session is not an HSQL.
		return (HSQL) sql;
	}

	public ITransactionSQL getTransactionSQL(ConnectionProperties properties) {
		if (fLogger.isInfoEnabled() && properties == null) {
			fLogger.fatal("ConnectionProperties is null");
		}
		// Returns null when no session has been created for this display string.
		return sqlMap.get(properties.getDisplayString());
	}

	/**
	 * 接続リスト変更イベント追加
	 * 
	 * @param listener
	 *            接続リスト変更リスナー
	 */
	public void addConnectionPropertiesChangedListener(IConnectionPropertiesChangeListener listener) {
		// Created on first registration; removal and updateConnection both allow it to still be
		// null.
		if (fConPropeteisUpdateList == null) {
			fConPropeteisUpdateList = new HashSet<IConnectionPropertiesChangeListener>();
		}
		fConPropeteisUpdateList.add(listener);
	}

	/**
	 * 接続イベント追加
	 * 
	 * @param listener
	 *            接続イベントリスナー
	 */
	public void addConnectionListner(SqlBasicListener listener) {
		// Stored as well as applied, so sessions created later in createTransactionSql also get
		// the listener.
		fConnectionList.add(listener);
		for (ITransactionSQL sql : sqlMap.values()) {
			sql.addConnectionListner(listener);
		}
	}

	/**
	 * 接続イベント削除
	 * 
	 * @param listener
	 *            接続イベントリスナー
	 */
	public void removeConnectionListener(SqlBasicListener listener) {
		fConnectionList.remove(listener);
		for (ITransactionSQL sql : sqlMap.values()) {
			sql.removeConnetionListener(listener);
		}
	}

	/**
	 * トランザクションイベント追加
	 * 
	 * @param listener
	 *            トランザクションイベントリスナー
	 */
	public void addTracsactionListner(SqlTransactionListener listener) {
		fTransactionList.add(listener);
		for (ITransactionSQL sql : sqlMap.values()) {
			sql.addTracsactionListner(listener);
		}
	}

	/**
	 * トランザクションイベント削除
	 * 
	 * @param listener
	 *            トランザクションイベントリスナー
	 */
	public void removeTracsactionListner(SqlTransactionListener listener) {
		fTransactionList.remove(listener);
		for (ITransactionSQL sql : sqlMap.values()) {
			sql.removeTracsactionListner(listener);
		}
	}

	public void addRequestListner(IRequestListener listener) {
		fRequestListenerList.add(listener);
	}

	public void removeRequestListner(IRequestListener listener) {
		fRequestListenerList.remove(listener);
	}

	/**
	 * @return 初期化済み.
	 */
	public boolean wasInitialized() {
		fLogger.info("fInitialized:" + fInitialized);
		return fInitialized;
	}

	/**
	 * @return 実行成功/失敗
	 * @param request
	 */
	public static boolean runNowThisRequest(Request request) {
		// Runs on the caller's thread and bypasses the queue and its one-second pacing.
		return getSQLServer().runNow(request);
	}

	/**
	 * @param sshProperties
	 * @return
	 */
	public static String test(SSHProperties sshProperties) {
		return new SSHConnectionInfo(sshProperties).test();
	}

	/**
	 * @return 現在のリクエストキューのサイズ
	 * @param request
	 */
	public static int putRequest(Request request) {
		// The size is read after the put, so the request thread may already have taken requests by
		// then.
		getSQLServer().requestQueue.putRequest(request);
		return getSQLServer().requestQueue.getSize();
	}

	public void initForUT() {
		// Loads settings without starting the request thread; if init() never set the file paths,
		// both reads are skipped and an empty settings bean is used.
		loadConnectionProperties();
	}

	public File getConfigFileDir() {
		return configFileDir;
	}

	/**
	 * @param copy_config_folder
	 * @return
	 */
	public boolean copyConfigFrom(File copy_config_folder) {
		fLogger.info("start copy");
		// A missing source folder returns false before anything is disposed.
		if (!copy_config_folder.exists()) {
			return false;
		} else {
			// Stops the running server first, so the settings it saves go to the current files
			// before they are overwritten below.
			this.dispose();

			File def = new File(copy_config_folder, "connections.def");
			File xml = new File(copy_config_folder, "connections.def.xml");

			if (def.exists()) {
				ConnectionSettingBean load = (ConnectionSettingBean) SQLUtil2.readObject(def);
				try {
					fLogger.info("load= " + load);

					if (load == null) {
						fLogger.info("load is null ");
						// The binary file is tried first; the XML copy is read when the binary
						// read gives null or a bean without a connection list.
						if (xml != null) {
							load = (ConnectionSettingBean) SQLUtil2.readObjectXML(xml);
						}
					}

					if (load != null) {
						if (load.getConnectionList() == null) {
							fLogger.info("connection list is null ");
							if (xml != null) {
								load = (ConnectionSettingBean) SQLUtil2.readObjectXML(xml);
							}
						}

						// Saved into the current configuration directory in both forms, so the
						// init() call below reloads this copy.
						this.fConnectionSettingBean = load;
						saveConnectionProperties();
						saveConnectionPropertiesToXml();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// init() restarts the server whether or not the source folder has a binary file.
			init(this.configFileDir);

			fLogger.info("end copy");
			// True whenever the folder exists, even if nothing could be loaded from it.
			return true;
		}
	}

	/**
	 * 設定ディレクトリから接続情報を読み込み、Request取得スレッドを起動する.
	 * 
	 * @return 初期化 成功/失敗
	 * @param configFileDir
	 */
	public boolean init(File configFileDir) {
		this.configFileDir = configFileDir;
		// mkdir creates only the last directory level; if the parent is missing, init fails and
		// returns false.
		if (!this.configFileDir.exists() && !this.configFileDir.mkdir()) {
			return false;
		}

		// The paths are replaced before dispose() below, so dispose() saves the current settings
		// into the new directory's files.
		this.connectionSetFile = new File(configFileDir, "connections.def");
		this.connectionSetXmlFile = new File(configFileDir, "connections.def.xml");

		if (fThread != null) {
			this.dispose();
		}

		// dispose() shuts the executor down, so a new one is created and the 30-second keep-alive
		// task is scheduled again.
		if (fScheduledExecutorService.isShutdown()) {
			fScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			fScheduledExecutorService.scheduleWithFixedDelay(new KeepAliveCheckTask(), 30, 30, TimeUnit.SECONDS);
		}

		loadConnectionProperties();
		// Resets connection state after loading, since saved settings can carry the connected
		// flags they had at save time.
		fConnectionSettingBean.initConnectionStatus();
		fExit = false;
		// A new queue is built for each run, so requests left on the old queue are not carried
		// over.
		requestQueue = new RequestQueue();

		fThread = new Thread(this);
		fThread.setName("I'm Daemon For acceptting SQL Request ");
		// As a daemon thread, the request loop does not keep the JVM alive.
		fThread.setDaemon(true);

		///////////////////////////
		fThread.start();
		ReferenceTracker.weakTrace(fThread);
		///////////////////////////

		fInitialized = true;
		return true;
	}

	/**
	 * 接続情報をバイナリ、無ければXMLから読み込む.
	 */
	private void loadConnectionProperties() {
		ConnectionSettingBean load = null;
		if (connectionSetFile == null) {
			fLogger.warn("connectionSetFile was null.");
		} else {
			// The binary file is preferred; the XML file is read only when the binary read gives
			// null.
			load = (ConnectionSettingBean) SQLUtil2.readObject(connectionSetFile);
		}
		
		try {
			if (load == null) {
				if (connectionSetXmlFile == null) {
					fLogger.warn("connectionSetXmlFile was null.");
				} else {
					load = (ConnectionSettingBean) SQLUtil2.readObjectXML(connectionSetXmlFile);
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		if (load == null) {

			// With no settings found, an empty bean is used and sqlMap is replaced, so sessions
			// stored before are no longer reachable through it.
			this.fConnectionSettingBean = new ConnectionSettingBean();
			this.sqlMap = Collections.synchronizedMap(new LinkedHashMap<String, ITransactionSQL>());
		} else {
			this.fConnectionSettingBean = load;
		}

		// The returned local HSQL connection is discarded here.
		fConnectionSettingBean.getLocalHsqlServerConnection();
	}

	/**
	 * @param propetiesChangeType
	 * @param newProperties
	 * @param newSSHProperties
	 * @return
	 * @exception IOException
	 */
	public boolean changeConnectionProperties(PropetiesChangeType propetiesChangeType, Collection<ConnectionProperties> newProperties, Collection<SSHProperties> newSSHProperties) throws IOException {
		boolean ret = false;

		// SSH definitions are replaced whether or not the connection list changes.
		fConnectionSettingBean.chageSSHProperties(newSSHProperties);
		// The binary file is written only when the bean reports a change, and the method returns
		// false otherwise; the XML file is not written here.
		if (fConnectionSettingBean.changeConnectionProperties(newProperties)) {
			ret = saveConnectionProperties();
		}

		// Listeners are notified even when nothing was saved.
		updateConnection(propetiesChangeType);

		return ret;
	}

	/**
	 * @return
	 */
	public ConnectionSettingBean getConnectionSettingBean() {
		return fConnectionSettingBean;
	}

	public boolean saveConnectionProperties() throws IOException {
		return FileUtil.save(this.connectionSetFile, fConnectionSettingBean);
	}

	public boolean saveConnectionPropertiesToXml() throws IOException {
		return SQLUtil2.saveXML(this.connectionSetXmlFile, fConnectionSettingBean);
	}

	/**
	 * 停止処理
	 */
	public void dispose() {
		// Set before the shutdown marker is queued, so the request loop breaks on that marker
		// instead of running it.
		this.fExit = true;

		try {
			saveConnectionProperties();
			// shutdownNow ends the keep-alive executor; init() creates and schedules a new one, so
			// keep-alive checks resume after the next init().
			this.stopKeepAliveTimer();
			this.closeAllTunnel();
		} catch (Exception e1) {
			fLogger.warn("", e1);
		}

		try {
			saveConnectionPropertiesToXml();
		} catch (IOException e1) {
			fLogger.warn("", e1);
		}

		fLogger.info("dispose... ");

		if (fInitialized) {
			// Only queued once init() has run, since requestQueue is null before that; the marker
			// wakes the loop if it is waiting on an empty queue.
			requestQueue.putRequest(new NoMoreRequest(SQLOperationType.TEST));
		}

		fLogger.info("canncel");

		try {
			SQLHistoryManager.getInstance().save();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only sessions that are IConnectSQL are cancelled and then closed; errors from either
		// step are ignored so every session gets its turn.
		for (ITransactionSQL sql : sqlMap.values()) {
			if (sql != null && sql instanceof IConnectSQL) {
				try {
					sql.cansel();
				} catch (SQLException e) {
				}
				try {
					IConnectSQL isql = ((IConnectSQL) sql);
					isql.close();
				} catch (SQLException e) {
				}
			}
		}

		try {
			// Runs last, after every session has been closed.
			HsqlServerManager.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void putAllRequestListener(Request request) {
		for (IRequestListener requestListener : fRequestListenerList) {
			request.addListener(requestListener);
		}
	}
	
	private boolean runNow(Request request) {
		// Adding this server as a listener keeps the request counters and history the same as for
		// queued requests.
		request.addListener(this);
		putAllRequestListener(request);

		boolean ret = false;
		fLogger.info(Thread.currentThread().getName() + " handles  " + request);

		if (SQLOperationType.CONNECT == request.operation) {
			// For a connect, success means a session object exists, whatever the connect request
			// itself returned.
			ret = createTransactionSql(request.getConnectionProperties(), request) != null;
		} else {
			ret = request.execute();
		}

		return ret;
	}

	@Override
	public void run() {
		// Handles at most 1,000,000 requests, after which the thread ends.
		for (int i = 0; i < 1000000; i++) {
			// Waits here until a request is available.
			Request request = requestQueue.getRequest();

			request.addListener(this);

			putAllRequestListener(request);

			// The request is taken and given listeners before fExit is checked, so the request
			// that wakes the loop after dispose() is dropped unrun.
			if (fExit) {
				fLogger.info(Thread.currentThread().getName() + "Exit... and sutemasukara- handles  " + request);
				break;
			} else {
				fLogger.info(Thread.currentThread().getName() + " handles  " + request);
			}

			if (SQLOperationType.CONNECT == request.operation) {
				createTransactionSql(request.getConnectionProperties(), request);
			} else {
				// start() is used here, while runNow uses execute() on the caller's thread.
				request.start();
			}

			try {
				// Pauses one second after each request, so queued requests run at most about once
				// a second.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
	}

	private ITransactionSQL createTransactionSql(ConnectionProperties prop, Request request) {
		// One session is kept per display string; a second connect to the same connection reuses
		// it.
		ITransactionSQL sql = sqlMap.get(prop.getDisplayString());
		if (sql == null) {
			sql = DataBaseFactory.createSQL(prop);
			sqlMap.put(prop.getDisplayString(), sql);

			// New sessions get every listener registered so far; sessions already in the map got
			// them when they were added.
			for (SqlBasicListener basic : fConnectionList) {
				sql.addConnectionListner(basic);
			}

			for (SqlTransactionListener transaction : fTransactionList) {
				sql.addTracsactionListner(transaction);
			}
		}

		// The tunnel is opened before the request executes, so the forwarded local port is
		// listening when the connect runs.
		if (prop.hasSSHTunnelingDefine()) {
			SSHProperties sshProperties = fConnectionSettingBean.getSSHProperties(prop);
			makeTunnel(sshProperties);
		}

		// With a null request, only the session and tunnel are set up and nothing is executed.
		if (sql != null && request != null) {
			if (request.execute()) {
				if (prop.getDatabaseType().enableKeepAlive()) {
					startKeepAliveTimer(sql, prop.getKeepAliveInterval());
				}
			} else {
				if (request.e instanceof SQLException) {
					SQLException e = (SQLException) request.e;
				}
			}
		}
		return sql;
	}

	/**
	 * @param display_string
	 * @return
	 */
	public static ConnectionProperties getConnectionProperties(String display_string) {
		SQLServerThread obj = getSQLServer();
		ConnectionSettingBean bean = obj.getConnectionSettingBean();
		// Null before any settings have been loaded.
		if (bean == null) {
			return null;
		}
		return bean.getConnectionPropertiesByDisplay(display_string);
	}

	/**
	 * @param display_string
	 * @return
	 */
	public static boolean isConnected(String display_string) {
		ConnectionProperties p = getConnectionProperties(display_string);
		if (p == null) {
			return false;
		} else {
			return p.isConnected();
		}
	}

	/**
	 * 接続リスト変更イベント削除
	 * 
	 * @param listener
	 *            接続リスト変更リスナー
	 */
	public void removeConnectionPropertiesChangedListener(IConnectionPropertiesChangeListener listener) {
		if (fConPropeteisUpdateList != null) {
			fConPropeteisUpdateList.remove(listener);
		}
	}

	/**
	 * 接続情報更新通知
	 * 
	 * @param type
	 *            変更タイプ
	 */
	public void updateConnection(PropetiesChangeType type) {
		if (fConPropeteisUpdateList != null) {
			for (IConnectionPropertiesChangeListener obj : fConPropeteisUpdateList) {
				// Null entries are skipped, and a listener that throws is ignored so the rest are
				// still notified.
				if (obj != null) {
					try {
						obj.changed(type, fConnectionSettingBean);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * =============================================================== 内部クラス群
	 * ===============================================================
	 */
	class NoMoreRequest extends Request {
		public NoMoreRequest(SQLOperationType operation) {
			super(operation);
		}
	}

	@Override
	public void called_pre(Request request, SQLOperationType operation) {
		// Called on whichever thread runs the request, the queue thread or a runNow caller.
		requestCount++;
	}

	@Override
	public void called_done(Request request, SQLOperationType operation, ConnectionProperties propertis, Object o) {
		endOfRequestCount++;
		// Only requests that finished without an exception reach the SQL history.
		if (!request.hasException()&& request instanceof TransactionRequest) {
			SQLHistoryManager.getInstance().addStatement((TransactionRequest) request);
		}

		if (request.operation.isClose()) {
			System.err.println("closeeeeeeeeeeeeeeeeeeeeeeeeee::" + propertis);
			// The session is removed before hasSSHDefOf runs, so the connection being closed does
			// not count as still using its SSH define.
			ITransactionSQL sql = this.sqlMap.remove(propertis.getDisplayString());
			fLogger.info(String.format("removed:%s, %s", propertis.getDisplayString(), sql));
			
			if(propertis.hasSSHTunnelingDefine()){
				// A tunnel shared by several connections stays open until the last of them closes.
				if(!this.hasSSHDefOf(propertis.getSSHTunnelingDefine())){
					closeTunnel(fConnectionSettingBean.getSSHProperties(propertis));
				}
			}
		}
	}

	/**
	 * 保持中の接続のいずれかが指定の SSH-tunneling define を使っているか否か.
	 * @param defineName
	 * @return
	 */
	public boolean hasSSHDefOf(String defineName) {
		// Checks every open session's connection settings and returns on the first one that uses
		// the named define.
		for (String def : this.sqlMap.keySet()) {
			ConnectionProperties p = this.fConnectionSettingBean.getConnectionPropertiesByDisplay(def);
			if(defineName.equals(p.getSSHTunnelingDefine())){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * @return
	 */
	public Collection<Request> listActiveRequest() {
		// Lists the requests that requestQueue reports; this needs init() to have run.
		return requestQueue.list();
	}

	/**
	 * Progress callbacks from requests are ignored here.
	 */
	@Override
	public void beginTask(String taskName, int row) {
	}

	@Override
	public void subTask(String subTaskName) {
	}

	@Override
	public void worked(int i) {
	}

	/**
	 * @return
	 */
	public Collection<ConnectionProperties> getConnectionList() {
		return this.fConnectionSettingBean.getConnectionList();
	}

	/**
	 * Holds one SSH connection and its local port forwarder; test() checks a definition step by
	 * step, and makeTunnel/closeTunnel keep a forwarder open between calls.
	 */
	static class SSHConnectionInfo {
		/**
		 * Accepts the server only when ~/.ssh/known_hosts lists its host key (as "[host]:port" for a
		 * port other than 22), so the password is sent to no other host.
		 */
		static final ServerHostKeyVerifier KNOWN_HOSTS = (hostname, port, algorithm, key) -> new KnownHosts(
				new File(System.getProperty("user.home"), ".ssh/known_hosts")).verifyHostkey(
				port == 22 ? hostname : String.format("[%s]:%d", hostname, port), algorithm, key) == KnownHosts.HOSTKEY_IS_OK;

		SSHProperties sshProperties;
		
		Connection conn;
		
		LocalPortForwarder lpf1;

		public SSHConnectionInfo(SSHProperties sshProperties){
			this.sshProperties = sshProperties;
		}

		public String test() {
			// Builds a report with one line per step; each step runs only if the previous one
			// succeeded, so the last line shows where it stopped.
			StringBuilder buf = new StringBuilder();

			this.conn = new Connection(sshProperties.hostname, sshProperties.ssh_port);
			boolean stop = false;

			try {
				buf.append(String.format("[ Authenticate ].%n"));
				buf.append(String.format("  Connect to [%s].%n", sshProperties.hostname));
				conn.connect(KNOWN_HOSTS);
				buf.append(String.format("  Connect success.%n"));
			} catch (Exception e) {
				stop = true;
				buf.append(String.format("  Connect fail[%s] %n", e.getMessage()));
				fLogger.error(e.getMessage());
			}
			
			if (!stop) {
				boolean isAuthenticated;
				try {
					isAuthenticated = conn.authenticateWithPassword(sshProperties.username, sshProperties.password);
					if(isAuthenticated){
						buf.append(String.format("  authenticateWithPassword success %n"));
					}else{
						stop = true;
						buf.append(String.format("  authenticateWithPassword fail %n"));
						conn.close();
					}
				} catch (IOException e) {
					stop = true;
					buf.append(String.format("authenticateWithPassword fail[%s] %n", e.getMessage()));
					fLogger.error(e.getMessage());
				}
			}

			if (!stop) {
				LocalPortForwarder lpf = null;
				
				try {
					buf.append(String.format("[ Local port forwarder ].%n"));
					fLogger.info(String.format("conn.createLocalPortForwarder(%d, %s)", sshProperties.local_port, sshProperties.port_to_connect));
					lpf = conn.createLocalPortForwarder(sshProperties.local_port, "127.0.0.1", sshProperties.port_to_connect);
					buf.append(String.format("  createLocalPortForwarder success %n"));
				} catch (IOException e) {
					stop = true;
					buf.append(String.format("  createLocalPortForwarder fail[%s] %n", e.getMessage()));
					fLogger.error("", e);
				}

				if (lpf != null) {
					try {
						// The test forwarder is closed right away; it only proves the local port
						// can be bound.
						lpf.close();
						buf.append(String.format("  LocalPortForwarder close success %n"));
					} catch (IOException e) {
						buf.append(String.format("  LocalPortForwarder close fail[%s] %n", e.getMessage()));
						fLogger.error(e.getMessage());
					}
				}

				conn.close();
			}

			return buf.toString();
		}
		
		public void makeTunnel() throws IOException{
			this.conn = new Connection(sshProperties.hostname, sshProperties.ssh_port);
			conn.connect(KNOWN_HOSTS);
			// Password authentication; a false result becomes an IOException so callers see a
			// single failure path.
			boolean isAuthenticated = conn.authenticateWithPassword(sshProperties.username, sshProperties.password);
			if (!isAuthenticated) {
				throw new IOException("Authentication failed.");
			}
			// Kept in lpf1 so the forwarder stays open until closeTunnel().
			this.lpf1 = conn.createLocalPortForwarder(sshProperties.local_port, "127.0.0.1", sshProperties.port_to_connect);
		}
		
		public boolean closeTunnel() throws IOException{
			fLogger.info(String.format("cancelRemotePortForwarding"));
			// The forwarder is closed before the connection that carries it.
			lpf1.close();
			conn.close();
			return true;
		}
	}
	
	/**
	 * One open tunnel per SSHProperties key; an entry is added only after makeTunnel succeeds.
	 */
	private Map<SSHProperties, SSHConnectionInfo> sshConnectionMap = new HashMap<>();

	public boolean makeTunnel(SSHProperties sshProperties) {
		boolean ret = false;
		try {
			SSHConnectionInfo info =  sshConnectionMap.get(sshProperties);
			// A failed attempt leaves no entry, so the next connect using these properties tries
			// again.
			if(info == null){
				info = new SSHConnectionInfo(sshProperties);
				info.makeTunnel();
				sshConnectionMap.put(sshProperties, info);
			}else{
				fLogger.info(String.format("[make Tunnel][%s] [%b] tunnel was already made...", sshProperties.getShortInformation(),ret));
			}
			// Also true when the tunnel already existed.
			ret = true;
		} catch (Exception e) {
			// Connect or authentication failures are logged at info level and give false.
			fLogger.info("",e );
		}
		fLogger.info(String.format("[make Tunnel][%s] [%b]", sshProperties.getShortInformation(),ret));
		return ret;
	}

	/**
	 * @param sshProperties
	 * @return
	 */
	protected boolean closeTunnel(SSHProperties  sshProperties)  {
		boolean ret = false;
		try {
			SSHConnectionInfo	info = sshConnectionMap.get(sshProperties);
			
			// False when no tunnel was open for these properties.
			if(info!= null){
				ret = info.closeTunnel();
			}
		} catch (Exception e) {
			fLogger.warn("SSH-Tunneling close fault.", e );
		}
		fLogger.info(String.format("[closed SSH-Tunnel][%s] [%b]", sshProperties.getShortInformation(),ret));
		// The entry is removed even when closing threw, so a later makeTunnel builds a new tunnel.
		sshConnectionMap.remove(sshProperties);
		return ret;
	}
}
