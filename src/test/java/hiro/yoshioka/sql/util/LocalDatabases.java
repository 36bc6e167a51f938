package hiro.yoshioka.sql.util;

import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.DBResourceCapturingFilter;
import hiro.yoshioka.sql.params.PropetiesChangeType;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The databases the data-layer tests run against, defined and driven the way the program does it:
 * a connection definition whose driver jar is the one in the local Maven repository, registered
 * in the SQLServerThread that was started on a private config folder.
 */
public class LocalDatabases {

	public enum Db {
		POSTGRES("org.postgresql.Driver", "org/postgresql/postgresql/42.7.4/postgresql-42.7.4.jar", "public"),
		MARIADB("org.mariadb.jdbc.Driver", "org/mariadb/jdbc/mariadb-java-client/3.5.1/mariadb-java-client-3.5.1.jar", "test"),
		/**
		 * The empty schema means SQLite definitions get no capture filter.
		 */
		SQLITE("org.sqlite.JDBC", "org/xerial/sqlite-jdbc/3.47.1.0/sqlite-jdbc-3.47.1.0.jar", ""),
		HSQL("org.hsqldb.jdbcDriver", "org/hsqldb/hsqldb/2.7.4/hsqldb-2.7.4.jar", "PUBLIC");

		public final String driverName;
		public final String jar;
		/** the schema the tests create their tables in */
		public final String schema;

		Db(String driverName, String jar, String schema) {
			this.driverName = driverName;
			// The jar must already be in the local Maven repository under the user's home.
			this.jar = new File(System.getProperty("user.home"), ".m2/repository/" + jar).getAbsolutePath();
			this.schema = schema;
		}
	}

	/**
	 * Null until startServer first runs; all access is through the synchronized startServer.
	 */
	private static File configDir;

	private static final AtomicInteger SEQ = new AtomicInteger();

	/**
	 * Starts the SQL server thread on a private config folder (once) with the SQL history in that
	 * folder too, and returns the folder.
	 */
	public static synchronized File startServer() throws IOException {
		// Runs once per JVM; later calls return the same folder, so all tests share one server and
		// config.
		if (configDir == null) {
			File base = Files.createTempDirectory("e_data_layer").toFile();
			// the program keeps its SQL history in the working directory; the tests keep theirs here
			SQLHistoryManager.getInstance().configFilename = new File(base, "history.xml").getPath();
			SQLHistoryManager.getInstance().clear();
			configDir = new File(base, "w_config");
			SQLServerThread.getSQLServer().init(configDir);
		}
		return configDir;
	}

	/**
	 * A unique lower-case identifier for a table or other object a test creates.
	 */
	public static String uniqueName(String prefix) {
		// The pid remainder separates concurrent test JVMs, the counter separates names within
		// one; e.g. prefix E_ED, pid 123456, third call gives E_ED_3456_3.
		return String.format("%s_%d_%d", prefix, ProcessHandle.current().pid() % 10000, SEQ.incrementAndGet());
	}

	/**
	 * A new connection definition for the database, with table, column and procedure capture on and
	 * the capture limited to the test schema. It is not registered.
	 */
	public static ConnectionProperties newDefinition(Db db, String display, boolean autoCommit) throws IOException {
		ConnectionProperties p = new ConnectionProperties();
		p.setDisplayString(display);
		p.setDriverName(db.driverName);
		p.setDriverFilePath(db.jar);
		p.setAutoCommit(autoCommit);
		p.setCaptureWithTableInfo(true);
		p.setCaptureWithColumnInfo(true);
		p.setCaptureWithProcedureInfo(true);
		p.setCaptureResourceAfterTheConnectProcess(true);
		// An empty schema leaves capture unfiltered.
		if (db.schema.length() > 0) {
			p.setCapturingFilter(DBResourceCapturingFilter.MATCHES);
			// The schema name is added as a pattern that captured schemas must match.
			p.addCalalogRegrex(db.schema);
		}
		switch (db) {
		case POSTGRES:
			p.setURLString("jdbc:postgresql://127.0.0.1:5432/test");
			p.setAuthenticate(null, "postgres", "");
			break;
		case MARIADB:
			p.setURLString("jdbc:mysql://127.0.0.1:3306/test?permitMysqlScheme");
			p.setAuthenticate(null, "root", "");
			break;
		case SQLITE:
			// Each SQLite database is a file named after the display string in the config folder;
			// startServer makes sure that folder is set.
			p.setURLString("jdbc:sqlite:" + new File(startServer(), display + ".db").getAbsolutePath());
			p.setAuthenticate(null, "", "");
			break;
		case HSQL:
			// the local HSQL server that HsqlServerManager starts for this URL
			p.setURLString(String.format("jdbc:hsqldb:hsql://127.0.0.1:%d/e_test", freePort()));
			p.setAuthenticate(null, "SA", "");
			break;
		}
		return p;
	}

	/**
	 * Adds the definitions to the program's connection list (as the connection dialog does).
	 */
	public static void register(ConnectionProperties... definitions) throws Exception {
		SQLServerThread server = SQLServerThread.getSQLServer();
		// The list is a copy; the server changes only through changeConnectionProperties below.
		List<ConnectionProperties> list = server.getConnectionSettingBean().getCloneConnectionList();
		for (ConnectionProperties p : definitions) {
			list.add(p);
		}
		server.changeConnectionProperties(PropetiesChangeType.ADD, list, server.getConnectionSettingBean().getCloneSSHSet());
	}

	/**
	 * Runs a request now, in the calling thread, and fails on an exception it reports.
	 */
	public static boolean run(Request request) {
		// The request runs in this thread and keeps its exception rather than throwing it, so the
		// exception is rethrown here as the failure cause.
		boolean ret = SQLServerThread.runNowThisRequest(request);
		if (request.getException() != null) {
			throw new AssertionError(request + " failed", request.getException());
		}
		return ret;
	}

	/**
	 * Runs the statements through the program (EXECUTE_BAT) and commits them.
	 */
	public static void execute(ConnectionProperties p, String... statements) {
		run(new TransactionRequest(SQLOperationType.EXECUTE_BAT, p, statements));
		// With auto-commit on the statements are already committed.
		if (!p.isAutoCommit()) {
			run(new Request(SQLOperationType.COMMIT, p));
		}
	}

	/**
	 * Reads one value through a separate plain JDBC connection, so only committed data is seen.
	 */
	public static String readCommitted(ConnectionProperties p, String sql) throws Exception {
		Properties info = p.getRelationalDBConnectionProperties();
		// A separate connection does not see what the program's connection has not committed.
		Connection con = DriverManager.getConnection(p.getURLString(), info);
		try {
			Statement st = con.createStatement();
			ResultSet rs = st.executeQuery(sql);
			// First column of the first row, or null when there are no rows; closing the
			// connection ends the statement too.
			return rs.next() ? rs.getString(1) : null;
		} finally {
			con.close();
		}
	}

	private static int freePort() throws IOException {
		// Port 0 lets the system pick a free port; the socket is closed before the port is used.
		ServerSocket s = new ServerSocket(0);
		try {
			return s.getLocalPort();
		} finally {
			s.close();
		}
	}
}
