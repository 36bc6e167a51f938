/*
 * Stand-in JDBC driver for Sybase (stubs/mssql): an embedded HSQLDB database in SQL Server syntax
 * mode (the dialect both share). URL: jdbc:sybase:Tds:localhost:5000/<HSQLDB database, e.g. mem:sales>.
 */
package standin.jdbc;

/**
 * Sybase stand-in on HSQLDB (sql.syntax_mss).
 */
public class SybaseDriver extends HsqlStandInDriver {

	public SybaseDriver() {
		super("^jdbc:sybase:Tds:[^/]+/(.+)", ";sql.syntax_mss=true");
	}
}
