/*
 * Runs Oracle-specific operations as requests through the request engine on one shared connection,
 * then checks the result holders the requests fill. The connection is set up once before all tests
 * and closed after them, so every test sees the same session and the objects earlier tests
 * created, and each test makes tables under its own names. Three helpers cover the common steps.
 * request() runs a TransactionRequest and returns its holder, capture() re-reads the SCOTT schema
 * tree, and sql() fetches the connection's transaction object from the server thread.
 */
package hiro.yoshioka.sql;

import static hiro.yoshioka.sql.util.LocalDatabases.execute;
import static hiro.yoshioka.sql.util.LocalDatabases.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.sdh.BindObject;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.CallRequest;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.DBResourceCapturingFilter;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.util.LocalDatabases;
import hiro.yoshioka.sql.util.SQLUtil2;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Oracle jobs (connect, capture, DBMS_OUTPUT, procedures with USER_ERRORS, sessions and kill,
 * locks and worst SQL, explain plan, validation check), driven through SQLServerThread and OracleSQL
 * against the Oracle stand-in driver (stubs/oracle) on its own SID.
 */
public class OracleJobsTest {

	/**
	 * The one connection every test uses; set in connect() and closed in close().
	 */
	private static ConnectionProperties p;

	/**
	 * Counter appended to display names by definition(), so the first definition is E_ORACLE1 and
	 * each later one gets the next number.
	 */
	private static int count;

	/**
	 * Runs once, in this order: system property, server start, options on p, registration,
	 * connect; the last check confirms the engine picked its Oracle implementation for this
	 * driver.
	 */
	@BeforeClass
	public static void connect() throws Exception {
		System.setProperty("oracle.standin.dir", Files.createTempDirectory("e_oracle").toString());
		LocalDatabases.startServer();
		p = definition("E_ORACLE");
		// DBMS output and sequence, trigger and DDL capture stay on for the whole class;
		// dbmsOutputLinesComeBack turns the first off for a moment and back on.
		p.setWritableDBMS_PutLine(true);
		p.setCaptureWithSequenceInfo(true);
		p.setCaptureWithTriggerInfo(true);
		p.setCaptureWithDDL(true);
		LocalDatabases.register(p);
		assertTrue(run(new Request(SQLOperationType.CONNECT, p)));
		assertTrue(sql() instanceof OracleSQL);
	}

	@AfterClass
	public static void close() {
		run(new Request(SQLOperationType.CLOSE, p));
	}

	/**
	 * Builds a definition for the SCOTT/tiger login with table, column and procedure capture
	 * filtered by MATCHES against the SCOTT catalog pattern; callers still register and connect
	 * it.
	 */
	private static ConnectionProperties definition(String display) throws Exception {
		ConnectionProperties d = new ConnectionProperties();
		// Pre-increment, so no two definitions share a display name.
		d.setDisplayString(display + (++count));
		d.setDriverName("standin.oracle.OracleStandInDriver");
		d.setDriverFilePath(new File("target/classes").getAbsolutePath());
		d.setURLString("jdbc:oracle:thin:@127.0.0.1:1521:E_ORCL");
		d.setAuthenticate(null, "SCOTT", "tiger");
		// With auto-commit off, the batch in locksAndWorstSql stays open until the explicit
		// ROLLBACK.
		d.setAutoCommit(false);
		d.setCaptureWithTableInfo(true);
		d.setCaptureWithColumnInfo(true);
		d.setCaptureWithProcedureInfo(true);
		d.setCapturingFilter(DBResourceCapturingFilter.MATCHES);
		d.addCalalogRegrex("SCOTT");
		return d;
	}

	/**
	 * Looks up the transaction object the server thread holds for p; tests cast it to OracleSQL
	 * for the DBMS output calls.
	 */
	private static ITransactionSQL sql() {
		return SQLServerThread.getSQLServer().getTransactionSQL(p);
	}

	/**
	 * Runs an operation with an optional statement (null for listings such as sessions, locks or
	 * worst SQL) and returns the result holder the request filled.
	 */
	private static ResultSetDataHolder2 request(SQLOperationType operation, String statement) {
		TransactionRequest req = new TransactionRequest(operation, p, statement);
		run(req);
		return req.getRdh();
	}

	/**
	 * Reloads the resource tree for p, failing the test if capture fails, and returns the SCOTT
	 * schema node; call it again after DDL to see new objects.
	 */
	private static IDBSchema capture() {
		assertTrue(run(new GettingResourceRequest(p)));
		return (IDBSchema) p.getDBRootResource().getResource("SCOTT");
	}

