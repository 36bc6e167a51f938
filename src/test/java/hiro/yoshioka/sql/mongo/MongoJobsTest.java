/*
 * Before each test, starts an in-memory mongo-java-server, registers and connects a definition for
 * it, and inserts two people documents through the same parse-and-request path the SQL editor
 * uses. editor turns a statement into a MongoTransactionRequest through the parser factory, and
 * capture refreshes the resource tree and returns the people collection. The tests combine these
 * with count, rename and mirroring requests. After each test the connection is closed before the
 * server is shut down, so every test begins with a fresh server.
 */
package hiro.yoshioka.sql.mongo;

import static hiro.yoshioka.sql.util.LocalDatabases.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.ast.sql.mongo.util.WolfMongoParserUtil;
import hiro.yoshioka.ast.sql.util.ProposalParserFactory;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.engine.MongoTransactionRequest;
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
import hiro.yoshioka.util.SQLDataType;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.mongodb.BasicDBObject;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * The MongoDB jobs, driven through SQLServerThread requests as the program drives them, against
 * mongo-java-server started in-process: connect and capture, statements from the SQL editor, a
 * collection opened from the Explorer, the count report, renaming a field and mirroring into it.
 */
public class MongoJobsTest {

	private MongoServer server;

	private ConnectionProperties p;

	@Before
	public void connectAndInsert() throws Exception {
		LocalDatabases.startServer();
		// MemoryBackend keeps all data in the JVM, so nothing persists from one test to the next.
		server = new MongoServer(new MemoryBackend());
		InetSocketAddress address = server.bind();
		p = new ConnectionProperties();
		p.setDisplayString(LocalDatabases.uniqueName("E_MONGO"));
		p.setDriverName("com.mongodb.Mongo");
		// bind() picks the port, so the host string is built from the bound address.
		p.setHost("127.0.0.1:" + address.getPort());
		p.setAuthenticate("", "", "");
		// Asks capture to read collections and their fields, which captureSamplesFields inspects.
		p.setCaptureWithTableInfo(true);
		p.setCaptureWithColumnInfo(true);
		LocalDatabases.register(p);
		assertTrue(run(new Request(SQLOperationType.CONNECT, p)));
		editor("e_db.people.insert({\"name\":\"ann\", \"age\":30})");
		editor("e_db.people.insert({\"name\":\"bob\", \"age\":17})");
	}

	@After
	public void close() {
		run(new Request(SQLOperationType.CLOSE, p));
		server.shutdownNow();
	}

	/** A statement typed in the SQL editor, sent as ExecuteSQLAction sends it. */
	private ResultSetDataHolder2 editor(String statement) {
		// The factory picks the parser from the connection's driver name and is handed the current
		// resource root.
		WolfMongoParserUtil util = (WolfMongoParserUtil) ProposalParserFactory.createFactory(p.getDriverName())
				.createParserUtil(statement, p.getDBRootResource());
		// The statement is the assertion message, so a parse failure shows which text failed.
		assertTrue(statement, util.parse());
		// doQuery picks between a query that fills a result holder and an update, whose holder
		// reports N, the number of documents affected.
		MongoTransactionRequest req = new MongoTransactionRequest(util.doQuery() ? SQLOperationType.PREPARED_EXECUTE_QUERY
				: SQLOperationType.PREPARED_EXECUTE, p, util.getFirstTable());
		req.setParsedStatement(util);
		req.addSqlStatement(statement);
		run(req);
		return req.getRdh();
	}

	private IDBTable capture() {
		assertTrue(run(new GettingResourceRequest(p)));
		// Databases appear as schemas under the root, found here by name.
		IDBSchema schema = (IDBSchema) p.getDBRootResource().getResource("e_db");
		assertNotNull(schema);
		return schema.getTableResource("people");
	}

	@Test
	public void captureSamplesFields() {
		IDBTable people = capture();
		assertTrue(((IDBColumn) people.getResource("_id")).isPkey());
		// age is typed INTEGER from the sampled values 30 and 17.
		assertEquals(SQLDataType.INTEGER, ((IDBColumn) people.getResource("age")).getDataType());
		assertNotNull(people.getResource("name"));
	}

