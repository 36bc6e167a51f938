package hiro.yoshioka.sql;

import static hiro.yoshioka.sql.util.LocalDatabases.execute;
import static hiro.yoshioka.sql.util.LocalDatabases.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.sdh2.ResultSetDataHolder2;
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

	private static ConnectionProperties p;

	private static int count;

	@BeforeClass
	public static void connect() throws Exception {
		System.setProperty("oracle.standin.dir", Files.createTempDirectory("e_oracle").toString());
		LocalDatabases.startServer();
		p = definition("E_ORACLE");
		p.setWritableDBMS_PutLine(true);
		p.setCaptureWithSequenceInfo(true);
		p.setCaptureWithTriggerInfo(true);
		LocalDatabases.register(p);
		assertTrue(run(new Request(SQLOperationType.CONNECT, p)));
		assertTrue(sql() instanceof OracleSQL);
	}

	@AfterClass
	public static void close() {
		run(new Request(SQLOperationType.CLOSE, p));
	}

	private static ConnectionProperties definition(String display) throws Exception {
		ConnectionProperties d = new ConnectionProperties();
		d.setDisplayString(display + (++count));
		d.setDriverName("standin.oracle.OracleStandInDriver");
		d.setDriverFilePath(new File("target/classes").getAbsolutePath());
		d.setURLString("jdbc:oracle:thin:@127.0.0.1:1521:E_ORCL");
		d.setAuthenticate(null, "SCOTT", "tiger");
		d.setAutoCommit(false);
		d.setCaptureWithTableInfo(true);
		d.setCaptureWithColumnInfo(true);
		d.setCaptureWithProcedureInfo(true);
		d.setCapturingFilter(DBResourceCapturingFilter.MATCHES);
		d.addCalalogRegrex("SCOTT");
		return d;
	}

	private static ITransactionSQL sql() {
		return SQLServerThread.getSQLServer().getTransactionSQL(p);
	}

	private static ResultSetDataHolder2 request(SQLOperationType operation, String statement) {
		TransactionRequest req = new TransactionRequest(operation, p, statement);
		run(req);
		return req.getRdh();
	}

	private static IDBSchema capture() {
		assertTrue(run(new GettingResourceRequest(p)));
		return (IDBSchema) p.getDBRootResource().getResource("SCOTT");
	}

	/** capture: tables, columns with comments, primary keys, sequences and triggers of the user */
	@Test
	public void captureFillsTheExplorer() {
		execute(p, "CREATE TABLE DEPT (DEPTNO NUMBER(2) PRIMARY KEY, DNAME VARCHAR2(14))",
				"COMMENT ON TABLE DEPT IS 'departments'", "COMMENT ON COLUMN DEPT.DNAME IS 'department name'",
				"CREATE SEQUENCE DEPT_SEQ START WITH 50", "CREATE TABLE DEPT_LOG (DEPTNO NUMBER(2))",
				"CREATE TRIGGER DEPT_TRG AFTER INSERT ON DEPT REFERENCING NEW ROW AS N FOR EACH ROW INSERT INTO DEPT_LOG VALUES (N.DEPTNO)");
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
		assertNotNull(schema.getTrigger("DEPT_TRG"));
	}
}