	/** capture: tables, columns with comments, primary keys, sequences and triggers of the user */
	@Test
	public void captureFillsTheExplorer() {
		// DEPT_LOG exists only as the target of the trigger created later in this test.
		execute(p, "CREATE TABLE DEPT (DEPTNO NUMBER(2) PRIMARY KEY, DNAME VARCHAR2(14))",
				"COMMENT ON TABLE DEPT IS 'departments'", "COMMENT ON COLUMN DEPT.DNAME IS 'department name'",
				"CREATE SEQUENCE DEPT_SEQ START WITH 50", "CREATE TABLE DEPT_LOG (DEPTNO NUMBER(2))");
		// a schema without triggers first
		IDBSchema schema = capture();
		IDBTable dept = schema.getTableResource("DEPT");
		assertEquals("departments", dept.getComment());
		IDBColumn deptno = (IDBColumn) dept.getResource("DEPTNO");
		assertTrue(deptno.isPkey());
		assertEquals(2, deptno.getSize());
		IDBColumn dname = (IDBColumn) dept.getResource("DNAME");
		assertFalse(dname.isPkey());
		assertEquals("department name", dname.getComment());
		assertNotNull(schema.getSequence("DEPT_SEQ"));
		// The captured DDL names the columns as DECIMAL(2,0) and VARCHAR(14), not as written, and
		// marks the primary key column NOT NULL.
		assertEquals("CREATE TABLE SCOTT.DEPT (DEPTNO DECIMAL(2,0) NOT NULL, DNAME VARCHAR(14))", dept.getText());
		// The trigger is added after the first capture and shows only after capturing again.
		execute(p, "CREATE TRIGGER DEPT_TRG AFTER INSERT ON DEPT REFERENCING NEW ROW AS N FOR EACH ROW INSERT INTO DEPT_LOG VALUES (N.DEPTNO)");
		assertNotNull(capture().getTrigger("DEPT_TRG"));
	}

	/** SQL run from the editor (a batch): the lines its calls put with dbms_output.put_line come back */
	@Test
	public void dbmsOutputLinesComeBack() throws Exception {
		// off while the batch runs, so that the request does not take the lines to the log first
		p.setWritableDBMS_PutLine(false);
		// Two forms, a CALL statement and an anonymous block, each put one line.
		execute(p, "CALL DBMS_OUTPUT.PUT_LINE('hello ' || 'world')", "begin dbms_output.put_line('second'); end;");
		p.setWritableDBMS_PutLine(true);
		String sep = System.getProperty("line.separator");
		// The buffered lines come back each preceded by the platform line separator: sep + "hello
		// world" + sep + "second".
		assertEquals(sep + "hello world" + sep + "second", ((OracleSQL) sql()).getDBMSLines());
		// A second read right away gives only a separator, so the first read emptied the buffer of
		// its lines.
		assertEquals(sep, ((OracleSQL) sql()).getDBMSLines());
	}

	/** a procedure that compiles reports SUCCESS; one that does not reports its USER_ERRORS row */
	@Test
	public void procedureIsCreatedOrItsErrorsRead() {
		// The result holder for CREATE_TRIG_FNC_PROC has one row whose RESULT is SUCCESS when the
		// procedure compiles.
		ResultSetDataHolder2 ok = request(SQLOperationType.CREATE_TRIG_FNC_PROC,
				"CREATE PROCEDURE GREET(IN WHO VARCHAR(20)) MODIFIES SQL DATA\nBEGIN ATOMIC CALL DBMS_OUTPUT.PUT_LINE('hi ' || WHO); END");
		assertEquals("SUCCESS", ok.getStringData(0, "RESULT"));
		// BROKEN sets an undefined variable, so its result is instead one error row with NAME,
		// TYPE, LINE and TEXT.
		ResultSetDataHolder2 bad = request(SQLOperationType.CREATE_TRIG_FNC_PROC,
				"CREATE PROCEDURE BROKEN()\nBEGIN ATOMIC SET NOSUCH = 1; END");
		try {
			assertEquals(1, bad.getRowCount());
			assertEquals("BROKEN", bad.getStringData(0, "NAME"));
			assertEquals("PROCEDURE", bad.getStringData(0, "TYPE"));
			assertEquals("2", bad.getStringData(0, "LINE"));
			assertTrue(bad.getStringData(0, "TEXT"), bad.getStringData(0, "TEXT").contains("NOSUCH"));
			// the errors of the broken one are not reported for the next one that compiles
			ResultSetDataHolder2 next = request(SQLOperationType.CREATE_TRIG_FNC_PROC,
					"CREATE PROCEDURE GREET_AGAIN() MODIFIES SQL DATA\nBEGIN ATOMIC CALL DBMS_OUTPUT.PUT_LINE('hi'); END");
			assertEquals("SUCCESS", next.getStringData(0, "RESULT"));
		} finally {
			// Clears the error rows kept in STANDIN.ERRORS so later tests, such as the validation
			// check, do not see BROKEN's errors.
			execute(p, "DELETE FROM STANDIN.ERRORS");
		}
	}