	@Test
	public void editorStatementsFindInsertUpdateRemove() {
		assertEquals("ann", editor("SELECT name FROM e_db.people WHERE age >= 20").getStringData(0, "name"));
		// Update and delete report N, the number of matched documents; bob matches once.
		assertEquals("1", editor("e_db.people.update({\"name\":\"bob\"},\n{\"$set\":{\"age\":18}})").getStringData(0, "N"));
		assertEquals("18", editor("e_db.people.find({\"name\":\"bob\"})").getStringData(0, "age"));
		assertEquals("1", editor("e_db.people.delete({\"name\":\"bob\"})").getStringData(0, "N"));
		// After the delete only ann is left.
		assertEquals(1, editor("SELECT * FROM e_db.people").getRowCount());
	}

	@Test
	public void openCollectionCountAndRenameField() throws Exception {
		IDBTable people = capture();
		// WolfSelectTableDialog: the collection with the dialog's search document
		MongoTransactionRequest open = new MongoTransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY, p, people);
		// The search document filters the collection: name bob gives age 17.
		open.setQueryUsesedToSearch(new BasicDBObject("name", "bob"));
		run(open);
		assertEquals("17", open.getRdh().getStringData(0, "age"));

		TransactionRequest counts = new TransactionRequest(SQLOperationType.COUNTS, p, new IDBTable[] { people });
		run(counts);
		assertEquals("2", counts.getRdh().getStringData(0, "CNT"));

		// The rename is called directly on the connection's MongoSQL, not through a request.
		MongoSQL sql = (MongoSQL) SQLServerThread.getSQLServer().getTransactionSQL(p);
		assertTrue(sql.canDoOperation(SQLOperationType.RENAME_FIELD));
		sql.renameField((IDBColumn) people.getResource("age"), "years");
		// After the rename no document has age; ann's 30 is now under years.
		assertNull(editor("SELECT * FROM e_db.people").getStringData(0, "age"));
		assertEquals("30", editor("SELECT years FROM e_db.people WHERE name = 'ann'").getStringData(0, "years"));
	}

	@Test
	public void openCollectionReadsNoMoreThanTheMaxRowCount() {
		// WolfSelectTableDialog: the collection with the dialog's max row count
		MongoTransactionRequest open = new MongoTransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY, p, capture());
		open.setQueryUsesedToSearch(new BasicDBObject());
		// The empty filter matches both documents, and the max row count of 1 caps the result.
		open.setMaxRownum(1);
		run(open);
		assertEquals(1, open.getRdh().getRowCount());
	}

	@Test
	public void tableIsMirroredIntoMongo() throws Exception {
		ConnectionProperties from = LocalDatabases.newDefinition(Db.HSQL, LocalDatabases.uniqueName("E_FROM"), true);
		LocalDatabases.register(from);
		run(new Request(SQLOperationType.CONNECT, from));
		try {
			LocalDatabases.execute(from, "CREATE TABLE E_M (ID INTEGER PRIMARY KEY, NAME VARCHAR(20))",
					"INSERT INTO E_M VALUES (1, 'one')", "INSERT INTO E_M VALUES (2, 'two')");
			run(new GettingResourceRequest(from));
			run(new GettingResourceRequest(p));
			// Both the HSQL source and the Mongo target were captured before the request, and
			// schema PUBLIC maps to database e_db.
			MirroringRequest req = new MirroringRequest(from, p);
			req.putSchemaMapping("PUBLIC", "e_db");
			req.putMirroringTable("PUBLIC", "E_M", true);
			assertTrue(run(req));
			// Row 1 is the table row, whose COUNT holds the two copied rows.
			assertEquals("2", req.getRdh().getStringData(1, "COUNT"));
			assertEquals("two", editor("SELECT NAME FROM e_db.E_M WHERE ID = '2'").getStringData(0, "NAME"));
		} finally {
			// Only the source is closed here; @After closes the Mongo connection.
			run(new Request(SQLOperationType.CLOSE, from));
		}
	}
}
