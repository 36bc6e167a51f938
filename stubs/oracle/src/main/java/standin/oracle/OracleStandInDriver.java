package standin.oracle;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import org.hsqldb.jdbc.JDBCDriver;

/**
 * Stand-in for an Oracle server (no Oracle server can be had here): a JDBC driver for
 * <code>jdbc:oracle:thin:@host:port:SID</code> URLs that hands every call on to an embedded HSQLDB
 * database in its Oracle syntax mode, one database per SID in the folder named by the system
 * property <code>oracle.standin.dir</code> (default <code>~/oracle-standin</code>). Host and port
 * are not used. The first user that connects to a new SID becomes its administrator; each user
 * works in the schema of its own name. The database holds the Oracle dictionary views the program
 * reads (schema SYS, built over HSQLDB's INFORMATION_SCHEMA and session tables), DBMS_OUTPUT, and
 * the stand-in's own bookkeeping (schema STANDIN: session info, table locks, statement statistics,
 * compilation errors). {@link OracleStandInSession} takes in the statements HSQLDB refuses.
 */
public class OracleStandInDriver implements Driver {

	private static final String PREFIX = "jdbc:oracle:thin:@";

	private static final Map<String, Database> DATABASES = new HashMap<String, Database>();

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		// Host and port are ignored and only the text after the last ':' or '/' names the
		// database, so @h1:1521:ORCL and @//h2/ORCL open the same one; the Oracle driver connects
		// to the listener at host and port.
		String sid = url.substring(Math.max(url.lastIndexOf(':'), url.lastIndexOf('/')) + 1);
		String user = info.getProperty("user", "").toUpperCase();
		String password = info.getProperty("password", "");
		Database db;
		synchronized (DATABASES) {
			db = DATABASES.get(sid);
			// An unknown SID is created on first connect, and its first user becomes administrator
			// with the password given, where an Oracle listener refuses an unknown SID.
			if (db == null) {
				File dir = new File(System.getProperty("oracle.standin.dir",
						new File(System.getProperty("user.home"), "oracle-standin").getPath()), sid);
				db = new Database("jdbc:hsqldb:file:" + new File(dir, sid).getAbsolutePath()
						+ ";sql.syntax_ora=true;hsqldb.write_delay=false;get_column_name=false", user, password);
				DATABASES.put(sid, db);
			}
		}
		return db.open(user, password);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * One SID: the HSQLDB database and the stand-in's own connection to it, which writes the
	 * bookkeeping outside the users' transactions.
	 */
	static class Database {
		final String fUrl;

		final Connection fSys;

		/** the names the SYS schema holds: a bare one in a statement means SYS.name */
		final Set<String> fDictionary = new HashSet<String>();

		Database(String url, String user, String password) throws SQLException {
			fUrl = url;
			fSys = new JDBCDriver().connect(url, login(user, password));
			Statement st = fSys.createStatement();
			ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = 'STANDIN'");
			rs.next();
			if (rs.getInt(1) == 0) {
				for (String s : OracleDictionary.SCRIPT.split("\n/\n")) {
					st.execute(s);
				}
			}
			st.execute("DELETE FROM STANDIN.SESSION_INFO");
			st.execute("DELETE FROM STANDIN.TM_LOCKS");
			st.execute("DELETE FROM STANDIN.SQL_STATS");
			rs = st.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'SYS'");
			while (rs.next()) {
				fDictionary.add(rs.getString(1));
			}
			st.close();
		}

		private static Properties login(String user, String password) {
			Properties p = new Properties();
			p.setProperty("user", user);
			p.setProperty("password", password);
			return p;
		}

		/**
		 * A user session in the user's own schema (created at its first connection), entered in
		 * V$SESSION.
		 */
		Connection open(String user, String password) throws SQLException {
			Connection con = new JDBCDriver().connect(fUrl, login(user, password));
			long sid;
			synchronized (this) {
				PreparedStatement ps = fSys.prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?");
				ps.setString(1, user);
				ResultSet rs = ps.executeQuery();
				rs.next();
				if (rs.getInt(1) == 0) {
					fSys.createStatement().execute("CREATE SCHEMA \"" + user.replace("\"", "\"\"") + "\" AUTHORIZATION DBA");
				}
				Statement st = con.createStatement();
				st.execute("SET SCHEMA \"" + user.replace("\"", "\"\"") + "\"");
				rs = st.executeQuery("SELECT SESSION_ID() FROM DUAL");
				rs.next();
				sid = rs.getLong(1);
				st.close();
				String machine;
				try {
					machine = InetAddress.getLocalHost().getHostName();
				} catch (Exception e) {
					machine = "localhost";
				}
				update("INSERT INTO STANDIN.SESSION_INFO (SID, OSUSER, PROCESS, MACHINE, PROGRAM) VALUES (?, ?, ?, ?, ?)", sid,
						System.getProperty("user.name"), ManagementFactory.getRuntimeMXBean().getName(), machine,
						"JDBC Thin Client");
			}
			return OracleStandInSession.wrap(this, con, sid, user);
		}

		/**
		 * Runs a statement of the stand-in's bookkeeping (auto-commit) with the values as parameters.
		 */
		synchronized void update(String sql, Object... values) throws SQLException {
			PreparedStatement ps = fSys.prepareStatement(sql);
			try {
				for (int i = 0; i < values.length; i++) {
					ps.setObject(i + 1, values[i]);
				}
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		}

		/**
		 * Adds one execution of a statement to V$SQL.
		 */
		synchronized void record(String schema, String sql, long micros, long rows) throws SQLException {
			update("MERGE INTO STANDIN.SQL_STATS S USING (VALUES (CAST(? AS INT), CAST(? AS VARCHAR(128)))) AS N(H, P)"
					+ " ON S.HASH_VALUE = N.H AND S.PARSING_SCHEMA_NAME = N.P"
					+ " WHEN MATCHED THEN UPDATE SET EXECUTIONS = EXECUTIONS + 1, ELAPSED_TIME = ELAPSED_TIME + ?, ROWS_PROCESSED = ROWS_PROCESSED + ?"
					+ " WHEN NOT MATCHED THEN INSERT (HASH_VALUE, PARSING_SCHEMA_NAME, SQL_TEXT, EXECUTIONS, ELAPSED_TIME, ROWS_PROCESSED, FIRST_LOAD_TIME)"
					+ " VALUES (N.H, N.P, ?, 1, ?, ?, LOCALTIMESTAMP)", sql.hashCode(), schema, micros, rows, sql, micros, rows);
		}
	}
}
