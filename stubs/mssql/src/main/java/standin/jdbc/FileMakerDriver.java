/*
 * Stand-in JDBC driver for FileMaker (stubs/mssql): an embedded HSQLDB database in its plain mode.
 * URL: jdbc:filemaker://localhost/<HSQLDB database, e.g. mem:sales>.
 */
package standin.jdbc;

/**
 * FileMaker stand-in on plain HSQLDB.
 */
public class FileMakerDriver extends HsqlStandInDriver {

	public FileMakerDriver() {
		super("^jdbc:filemaker://[^/]+/(.+)", "");
	}
}
