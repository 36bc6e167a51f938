/*
 * Runs the Cassandra jobs against a server process that a shell script launches once for the class
 * on free ports, writing its output to target/cassandra-test.log. Setup waits up to ten minutes
 * for the port to accept a connection. It then creates a keyspace through a connection to system
 * and a two-row item table through a connection to the new keyspace. These statements go through
 * editor(), which parses the text with the parser the SQL editor uses and runs the request the
 * parser builds. All tests share that connection and table, and the server is destroyed after the
 * last one.
 */
package hiro.yoshioka.sql.cassandra;

import static hiro.yoshioka.sql.util.LocalDatabases.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.ast.sql.util.ProposalParserFactory;
import hiro.yoshioka.ast.sql.util.ProposalableParserUtil;
import hiro.yoshioka.sdh.BindObject;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.util.LocalDatabases;
import hiro.yoshioka.sql.util.LocalDatabases.Db;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Cassandra jobs, driven through SQLServerThread requests as the program drives them, against
 * Cassandra 5.0.9 started in its own JVM by stubs/serve.sh: connect and capture, statements from
 * the SQL editor, a table opened from the Explorer and the count report.
 */
public class CassandraJobsTest {

	/**
	 * Server process; destroyed and waited for in stopServer().
	 */
	private static Process server;

	/**
	 * Port chosen by freePort(), given to the script and put into every connection URL.
	 */
	private static int port;

	private static ConnectionProperties p;

	@BeforeClass
	public static void startServerAndCreateTable() throws Exception {
		LocalDatabases.startServer();
		port = freePort();
		// The script gets the server kind, the client port and a second free port.
		ProcessBuilder pb = new ProcessBuilder("stubs/serve.sh", "cassandra", String.valueOf(port),
				String.valueOf(freePort()));
		new File("target").mkdirs();
		pb.redirectErrorStream(true).redirectOutput(new File("target/cassandra-test.log"));
		server = pb.start();
		// A deadline of 600000 ms; the loop polls once a second and fails early if the process has
		// exited.
		long end = System.currentTimeMillis() + 600000;
		while (!listening(port)) {
			assertTrue("Cassandra did not start, see target/cassandra-test.log",
					server.isAlive() && System.currentTimeMillis() < end);
			Thread.sleep(1000);
		}
		// a keyspace is made from a connection to the system keyspace, the table from one to it
		ConnectionProperties system = define("system");
		editor(system, "CREATE KEYSPACE e_ks WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}");
		// The system connection is only needed to make the keyspace and is closed right away.
		run(new Request(SQLOperationType.CLOSE, system));
		p = define("e_ks");
		editor(p, "CREATE TABLE item (id int PRIMARY KEY, name text, price double)");
		editor(p, "INSERT INTO item (id, name, price) VALUES (1, 'pen', 1.5)");
		editor(p, "INSERT INTO item (id, name, price) VALUES (2, 'ink', 3.0)");
	}

	@AfterClass
	public static void stopServer() throws Exception {
		if (p != null && p.isConnected()) {
			run(new Request(SQLOperationType.CLOSE, p));
		}
		server.destroy();
		server.waitFor();
	}

	private static ConnectionProperties define(String keyspace) throws Exception {
		ConnectionProperties c = new ConnectionProperties();
		c.setDisplayString(LocalDatabases.uniqueName("E_CASSANDRA"));
		c.setDriverName("com.datastax.driver.core.Cluster");
		c.setURLString("127.0.0.1:" + keyspace + ":" + port);
		c.setAuthenticate("", "", "");
		c.setCaptureWithTableInfo(true);
		c.setCaptureWithColumnInfo(true);
		LocalDatabases.register(c);
		assertTrue(run(new Request(SQLOperationType.CONNECT, c)));
		return c;
	}

	/** A statement typed in the SQL editor, sent as ExecuteSQLAction sends it. */
	private static ResultSetDataHolder2 editor(ConnectionProperties c, String statement) {
		// The parser factory is picked by driver name, and its util parses against c's captured
		// resources to decide which request to build.
		ProposalableParserUtil util = (ProposalableParserUtil) ProposalParserFactory.createFactory(c.getDriverName())
				.createParserUtil(statement, c.getDBRootResource());
		util.parse();
		TransactionRequest req = util.createTransactionRequest(c);
		run(req);
		return req.getRdh();
	}

	@Test
	public void captureKeyspacesTablesAndColumns() {
		assertTrue(run(new GettingResourceRequest(p)));
		IDBSchema ks = (IDBSchema) p.getDBRootResource().getResource("e_ks");
		assertNotNull(ks);
		IDBTable item = ks.getTableResource("item");
		// id, name and price make three columns.
		assertEquals(3, item.getColumns().length);
		assertEquals("DOUBLE", ((IDBColumn) item.getResource("price")).getDataTypeString());
		// system_schema is captured too, though the connection's keyspace is e_ks.
		assertNotNull(p.getDBRootResource().getResource("system_schema"));
	}

