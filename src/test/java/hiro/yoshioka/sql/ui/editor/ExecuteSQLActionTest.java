/*
 * Turns editor text into requests through ExecuteSQLAction.createRequest, using the parser that
 * ExecuteSelectedSQLAction creates. It checks the operation chosen and the settings carried. The
 * SQL runs against a SQLite file database in the test config folder. The MongoDB requests are only
 * built, so they need no server. The last test converts SQL to a Java string literal and back.
 */
package hiro.yoshioka.sql.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.sql.engine.MongoTransactionRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.util.LocalDatabases;
import hiro.yoshioka.sql.util.LocalDatabases.Db;

import org.junit.Test;

/**
 * The editor's text or selection becomes the request the execute actions queue, with
 * the editor's row limit, title and updatable flag.
 */
public class ExecuteSQLActionTest {

	/**
	 * Every request is updatable, with a fixed title and a timeout of 30; only maxRows varies.
	 */
	private static TransactionRequest request(ConnectionProperties p, String sql, int maxRows) {
		return ExecuteSQLAction.createRequest(ExecuteSelectedSQLAction.createParserUtil(p, sql), p, maxRows,
				true, "s__EMP.sql", 30);
	}

	@Test
	public void editorTextAndSelectionRunWithTheEditorSettings() throws Exception {
		LocalDatabases.startServer();
		ConnectionProperties p = LocalDatabases.newDefinition(Db.SQLITE, LocalDatabases.uniqueName("E_ED"), true);
		LocalDatabases.register(p);
		LocalDatabases.run(new Request(SQLOperationType.CONNECT, p));
		try {
			// the whole editor text: two statements are sent as one batch
			String text = "CREATE TABLE EMP (ID INTEGER PRIMARY KEY, NAME VARCHAR(10));\n"
					+ "INSERT INTO EMP VALUES (1, 'a'), (2, 'b'), (3, 'c')";
			TransactionRequest batch = request(p, text, 1000);
			// Two statements separated by a semicolon make one EXECUTE_BAT request.
			assertEquals(SQLOperationType.EXECUTE_BAT, batch.operation);
			LocalDatabases.run(batch);

			// a selection of that text runs alone, limited to the editor's max rows
			TransactionRequest query = request(p, "SELECT ID, NAME FROM EMP ORDER BY ID", 2);
			// A single SELECT becomes a prepared query carrying the editor's title, timeout and
			// updatable flag.
			assertEquals(SQLOperationType.PREPARED_EXECUTE_QUERY, query.operation);
			assertEquals("s__EMP.sql", query.getTitle());
			assertEquals(30, query.getTimeOut());
			assertTrue(query.requestForUpdatable);
			LocalDatabases.run(query);
			// Three rows were inserted; maxRows 2 keeps IDs 1 and 2, so row index 1 is b.
			assertEquals(2, query.getRdh().getRowCount());
			assertEquals("b", query.getRdh().getStringData(1, "NAME"));

			// Text of blanks and line breaks gives no request at all.
			assertNull(request(p, " \n ", 1000));
		} finally {
			// Closing in finally releases the connection even when an assertion fails.
			LocalDatabases.run(new Request(SQLOperationType.CLOSE, p));
		}
	}

	@Test
	public void mongoStatementsBecomeMongoRequests() {
		ConnectionProperties p = new ConnectionProperties();
		// Only the driver name marks the definition as MongoDB, and that selects the Mongo
		// statement parsing.
		p.setDriverName("com.mongodb.Mongo");

		TransactionRequest find = request(p, "db.users.find({age: 20})", 100);
		assertTrue(find instanceof MongoTransactionRequest);
		assertEquals(SQLOperationType.PREPARED_EXECUTE_QUERY, find.operation);
		assertEquals("users", find.getIDBTable().getName());
		// The find argument is parsed into the search query, with the number as an Integer.
		assertEquals(20, ((MongoTransactionRequest) find).getQueryUsesedToSearch().get("age"));
		assertEquals(100, find.getMaxRownum());

		TransactionRequest insert = request(p, "db.users.insert({age: 21})", 100);
		// insert is an update-style call, so it becomes PREPARED_EXECUTE instead of a query.
		assertEquals(SQLOperationType.PREPARED_EXECUTE, insert.operation);
	}

	@Test
	public void sqlAndJavaStringConvertBothWays() {
		String sql = "SELECT 'a\"b', '\\n'\n\tFROM DUAL";
		String java = SQL2JavaStringAction.toJava(sql);
		// Each SQL line becomes a quoted literal ending in a space, and the literals are joined by
		// a line break and a plus sign. Double quotes and backslashes are escaped, and the tab
		// becomes \t.
		assertEquals("\"SELECT 'a\\\"b', '\\\\n' \"\n + \"\\tFROM DUAL \"", java);
		// toSQL accepts the literal inside an assignment and restores the line break and tab while
		// dropping the added spaces.
		assertEquals(sql, SQL2JavaStringAction.toSQL("String s = " + java + ";"));
	}
}
