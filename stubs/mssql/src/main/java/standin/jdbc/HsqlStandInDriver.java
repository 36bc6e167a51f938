/*
 * Stand-in JDBC driver (stubs/mssql): no SQL Server, Sybase or FileMaker server can be had here, so
 * their connections are handed on to an embedded HSQLDB database. The database part of the vendor
 * style URL names the HSQLDB database (e.g. mem:sales or file:/home/me/sales). Written for this
 * project from the program's calls; it is not the vendor's driver.
 */
package standin.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hands a connection for a vendor URL on to the embedded HSQLDB engine, in the SQL mode of the
 * stood-in server.
 */
public abstract class HsqlStandInDriver implements Driver {

	private final Pattern fUrlPattern;

	private final String fHsqlProperties;

	/**
	 * @param urlPattern
	 *            the vendor URL; its first group is the HSQLDB database
	 * @param hsqlProperties
	 *            HSQLDB URL properties (the SQL syntax mode), e.g. ";sql.syntax_mss=true"
	 */
	protected HsqlStandInDriver(String urlPattern, String hsqlProperties) {
		fUrlPattern = Pattern.compile(urlPattern, Pattern.CASE_INSENSITIVE);
		fHsqlProperties = hsqlProperties;
	}

	public Connection connect(String url, Properties info) throws SQLException {
		Matcher m = fUrlPattern.matcher(url);
		if (!m.find()) {
			return null;
		}
		return org.hsqldb.jdbc.JDBCDriver.getConnection("jdbc:hsqldb:" + m.group(1) + fHsqlProperties, info);
	}

	public boolean acceptsURL(String url) {
		return url != null && fUrlPattern.matcher(url).find();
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
