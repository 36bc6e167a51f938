/*
 * Runs the data-layer operations once for each LocalDatabases.Db value, sending them as
 * SQLServerThread requests through LocalDatabases.run or the request queue. Each database's
 * connection definition is created and registered on first use and kept in a static map across the
 * parameterized instances; a test that finds it closed connects again, and all definitions are
 * closed once after the class. Before each test a uniquely named table with rows 1 'one' and 2
 * 'two' is created, and it is dropped afterwards, so no two tests share rows. Tests that need a
 * feature of particular back ends skip the others with assumeTrue.
 */
package hiro.yoshioka.sql;

import static hiro.yoshioka.sql.util.LocalDatabases.execute;
import static hiro.yoshioka.sql.util.LocalDatabases.readCommitted;
import static hiro.yoshioka.sql.util.LocalDatabases.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import hiro.yoshioka.ast.sql.util.WolfProposalParserUtil;
import hiro.yoshioka.sdh.BindObject;
import hiro.yoshioka.sdh2.ReflectionPreparedStatement;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.CallRequest;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.RequestAdaptor;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBResourceType;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBSequence;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.xml.DBCrossRefferenceValue;
import hiro.yoshioka.sql.resource.xml.DBTableValue;
import hiro.yoshioka.sql.resource.view.action.FunctionExecuteAction;
import hiro.yoshioka.sql.util.SQLHistoryData;
import hiro.yoshioka.sql.util.SQLHistoryManager;
import hiro.yoshioka.sql.util.SQLUtil2;
import hiro.yoshioka.sql.util.LocalDatabases;
import hiro.yoshioka.sql.util.LocalDatabases.Db;
import hiro.yoshioka.util.SQLDataType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * The user jobs of the data layer, driven through SQLServerThread requests
 * the way the program drives them, against PostgreSQL, MariaDB (MySQL class), SQLite and the local
 * HSQL server. Each test works on its own table.
 */
@RunWith(Parameterized.class)
public class JdbcJobsTest {

	/**
	 * The name pattern puts the Db constant into each test's displayed name.
	 */
	@Parameters(name = "{0}")
	public static Object[] databases() {
		return Db.values();
	}

	/**
	 * Static, so a definition and its connection are made once per database and then reused by
	 * every test of every parameter instance.
	 */
	private static final Map<Db, ConnectionProperties> DEFINITIONS = new EnumMap<Db, ConnectionProperties>(Db.class);

	private final Db db;

	private ConnectionProperties p;

	/**
	 * Taken from uniqueName for each test, so a table left behind by an aborted run does not clash
	 * with a new one.
	 */
	private String table;

	public JdbcJobsTest(Db db) {
		this.db = db;
	}

	@Before
	public void connectAndCreateTable() throws Exception {
		LocalDatabases.startServer();
		p = DEFINITIONS.get(db);
		// The first test for this database creates and registers its definition; auto-commit is
		// switched on only for SQLite.
		if (p == null) {
			// SQLite runs in auto-commit: its commit and rollback do nothing
			p = LocalDatabases.newDefinition(db, "E_" + db, db == Db.SQLITE);
			LocalDatabases.register(p);
			DEFINITIONS.put(db, p);
		}
		// A test may leave the connection closed, so it is reopened here, and every test starts
		// connected.
		if (!p.isConnected()) {
			assertTrue(run(new Request(SQLOperationType.CONNECT, p)));
		}
		table = LocalDatabases.uniqueName("e_t");
		execute(p, "CREATE TABLE " + table + " (ID INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(20))",
				"INSERT INTO " + table + " VALUES (1, 'one')", "INSERT INTO " + table + " VALUES (2, 'two')");
	}

	@After
	public void dropTable() {
		// The DROP below needs an open connection, even when the test ended disconnected.
		if (!p.isConnected()) {
			run(new Request(SQLOperationType.CONNECT, p));
		}
		execute(p, "DROP TABLE " + table);
	}

	@AfterClass
	public static void closeAll() {
		for (ConnectionProperties p : DEFINITIONS.values()) {
			run(new Request(SQLOperationType.CLOSE, p));
			assertFalse(p.isConnected());
		}
		DEFINITIONS.clear();
	}

