/*
 * Stand-in JDBC driver for SQL Server (stubs/mssql): an embedded HSQLDB database in SQL Server
 * syntax mode. URL: jdbc:sqlserver://localhost;databaseName=<HSQLDB database, e.g. mem:sales>.
 */
package standin.jdbc;

/**
 * SQL Server stand-in on HSQLDB (sql.syntax_mss).
 */
public class SqlServerDriver extends HsqlStandInDriver {

	public SqlServerDriver() {
		super("^jdbc:sqlserver://[^;]+;.*databaseName=([^;]+)", ";sql.syntax_mss=true");
	}
}
