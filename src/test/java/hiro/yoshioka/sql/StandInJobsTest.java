/*
 * Runs the same job sequence once for each row of backEnds, using a driver class and URL loaded
 * from the jar the build writes under target. The sequence is: connect, create and fill a table
 * from multi-statement editor text, capture resources, run a query, produce a count report, and
 * mirror into a local HSQL definition. The constructor builds the ConnectionProperties for one
 * row. connect registers it together with a fresh HSQL target and connects it, and each test calls
 * connect first. A second test runs only for the FILE_MAKER row and checks schema creation, a
 * COUNT taken by its own statement, and sequence capture.
 */
package hiro.yoshioka.sql;

import static hiro.yoshioka.sql.util.LocalDatabases.execute;
import static hiro.yoshioka.sql.util.LocalDatabases.readCommitted;
import static hiro.yoshioka.sql.util.LocalDatabases.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import hiro.yoshioka.ast.sql.util.WolfProposalParserUtil;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.util.LocalDatabases;
import hiro.yoshioka.sql.util.LocalDatabases.Db;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * The SQL Server, Sybase and FileMaker back ends on their stand-in driver (stubs/mssql, the jar the
 * build makes), driven through SQLServerThread requests the way the program drives them: connect,
 * capture, run the editor text, open a table, count report, mirror into the local HSQL server.
 */
@RunWith(Parameterized.class)
public class StandInJobsTest {

	/**
	 * The {0} name pattern labels each run by its DatabaseType, so a failure shows which back end
	 * broke.
	 */
	@Parameters(name = "{0}")
	public static Object[][] backEnds() {
		// Each row holds type, driver class and URL, in the constructor's parameter order. Each
		// URL names its own mem: database, so the back ends do not share tables.
		return new Object[][] { { DatabaseType.MS_SQLSERVER, "standin.jdbc.SqlServerDriver", "jdbc:sqlserver://localhost;databaseName=mem:h16_mss" },
				{ DatabaseType.SYBASE, "standin.jdbc.SybaseDriver", "jdbc:sybase:Tds:localhost:5000/mem:h16_syb" },
				{ DatabaseType.FILE_MAKER, "standin.jdbc.FileMakerDriver", "jdbc:filemaker://localhost/mem:h16_fm" } };
	}

	private final DatabaseType type;

	private final ConnectionProperties p;

	/**
	 * Qualifies every table name and is the key for looking up the captured schema.
	 */
	private final String schema = "PUBLIC";

	/**
	 * JUnit builds a new instance for each parameter row and each test method, so p is fresh in
	 * every run.
	 */
	public StandInJobsTest(DatabaseType type, String driver, String url) {
		this.type = type;
		p = new ConnectionProperties();
		// The display name includes the type and is made unique, because definitions are looked up
		// by display name.
		p.setDisplayString(LocalDatabases.uniqueName("H16_" + type));
		p.setDriverName(driver);
		// The jar path is resolved against the working directory, so the jar must already be built
		// when the tests run.
		p.setDriverFilePath(new File("target/WolfDBManagerID-1.0.0-standin-mssql.jar").getAbsolutePath());
		p.setURLString(url);
		p.setAuthenticate(null, "sa", "");
		// Auto-commit is on, so the editor's CREATE and INSERTs are visible to the later queries
		// and to the mirror without a COMMIT request.
		p.setAutoCommit(true);
		p.setCaptureWithTableInfo(true);
		p.setCaptureWithColumnInfo(true);
	}

	/** Registers the stand-in and a local HSQL server definition (returned) and connects the stand-in. */
	private ConnectionProperties connect() throws Exception {
		// Must precede register and the CONNECT below.
		LocalDatabases.startServer();
		ConnectionProperties to = LocalDatabases.newDefinition(Db.HSQL, LocalDatabases.uniqueName("H16_TO"), false);
		LocalDatabases.register(p, to);
		assertTrue(run(new Request(SQLOperationType.CONNECT, p)));
		// CONNECT must set the type that matches this parameter row.
		assertEquals(type, p.getDatabaseType());
		return to;
	}