	/** The session list shows another connection's sessions; killing them ends them */
	@Test
	public void sessionsAreListedAndKilled() throws Exception {
		assertTrue(sql().canDoOperation(SQLOperationType.SELECT_SESSION));
		// Session rows before the second connection; the base for the counts and the index of its
		// first session row.
		int before = request(SQLOperationType.SELECT_SESSION, null).getRowCount();
		ConnectionProperties other = definition("E_ORACLE");
		LocalDatabases.register(other);
		assertTrue(run(new Request(SQLOperationType.CONNECT, other)));
		ResultSetDataHolder2 sessions = request(SQLOperationType.SELECT_SESSION, null);
		// The new connection adds two sessions, taken to be the rows from index before onward.
		assertEquals(before + 2, sessions.getRowCount());
		assertEquals(other.getDisplayString() + " Connetion", sessions.getStringData(before, "CLIENT_INFO"));
		for (int i = before; i < sessions.getRowCount(); i++) {
			// Each session is killed by its SID and SERIAL# pair in the form 'sid,serial#'.
			sql().execute(String.format("ALTER SYSTEM KILL SESSION '%s,%s'", sessions.getStringData(i, "SID"),
					sessions.getStringData(i, "SERIAL#")));
		}
		assertEquals(before, request(SQLOperationType.SELECT_SESSION, null).getRowCount());
		// A query on the killed connection must fail; it is run directly and its exception is read
		// from the request.
		TransactionRequest killed = new TransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY, other, "SELECT 1 FROM DUAL");
		SQLServerThread.runNowThisRequest(killed);
		assertNotNull(killed.getException());
	}

	/** An open change shows as a table lock of its session; worst SQL lists what ran */
	@Test
	public void locksAndWorstSql() {
		execute(p, "CREATE TABLE EMP (EMPNO NUMBER(4) PRIMARY KEY, ENAME VARCHAR2(10))", "INSERT INTO EMP VALUES (7369, 'SMITH')");
		// an editor run of several statements is a batch; it stays open (no commit)
		run(new TransactionRequest(SQLOperationType.EXECUTE_BAT, p, new String[] { "INSERT INTO EMP VALUES (7499, 'ALLEN')",
				"UPDATE EMP SET ENAME = 'WARD' WHERE EMPNO = 7369" }));
		ResultSetDataHolder2 locks = request(SQLOperationType.SELECT_LOCK, null);
		List<String> held = new ArrayList<String>();
		for (int i = 0; i < locks.getRowCount(); i++) {
			// Each lock becomes OBJECT/OWNER/LOCKTYPE; a row lock with empty object and owner
			// gives //ROW.
			held.add(locks.getStringData(i, "OBJECT") + "/" + locks.getStringData(i, "OWNER") + "/"
					+ locks.getStringData(i, "LOCKTYPE"));
		}
		assertTrue(held.toString(), held.contains("EMP/SCOTT/Table"));
		assertTrue(held.toString(), held.contains("//ROW"));
		// Rolling back ends the open batch, and with it every lock.
		run(new Request(SQLOperationType.ROLLBACK, p));
		assertEquals(0, request(SQLOperationType.SELECT_LOCK, null).getRowCount());

		// Run once so that worst SQL has a SELECT with one execution and one row to report.
		request(SQLOperationType.PREPARED_EXECUTE_QUERY, "SELECT ENAME FROM EMP");
		ResultSetDataHolder2 worst = request(SQLOperationType.WORST_SQL, null);
		List<String> ran = new ArrayList<String>();
		for (int i = 0; i < worst.getRowCount(); i++) {
			// Each entry is TEXT/EXECUTIONS/ROWS_PROCESSED; the batch UPDATE changed one row once,
			// so it reads .../1/1 and is listed though rolled back.
			ran.add(worst.getStringData(i, "TEXT") + "/" + worst.getStringData(i, "EXECUTIONS") + "/"
					+ worst.getStringData(i, "ROWS_PROCESSED"));
		}
		assertTrue(ran.toString(), ran.contains("UPDATE EMP SET ENAME = 'WARD' WHERE EMPNO = 7369/1/1"));
		assertTrue(ran.toString(), ran.contains("SELECT ENAME FROM EMP/1/1"));
	}

	/** explain plan: HSQLDB's plan of the statement as the PLAN_TABLE tree */
	@Test
	public void explainPlan() {
		execute(p, "CREATE TABLE BONUS (ID NUMBER(4) PRIMARY KEY, AMOUNT NUMBER(7,2))");
		// The plan comes back as PLAN_TABLE rows: one for the statement and one for the table
		// access.
		ResultSetDataHolder2 plan = request(SQLOperationType.EXPLAIN_PLAN, "SELECT * FROM BONUS WHERE ID = 1");
		assertEquals(2, plan.getRowCount());
		assertEquals("SELECT STATEMENT", plan.getStringData(0, "OPERATION"));
		// OPERATION is indented two spaces at the first level below the root.
		assertEquals("  TABLE ACCESS", plan.getStringData(1, "OPERATION"));
		assertEquals("BONUS", plan.getStringData(1, "OBJECT_NAME"));
		assertEquals("INDEX PRED", plan.getStringData(1, "OPTIONS"));
	}

	/** The plan of a join has a row for each table it reads */
	@Test
	public void explainPlanOfJoin() {
		execute(p, "CREATE TABLE TEAM (ID NUMBER(4) PRIMARY KEY)", "CREATE TABLE PLAYER (ID NUMBER(4) PRIMARY KEY, TEAM NUMBER(4))");
		ResultSetDataHolder2 plan = request(SQLOperationType.EXPLAIN_PLAN, "SELECT * FROM PLAYER P JOIN TEAM T ON T.ID = P.TEAM");
		// A root row plus one row per joined table, in the order the FROM clause names them:
		// PLAYER, then TEAM.
		assertEquals(3, plan.getRowCount());
		assertEquals("PLAYER", plan.getStringData(1, "OBJECT_NAME"));
		assertEquals("TEAM", plan.getStringData(2, "OBJECT_NAME"));
	}

	/** A function called as "Execute Function" calls it gives its return value */
	@Test
	public void functionReturnsItsValue() {
		execute(p, "CREATE TABLE PAY (DEPTNO NUMBER(2), AMOUNT NUMBER(7,2))", "INSERT INTO PAY VALUES (10, 1300.25)",
				"INSERT INTO PAY VALUES (10, 1612.25)", "CREATE FUNCTION PAY_TOTAL(D NUMBER) RETURNS NUMBER(9,2) READS SQL DATA"
						+ " RETURN (SELECT SUM(AMOUNT) FROM PAY WHERE DEPTNO = D)");
		// The captured function appears as a table resource whose first column is its return value
		// and second its argument, as the indexes below use.
		IDBTable f = capture().getTableResource("PAY_TOTAL");
		IDBColumn[] cols = f.getColumns();
		// The call text is built from the captured function; index 1 is bound as the output and
		// index 2 as the input.
		CallRequest call = new CallRequest(SQLUtil2.createCallableSql(f), p);
		call.addOutPutParameter(cols[0].getName(), 1, cols[0].getDataType(), cols[0].getColumnType());
		call.addParameter(2, new BindObject("10", cols[1].getDataType()));
		assertTrue(run(call));
		// Department 10 sums to 1300.25 + 1612.25 = 2912.50, shown with the two decimals of
		// NUMBER(9,2).
		assertEquals("2912.50", call.getOutPutValues()[0]);
	}

	/** Create SCHEMA makes a user with the password given in the dialog, that can connect */
	@Test
	public void createSchemaMakesAUser() throws Exception {
		// The statement is empty: the schema name travels as the part name and the password as the
		// Password extra property.
		TransactionRequest req = new TransactionRequest(SQLOperationType.CREATE_SCHEMA, p, "");
		req.setPartName("HR");
		req.addExtra_Property("Password", "hrSecret1");
		assertTrue(run(req));
		assertTrue(sql().existsSchema("HR"));
		// A new connection that logs in as HR with that password shows the user exists.
		ConnectionProperties hr = definition("E_HR");
		hr.setAuthenticate(null, "HR", "hrSecret1");
		LocalDatabases.register(hr);
		assertTrue(run(new Request(SQLOperationType.CONNECT, hr)));
		run(new Request(SQLOperationType.CLOSE, hr));
	}

	/** validation check: a procedure that did not compile is marked invalid, one that did valid */
	@Test
	public void validationMarksInvalidObjects() {
		// FINE deletes from an existing table; NOT_FINE names a table that does not exist.
		request(SQLOperationType.CREATE_TRIG_FNC_PROC, "CREATE PROCEDURE FINE() MODIFIES SQL DATA DELETE FROM DEPT_LOG");
		request(SQLOperationType.CREATE_TRIG_FNC_PROC, "CREATE PROCEDURE NOT_FINE() MODIFIES SQL DATA DELETE FROM NO_TABLE");
		// The option is on just for this capture and is turned off in finally, along with clearing
		// NOT_FINE's error rows.
		p.setValidateDBResource(true);
		try {
			IDBSchema schema = capture();
			assertTrue(schema.getProcedure("FINE").isValid());
			assertFalse(schema.getProcedure("NOT_FINE").isValid());
		} finally {
			p.setValidateDBResource(false);
			execute(p, "DELETE FROM STANDIN.ERRORS");
		}
	}
}