	@Test
	public void editorOpenTableAndCount() {
		ResultSetDataHolder2 rdh = editor(p, "SELECT name, price FROM item WHERE id = 2");
		assertEquals(1, rdh.getRowCount());
		assertEquals("3.0", rdh.getStringData(0, "price"));

		// A fresh capture gives the table resource the dialog's request carries.
		assertTrue(run(new GettingResourceRequest(p)));
		IDBTable item = ((IDBSchema) p.getDBRootResource().getResource("e_ks")).getTableResource("item");
		// the record selection dialog's request
		TransactionRequest open = new TransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY, p,
				"SELECT * FROM e_ks.item", null, item);
		run(open);
		assertEquals(2, open.getRdh().getRowCount());
		// no more rows than the dialog's maximum
		open = new TransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY, p, "SELECT * FROM e_ks.item", null, item);
		// The maximum row count caps the result at 1 of the table's 2 rows.
		open.setMaxRownum(1);
		run(open);
		assertEquals(1, open.getRdh().getRowCount());

		// the count report, also of a table outside the connection's keyspace
		IDBTable keyspaces = ((IDBSchema) p.getDBRootResource().getResource("system_schema")).getTableResource("keyspaces");
		TransactionRequest counts = new TransactionRequest(SQLOperationType.COUNTS, p, new IDBTable[] { item, keyspaces });
		run(counts);
		assertEquals("2", counts.getRdh().getStringData(0, "CNT"));
		// keyspaces holds at least e_ks and system, so only a count above one is checked.
		assertTrue(Integer.parseInt(counts.getRdh().getStringData(1, "CNT")) > 1);
	}

	@Test
	public void openWithConditionBindsValuesAsTheirColumnsTypes() {
		assertTrue(run(new GettingResourceRequest(p)));
		IDBTable item = ((IDBSchema) p.getDBRootResource().getResource("e_ks")).getTableResource("item");
		// the record selection dialog's request: the typed values with their columns' types
		TransactionRequest open = new TransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY, p,
				"SELECT * FROM e_ks.item WHERE id = ? AND name = ? ALLOW FILTERING", new Object[] {
						new BindObject("2", ((IDBColumn) item.getResource("id")).getDataType()),
						new BindObject("ink", ((IDBColumn) item.getResource("name")).getDataType()) }, item);
		// Each BindObject carries its column's captured type, so 2 is bound for the int id and ink
		// for the text name; ALLOW FILTERING allows the condition on the non-key name.
		run(open);
		assertEquals(1, open.getRdh().getRowCount());
		// Only row 2 matches both values, and its double price reads back as 3.0.
		assertEquals("3.0", open.getRdh().getStringData(0, "price"));
	}

	@Test
	public void mirrorTableOfAnotherKeyspace() throws Exception {
		// The source connects to system, not e_ks, so the mirror reads a table of another keyspace
		// through the schema mapping.
		ConnectionProperties system = define("system");
		ConnectionProperties to = LocalDatabases.newDefinition(Db.HSQL, LocalDatabases.uniqueName("E_TO"), true);
		LocalDatabases.register(to);
		try {
			assertTrue(run(new GettingResourceRequest(system)));
			run(new Request(SQLOperationType.CONNECT, to));
			run(new GettingResourceRequest(to));
			MirroringRequest mirror = new MirroringRequest(system, to);
			// e_ks maps to HSQLDB's PUBLIC schema, where the mirrored table is read as ITEM.
			mirror.putSchemaMapping("e_ks", "PUBLIC");
			mirror.putMirroringTable("e_ks", "item", true);
			assertTrue(run(mirror));
			assertEquals("2", LocalDatabases.readCommitted(to, "SELECT COUNT(*) FROM PUBLIC.ITEM"));
		} finally {
			run(new Request(SQLOperationType.CLOSE, to));
			run(new Request(SQLOperationType.CLOSE, system));
		}
	}

	@Test
	public void editorStatementErrorIsReported() {
		TransactionRequest req = new TransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY, p,
				"SELECT * FROM no_such_table", null, null);
		// Run directly, and the failure on the unknown table is expected as an exception held by
		// the request.
		SQLServerThread.runNowThisRequest(req);
		assertNotNull(req.getException());
	}

	/**
	 * True once a TCP connection to the port succeeds; any exception means the port is not yet
	 * listening.
	 */
	private static boolean listening(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Binding port 0 makes the system pick an unused port, and the socket is closed on return so
	 * the server can take it.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