	@Test
	public void jobsRunOnTheStandIn() throws Exception {
		ConnectionProperties to = connect();
		// Upper-cased so the same string works in SQL and as the lookup key for the captured
		// table.
		String table = LocalDatabases.uniqueName("H16_T").toUpperCase();
		// Three statements separated by semicolons in one text, which is handed to the parser as a
		// whole, as the editor would send it.
		String text = "CREATE TABLE " + schema + "." + table + " (ID INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(20));\n"
				+ "INSERT INTO " + schema + "." + table + " VALUES (1, 'one');\n"
				+ "INSERT INTO " + schema + "." + table + " VALUES (2, 'two')\n";
		// The result is not asserted here. The capture and column checks below fail if the table
		// was not created.
		run(new WolfProposalParserUtil(text, p.getDBRootResource()).createTransactionRequest(p));

		// Capture runs after the CREATE so that the new table is in the resource tree.
		assertTrue(run(new GettingResourceRequest(p)));
		IDBSchema s = (IDBSchema) p.getDBRootResource().getResource(schema);
		assertNotNull(schema, s);
		IDBTable t = s.getTableResource(table);
		assertNotNull(table, t);
		assertEquals(2, t.getColumns().length);

		// This constructor form takes only the statement text and no bind values.
		TransactionRequest open = new TransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY, p,
				"SELECT ID, NAME FROM " + schema + "." + table + " ORDER BY ID");
		run(open);
		assertEquals(2, open.getRdh().getRowCount());
		// Ordered by ID, so row 1 is ID 2 with name two.
		assertEquals("two", open.getRdh().getStringData(1, "NAME"));

		TransactionRequest counts = new TransactionRequest(SQLOperationType.COUNTS, p, new IDBTable[] { t });
		run(counts);
		assertEquals("2", counts.getRdh().getStringData(0, "CNT"));

		// The target is connected only for mirroring. Its drop and close sit in finally, so they
		// run even if the mirror assertions fail.
		run(new Request(SQLOperationType.CONNECT, to));
		try {
			run(new GettingResourceRequest(to));
			MirroringRequest mirror = new MirroringRequest(p, to);
			mirror.putSchemaMapping(schema, "PUBLIC");
			mirror.putMirroringTable(schema, table, true);
			assertTrue(run(mirror));
			// Nothing was updated in this test, so both rows keep their inserted names, one and
			// two, for a count of 2.
			assertEquals("2", readCommitted(to, "SELECT COUNT(*) FROM PUBLIC." + table + " WHERE NAME IN ('one', 'two')"));
		} finally {
			execute(to, "DROP TABLE IF EXISTS PUBLIC." + table);
			run(new Request(SQLOperationType.CLOSE, to));
			// The source table is dropped first, then p is closed. The close must report success
			// and leave p disconnected.
			execute(p, "DROP TABLE " + schema + "." + table);
			assertTrue(run(new Request(SQLOperationType.CLOSE, p)));
			assertFalse(p.isConnected());
		}
	}

	/** FileMaker: create a schema; a COUNT request that carries its own statement is counted by it. */
	@Test
	public void fileMakerCreatesSchemaAndCountsByStatement() throws Exception {
		// Runs for the FILE_MAKER row only. assumeTrue marks the other rows as skipped rather than
		// failed.
		assumeTrue(type == DatabaseType.FILE_MAKER);
		// The returned target is not used; only p is connected.
		connect();
		String name = LocalDatabases.uniqueName("H16_S").toUpperCase();
		// The statement text is empty because the schema name is passed through setPartName
		// instead.
		TransactionRequest create = new TransactionRequest(SQLOperationType.CREATE_SCHEMA, p, "");
		create.setPartName(name);
		assertTrue(run(create));
		try {
			// Checks through the server's transaction object for p, without relying on the
			// resource tree.
			assertTrue(SQLServerThread.getSQLServer().getTransactionSQL(p).existsSchema(name));
			execute(p, "CREATE TABLE " + name + ".T (ID INTEGER)", "INSERT INTO " + name + ".T VALUES (1)",
					"INSERT INTO " + name + ".T VALUES (2)", "INSERT INTO " + name + ".T VALUES (3)");
			// The table holds IDs 1, 2 and 3, and WHERE ID > 1 leaves 2 and 3. The count taken
			// from this statement must therefore be 2, not the table's 3 rows.
			TransactionRequest count = new TransactionRequest(SQLOperationType.COUNT, p,
					"SELECT COUNT(*) CNT FROM " + name + ".T WHERE ID > 1");
			run(count);
			assertEquals(2, count.getResultCount());

			execute(p, "CREATE SEQUENCE " + name + ".S1 INCREMENT BY 2", "CREATE SEQUENCE " + name + ".S2 INCREMENT BY 5");
			// Set only now, so only this capture reads sequences. Each sequence must come back
			// with its own INCREMENT: 2 for S1 and 5 for S2.
			p.setCaptureWithSequenceInfo(true);
			assertTrue(run(new GettingResourceRequest(p)));
			IDBSchema s = (IDBSchema) p.getDBRootResource().getResource(name);
			assertEquals("2", s.getSequence("S1").getPropertyValue("INCREMENT"));
			assertEquals("5", s.getSequence("S2").getPropertyValue("INCREMENT"));
		} finally {
			// CASCADE removes the table and both sequences together with the schema.
			execute(p, "DROP SCHEMA " + name + " CASCADE");
			run(new Request(SQLOperationType.CLOSE, p));
		}
	}
}