	/**
	 * The definition's transaction SQL object from the server thread, used for direct calls and
	 * capability checks outside the request queue.
	 */
	private ITransactionSQL sql() {
		return SQLServerThread.getSQLServer().getTransactionSQL(p);
	}

	/**
	 * Runs a full capture, then looks the table up under the schema named by db.schema; the test
	 * fails here if either one is missing.
	 */
	private IDBTable captureTable() {
		assertTrue(run(new GettingResourceRequest(p)));
		IDBSchema schema = (IDBSchema) p.getDBRootResource().getResource(db.schema);
		assertNotNull("schema " + db.schema, schema);
		IDBTable t = schema.getTableResource(table);
		assertNotNull("table " + table, t);
		return t;
	}

	/**
	 * Runs through the definition's own session, so it sees changes that are not yet committed,
	 * which rollbackUndoesAndCommitKeeps depends on before it rolls back.
	 */
	private String selectName(int id) {
		TransactionRequest req = new TransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY, p,
				"SELECT NAME FROM " + table + " WHERE ID = " + id);
		run(req);
		return req.getRdh().getStringData(0, "NAME");
	}

	/** Connect, capture the schema with tables and columns, refresh one table, close. */
	@Test
	public void captureAndRefreshResources() {
		IDBTable t = captureTable();
		assertTrue(((IDBColumn) t.getResource("ID")).isPkey());
		assertFalse(((IDBColumn) t.getResource("NAME")).isPkey());

		execute(p, "ALTER TABLE " + table + " ADD COLUMN NOTE VARCHAR(10)");
		GettingResourceRequest one = new GettingResourceRequest(p);
		// ONLY_TABLE with a selection refreshes that table object itself, so t gains NOTE and now
		// has 3 columns without a new capture.
		one.targetType = GettingResourceRequest.GettingTarget.ONLY_TABLE;
		one.selectionResource = t;
		assertTrue(run(one));
		assertEquals(3, t.getColumns().length);
		assertNotNull(t.getResource("NOTE"));

		// Closing and reconnecting must flip isConnected each way; the next test then starts
		// connected.
		assertTrue(run(new Request(SQLOperationType.CLOSE, p)));
		assertFalse(p.isConnected());
		assertTrue(run(new Request(SQLOperationType.CONNECT, p)));
		assertTrue(p.isConnected());
	}

	/** A capture takes the foreign keys; the referenced table knows them as the diagram reads it. */
	@Test
	public void captureTakesForeignKeys() {
		String child = LocalDatabases.uniqueName("e_c");
		execute(p, "CREATE TABLE " + child + " (ID INTEGER NOT NULL PRIMARY KEY, PID INTEGER, FOREIGN KEY (PID) REFERENCES "
				+ table + " (ID))");
		try {
			// The parent table's cross references list the child's single foreign key. The column
			// name is upper-cased because the back ends report unquoted names in different cases.
			DBCrossRefferenceValue[] cross = new DBTableValue(captureTable()).getCrossRefferenceValue();
			assertEquals(1, cross.length);
			assertEquals("PID", cross[0].getFkList().first().getColumn().toUpperCase());
		} finally {
			// The child is dropped here, before @After drops the parent it references.
			execute(p, "DROP TABLE " + child);
		}
	}

	/** EXPLAIN_PLAN answers the plan of a SELECT as rows. */
	@Test
	public void explainPlanReturnsThePlanRows() {
		assumeTrue(db == Db.POSTGRES);
		TransactionRequest req = new TransactionRequest(SQLOperationType.EXPLAIN_PLAN, p, "SELECT * FROM " + table);
		assertTrue(run(req));
		// PostgreSQL folds unquoted names to lower case, so the plan line of a full scan names the
		// table in lower case.
		assertTrue(req.getRdh().getStringData(0, "QUERY PLAN").startsWith("Seq Scan on " + table.toLowerCase()));
	}

	/** The plan of a DELETE is shown without deleting the rows. */
	@Test
	public void explainPlanOfADeleteKeepsTheRows() throws Exception {
		assumeTrue(db == Db.POSTGRES);
		assertTrue(run(new TransactionRequest(SQLOperationType.EXPLAIN_PLAN, p, "DELETE FROM " + table)));
		// Both rows are still committed after the plan request for the DELETE.
		assertEquals("2", readCommitted(p, "SELECT COUNT(*) FROM " + table));
	}

	/** A queued SELECT with a bind comes back as rows and lands in the SQL history. */
	@Test
	public void queuedSelectReturnsRowsAndIsRecorded() throws Exception {
		String statement = "SELECT ID, NAME FROM " + table + " WHERE NAME = ?";
		// The single bind "two" fills the ? in the WHERE clause.
		TransactionRequest req = new TransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY, p, statement,
				new Object[] { "two" }, null);
		// putRequest returns at once and the request runs on the server thread; the listener
		// passes the result across through the array, and await gives it at most 60 seconds.
		final CountDownLatch done = new CountDownLatch(1);
		final Object[] result = new Object[1];
		req.addListener(new RequestAdaptor() {
			@Override
			public void called_done(Request request, SQLOperationType operation, ConnectionProperties properties, Object arg) {
				result[0] = arg;
				done.countDown();
			}
		});
		SQLServerThread.putRequest(req);
		assertTrue(done.await(60, TimeUnit.SECONDS));
		ResultSetDataHolder2 rdh = req.getRdh();
		// The argument given to called_done is the same holder that the request keeps.
		assertSame(rdh, result[0]);
		assertEquals(1, rdh.getRowCount());
		assertEquals("2", rdh.getStringData(0, "ID"));
		assertEquals("two", rdh.getStringData(0, "NAME"));
		assertEquals(statement, rdh.getSqlStatement());

		SQLHistoryData history = null;
		// The history is searched up to 50 times with a 100 ms pause each, about five seconds. It
		// is matched on both the statement and the connection, because tables of other databases
		// can share the same unique name.
		for (int i = 0; i < 50 && history == null; i++) {
			for (SQLHistoryData h : SQLHistoryManager.getInstance().getHistory(table)) {
				if (h.getSQLStatement().equals(statement) && h.getDisplayString().equals(p.getDisplayString())) {
					history = h;
				}
			}
			Thread.sleep(100);
		}
		assertNotNull("history of " + statement, history);
		assertEquals("two", history.getBindData());
		assertEquals(1, history.getReturnedRows());
	}

	/** The editor text is split into one batch request; a ';' inside a literal stays in it. */
	@Test
	public void editorTextIsSplitIntoABatch() throws Exception {
		// Worked: the "-- @bar" comment turns on the bar graph; the first UPDATE ends at the ';'
		// after the closing quote, not at the one inside 'a;b'; the second ends at the line
		// holding only "/". That gives two statements.
		String text = "-- @bar\nUPDATE " + table + " SET NAME = 'a;b' WHERE ID = 1;\n"
				+ "UPDATE " + table + " SET NAME = 'x' WHERE ID = 2\n/\n";
		TransactionRequest req = new WolfProposalParserUtil(text, p.getDBRootResource()).createTransactionRequest(p);
		assertEquals(SQLOperationType.EXECUTE_BAT, req.operation);
		assertEquals(2, req.getSQLStatements().length);
		assertTrue(req.getCommentInfo().supportBarGraph);
		run(req);
		// Without auto-commit the batch's changes must be committed before they are read back.
		if (!p.isAutoCommit()) {
			run(new Request(SQLOperationType.COMMIT, p));
		}
		assertEquals("a;b", readCommitted(p, "SELECT NAME FROM " + table + " WHERE ID = 1"));
		assertEquals("x", readCommitted(p, "SELECT NAME FROM " + table + " WHERE ID = 2"));
	}

	/** With auto-commit off an UPDATE is undone by ROLLBACK and kept by COMMIT. */
	@Test
	public void rollbackUndoesAndCommitKeeps() throws Exception {
		assumeTrue("SQLite runs in auto-commit", db != Db.SQLITE);
		String update = "UPDATE " + table + " SET NAME = 'changed' WHERE ID = 1";
		run(new TransactionRequest(SQLOperationType.PREPARED_EXECUTE, p, update));
		assertEquals("changed", selectName(1));
		// An uncommitted UPDATE makes COMMIT possible; after the COMMIT below it is no longer
		// possible.
		assertTrue(sql().canDoOperation(SQLOperationType.COMMIT));
		assertTrue(run(new Request(SQLOperationType.ROLLBACK, p)));
		assertEquals("one", selectName(1));

		run(new TransactionRequest(SQLOperationType.PREPARED_EXECUTE, p, update));
		assertTrue(run(new Request(SQLOperationType.COMMIT, p)));
		assertFalse(sql().canDoOperation(SQLOperationType.COMMIT));
		assertEquals("changed", readCommitted(p, "SELECT NAME FROM " + table + " WHERE ID = 1"));
	}

	/** Refresh sends CONNECT to a connected definition; its open transaction stays and COMMIT keeps it. */
	@Test
	public void refreshKeepsTheOpenTransaction() throws Exception {
		// The table stands for the open transaction; PostgreSQL runs CREATE TABLE inside a
		// transaction.
		assumeTrue("PostgreSQL makes a table inside the transaction", db == Db.POSTGRES);
		// a table rather than an updated row, which the replaced session would keep locked
		String created = table + "_r";
		run(new TransactionRequest(SQLOperationType.PREPARED_EXECUTE, p, "CREATE TABLE " + created + " (ID INTEGER)"));
		// CONNECT on a definition that is already connected is the refresh; the COMMIT after it
		// must still commit the table created before it.
		assertTrue(run(new Request(SQLOperationType.CONNECT, p)));
		assertTrue(run(new Request(SQLOperationType.COMMIT, p)));
		// A count of 0 from another read shows the created table exists and was committed.
		assertEquals("0", readCommitted(p, "SELECT COUNT(*) FROM " + created));
		execute(p, "DROP TABLE " + created);
	}

	/** An edited cell of an updatable result is written back by primary key. */
	@Test
	public void editedCellIsWrittenBack() throws Exception {
		IDBTable t = captureTable();
		TransactionRequest req = new TransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY, p,
				"SELECT ID, NAME FROM " + table + " ORDER BY ID", null, t);
		// The captured table passed in the request together with this flag makes the result
		// updatable, as isForUpdate confirms.
		req.requestForUpdatable = true;
		run(req);
		ResultSetDataHolder2 rdh = req.getRdh();
		assertTrue(rdh.isForUpdate());
		// The table and schema names and the key positions of the captured table let reflect build
		// an UPDATE keyed by ID.
		rdh.setNamedInformationFromIDBTable(t, t.getParent().getName());
		rdh.setPkPositions(t.getPkPositions());
		// Row index 1 is ID 2 under ORDER BY ID.
		rdh.changeString(1, "NAME", "edited");
		ReflectionPreparedStatement[] statements = rdh.reflect();
		assertEquals(1, statements.length);
		// Executed directly on the transaction SQL object, outside the request queue.
		sql().execute(statements[0]);
		if (!p.isAutoCommit()) {
			run(new Request(SQLOperationType.COMMIT, p));
		}
		assertEquals("edited", readCommitted(p, "SELECT NAME FROM " + table + " WHERE ID = 2"));
		assertEquals("one", readCommitted(p, "SELECT NAME FROM " + table + " WHERE ID = 1"));
	}

	/** Record counts of one table and of several tables. */
	@Test
	public void countReport() {
		IDBTable t = captureTable();
		TransactionRequest count = new TransactionRequest(SQLOperationType.COUNT, p, t);
		run(count);
		assertEquals(2, count.getResultCount());
		TransactionRequest counts = new TransactionRequest(SQLOperationType.COUNTS, p, new IDBTable[] { t, t });
		run(counts);
		assertEquals(2, counts.getRdh().getRowCount());
		assertEquals("2", counts.getRdh().getStringData(1, "CNT"));
	}

	/**
	 * A captured function (a procedure with an OUT parameter on HSQL) is called with the IN value
	 * and the result comes back, the parameters placed in the order of the captured columns.
	 */
	@Test
	public void storedRoutineIsCalled() {
		assumeTrue("SQLite has no stored routines", db != Db.SQLITE);
		String routine = LocalDatabases.uniqueName("e_f");
		// PostgreSQL and MariaDB get a function returning a * 2; HSQL, the only database left
		// after SQLite is skipped, gets a procedure that sets its OUT parameter b to a * 2.
		switch (db) {
		case POSTGRES:
			execute(p, "CREATE FUNCTION " + routine + "(a integer) RETURNS integer AS 'SELECT a * 2' LANGUAGE SQL");
			break;
		case MARIADB:
			execute(p, "CREATE FUNCTION " + routine + "(a INT) RETURNS INT DETERMINISTIC RETURN a * 2");
			break;
		default:
			execute(p, "CREATE PROCEDURE " + routine + "(IN a INTEGER, OUT b INTEGER) BEGIN ATOMIC SET b = a * 2; END");
		}
		try {
			captureTable();
			IDBSchema schema = (IDBSchema) p.getDBRootResource().getResource(db.schema);
			// On HSQL the procedure is looked up first; the loop over functions replaces it only
			// if a function with the same name was captured too.
			IDBTable f = db == Db.HSQL ? schema.getProcedure(routine) : null;
			for (IDBTable each : schema.getFunctions()) {
				if (each.getName().equalsIgnoreCase(routine)) {
					f = each;
				}
			}
			assertNotNull("routine " + routine, f);
			IDBColumn[] cols = f.getColumns();
			// Worked placeholders: with a return value and columns [return, a], i = 0 adds nothing
			// because "{? = call " already holds its ?, and i = 1 adds "?", giving "{? = call
			// f(?)}". Without one, with columns [a, b], the result is "{call f(?,?)}".
			boolean returns = cols[0].isColumnReturn();
			StringBuilder sql = new StringBuilder(returns ? "{? = call " : "{call ").append(f.getName()).append("(");
			CallRequest call = new CallRequest(null, p);
			for (int i = 0; i < cols.length; i++) {
				if (cols[i].isColumnIn()) {
					// Parameter indexes follow the captured column order, i + 1, and a return
					// value counts as parameter 1.
					call.addParameter(i + 1, new BindObject("21", SQLDataType.INTEGER));
				} else {
					call.addOutPutParameter(cols[i].getName(), i + 1, cols[i].getDataType(), cols[i].getColumnType());
				}
				if (i > 0 || !returns) {
					sql.append(i > (returns ? 1 : 0) ? ",?" : "?");
				}
			}
			call.setSqlStatement(sql.append(")}").toString());
			run(call);
			// Exactly one IN parameter is bound, and its 21 comes back doubled as 42.
			assertEquals(1, call.getInputParameters().length);
			assertEquals("42", call.getOutPutValues()[0]);
		} finally {
			execute(p, "DROP " + (db == Db.HSQL ? "PROCEDURE " : "FUNCTION ") + routine);
		}
	}

	/** A PostgreSQL or HSQL sequence is captured under its schema, with its settings. */
	@Test
	public void sequenceIsCaptured() {
		assumeTrue(db == Db.POSTGRES || db == Db.HSQL);
		String seq = LocalDatabases.uniqueName("e_s");
		execute(p, "CREATE SEQUENCE " + seq + " INCREMENT BY 3");
		try {
			// Sequence capture is switched on only here and back off in finally, because the
			// definition is shared with the other tests.
			p.setCaptureWithSequenceInfo(true);
			captureTable();
			IDBSequence s = ((IDBSchema) p.getDBRootResource().getResource(db.schema)).getSequence(seq);
			assertNotNull("sequence " + seq, s);
			// HSQL and PostgreSQL report the increment under different property names.
			assertEquals("3", s.getPropertyValue(db == Db.HSQL ? "INCREMENT" : "INCREMENT_BY"));
			assertEquals(db == Db.HSQL ? "INTEGER" : "", s.getPropertyValue("DTD_IDENTIFIER"));
		} finally {
			p.setCaptureWithSequenceInfo(false);
			execute(p, "DROP SEQUENCE " + seq);
		}
	}

	/**
	 * A PostgreSQL function with OUT parameters and no return value is called through the SQL
	 * the Explorer's "Execute Function" builds, and that context item is enabled.
	 */
	@Test
	public void functionWithOutParametersIsCalled() {
		assumeTrue(db == Db.POSTGRES);
		String routine = LocalDatabases.uniqueName("e_f");
		// Worked: with a = 17 and b = 5 the function returns q = 17 / 5 = 3 and r = 17 % 5 = 2
		// through its OUT parameters.
		execute(p, "CREATE FUNCTION " + routine
				+ "(a integer, b integer, OUT q integer, OUT r integer) AS 'SELECT a / b, a % b' LANGUAGE SQL");
		try {
			captureTable();
			IDBTable f = null;
			for (IDBTable each : ((IDBSchema) p.getDBRootResource().getResource(db.schema)).getFunctions()) {
				f = each.getName().equals(routine) ? each : f;
			}
			assertNotNull("routine " + routine, f);
			assertTrue(new FunctionExecuteAction(null, f).isEnabled());
			// The call SQL comes from createCallableSql on the captured function, as the Explorer
			// builds it, rather than being assembled here.
			CallRequest call = new CallRequest(SQLUtil2.createCallableSql(f), p);
			IDBColumn[] cols = f.getColumns();
			for (int i = 0; i < cols.length; i++) {
				if (cols[i].isColumnIn()) {
					// The first IN column is bound to 17, the second to 5.
					call.addParameter(i + 1, new BindObject(i == 0 ? "17" : "5", SQLDataType.INTEGER));
				} else {
					call.addOutPutParameter(cols[i].getName(), i + 1, cols[i].getDataType(), cols[i].getColumnType());
				}
			}
			run(call);
			assertArrayEquals(new String[] { "3", "2" }, call.getOutPutValues());
		} finally {
			execute(p, "DROP FUNCTION " + routine);
		}
	}

	/** Create a schema (HSQL), a database (MariaDB) or a login role (PostgreSQL). */
	@Test
	public void createDatabaseResource() throws Exception {
		String name = LocalDatabases.uniqueName("e_r");
		// PostgreSQL creates a login role, MariaDB a database, all others a schema; any database
		// whose transaction SQL cannot do the chosen operation is skipped.
		SQLOperationType op = db == Db.POSTGRES ? SQLOperationType.CREATE_LOGIN_ROLE
				: db == Db.MARIADB ? SQLOperationType.CREATE_DATABASE : SQLOperationType.CREATE_SCHEMA;
		assumeTrue(db + " " + op, sql().canDoOperation(op));
		// The statement text is empty; the name of the new object is passed through setPartName.
		TransactionRequest req = new TransactionRequest(op, p, "");
		req.setPartName(name);
		assertTrue(run(req));
		if (!p.isAutoCommit()) {
			run(new Request(SQLOperationType.COMMIT, p));
		}
		try {
			if (op == SQLOperationType.CREATE_LOGIN_ROLE) {
				assertTrue(sql().getLoginRoles().contains(name));
			} else {
				assertTrue(sql().existsSchema(name));
			}
		} finally {
			// The DROP is chosen to match the kind of object that was created.
			execute(p, (op == SQLOperationType.CREATE_LOGIN_ROLE ? "DROP ROLE " : op == SQLOperationType.CREATE_DATABASE
					? "DROP DATABASE " : "DROP SCHEMA ") + name);
		}
	}

	/** The session list (PostgreSQL, MariaDB). */
	@Test
	public void sessionsAreListed() {
		assumeTrue(db == Db.POSTGRES || db == Db.MARIADB);
		assertTrue(sql().canDoOperation(SQLOperationType.SELECT_SESSION));
		Request req = new Request(SQLOperationType.SELECT_SESSION, p);
		run(req);
		// The list is expected to hold at least one row while the test's own connection is open.
		assertTrue(req.getRdh().getRowCount() > 0);
	}

	/** The table diff (PostgreSQL) lists each column once, with its key, also after a TRUNCATE. */
	@Test
	public void diffListsEachColumnOnceWithItsKey() {
		assumeTrue(db == Db.POSTGRES);
		// The SMALLINT column adds a third column, and TRUNCATE leaves the table with no rows, so
		// the listing must come from the table's definition alone.
		execute(p, "ALTER TABLE " + table + " ADD COLUMN S SMALLINT", "TRUNCATE " + table);
		// Table differences of schema public.
		ResultSetDataHolder2 rdh = sql().getDiffInfoOf(DBResourceType.TABLE, "public", false);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < rdh.getRowCount(); i++) {
			if (table.equalsIgnoreCase(rdh.getStringData(i, "table_name"))) {
				rows.add(rdh.getStringData(i, "column_name") + " " + rdh.getStringData(i, "column_type") + " "
						+ rdh.getStringData(i, "pri_key"));
			}
		}
		// Worked: each column appears once, in lower case with PostgreSQL's internal type names
		// int4, varchar and int2; only id carries "pri", and the others end in an empty key after
		// their trailing space.
		assertEquals("[id int4 pri, name varchar , s int2 ]", rows.toString());
	}
}
