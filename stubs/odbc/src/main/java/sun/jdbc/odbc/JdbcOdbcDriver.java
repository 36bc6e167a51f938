/*
 * A small working replacement of the JDBC-ODBC bridge that old JREs carried (stubs/odbc), which no
 * registry serves: it accepts jdbc:odbc:<DSN>[;attribute=value]* URLs and does its work through the
 * unixODBC driver manager over JNA. Written for this project from the program's calls.
 */
package sun.jdbc.odbc;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The bridge's driver: the DSN and attributes of the URL (and user/password, when given) become the
 * ODBC connection string.
 */
public class JdbcOdbcDriver implements Driver {

	private static final String PREFIX = "jdbc:odbc:";

	static {
		try {
			DriverManager.registerDriver(new JdbcOdbcDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		StringBuilder in = new StringBuilder("DSN=").append(url.substring(PREFIX.length()));
		if (info != null && info.getProperty("user") != null) {
			in.append(";UID=").append(info.getProperty("user"));
		}
		if (info != null && info.getProperty("password") != null) {
			in.append(";PWD=").append(info.getProperty("password"));
		}
		return (Connection) Proxy.newProxyInstance(JdbcOdbcDriver.class.getClassLoader(),
				new Class<?>[] { Connection.class }, new JdbcOdbcConnection(in.toString()));
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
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
}
