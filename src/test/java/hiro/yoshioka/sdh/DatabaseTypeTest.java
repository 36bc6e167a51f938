/*
 * Checks DatabaseType in both directions: a driver class name stored on a ConnectionProperties
 * maps to a type through getDatabaseType, and each type's own driver name maps back to that same
 * type. A third test checks how a column name is quoted for one database when the other side of
 * the mirroring is another database, or null.
 */
package hiro.yoshioka.sdh;

import static org.junit.Assert.assertEquals;

import hiro.yoshioka.sql.params.ConnectionProperties;

import org.junit.Test;

/**
 * The driver name stored in a connection decides the back end through DatabaseType.parse.
 */
public class DatabaseTypeTest {

	/**
	 * Goes through ConnectionProperties instead of calling parse directly, so what is checked is
	 * the path from a stored driver name to a type.
	 */
	private static DatabaseType typeOf(String driverName) {
		ConnectionProperties p = new ConnectionProperties();
		p.setDriverName(driverName);
		return p.getDatabaseType();
	}

	@Test
	public void driverNamesOfConnections() {
		assertEquals(DatabaseType.ORACLE, typeOf("oracle.jdbc.OracleDriver"));
		assertEquals(DatabaseType.MYSQL, typeOf("org.mariadb.jdbc.Driver"));
		assertEquals(DatabaseType.MYSQL, typeOf("com.mysql.cj.jdbc.Driver"));
		assertEquals(DatabaseType.POSTGRES, typeOf("org.postgresql.Driver"));
		assertEquals(DatabaseType.MS_SQLSERVER, typeOf("com.microsoft.sqlserver.jdbc.SQLServerDriver"));
		assertEquals(DatabaseType.SQLITE, typeOf("org.sqlite.JDBC"));
		assertEquals(DatabaseType.HSQL, typeOf("org.hsqldb.jdbc.JDBCDriver"));
		// A driver that matches no type, such as H2, gives UNKNOWN instead of throwing.
		assertEquals(DatabaseType.UNKNOWN, typeOf("org.h2.Driver"));
		// a new connection has no driver name yet
		assertEquals(DatabaseType.UNKNOWN, new ConnectionProperties().getDatabaseType());
	}

	@Test
	public void everyDriverNameOfferedInTheDialogParsesBack() {
		// The round trip covers every constant, so any new constant needs a driver name that
		// parses back to it.
		for (DatabaseType t : DatabaseType.values()) {
			assertEquals(t, typeOf(t.getDriverName()));
		}
	}

	@Test
	public void columnNameQuotingForMirroring() {
		// A plain name without spaces stays unquoted, even when Oracle is mirrored to PostgreSQL.
		assertEquals("NAME", DatabaseType.ORACLE.getQuotedColumnName("NAME", DatabaseType.POSTGRES));
		assertEquals("\"FIRST NAME\"", DatabaseType.POSTGRES.getQuotedColumnName("FIRST NAME", null));
		// MySQL quotes with backticks where PostgreSQL uses double quotes.
		assertEquals("`FIRST NAME`", DatabaseType.MYSQL.getQuotedColumnName("FIRST NAME", DatabaseType.ORACLE));
		// FileMaker names are always quoted, also when written to another database
		assertEquals("\"NAME\"", DatabaseType.HSQL.getQuotedColumnName("NAME", DatabaseType.FILE_MAKER));
		// already quoted names are kept
		assertEquals("\"a b\"", DatabaseType.MYSQL.getQuotedColumnName("\"a b\"", null));
	}
}
