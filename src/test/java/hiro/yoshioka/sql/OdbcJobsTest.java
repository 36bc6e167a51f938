/*
 * Runs one end-to-end job sequence against a PostgreSQL database reached through an ODBC data
 * source. It writes the data source definition to the file named by ODBCINI, connects, and creates
 * and fills a table. It then checks resource capture, an editor UPDATE with commit, an editor
 * SELECT, a prepared query with one bound key, a row count report, and mirroring into a local HSQL
 * definition. Each step goes through the static run helper, and results are read from the
 * request's result holder (getRdh) or by a committed read. The finally block drops the table on
 * both sides and closes both connections, the mirror target first.
 */
package hiro.yoshioka.sql;

import static hiro.yoshioka.sql.util.LocalDatabases.execute;
import static hiro.yoshioka.sql.util.LocalDatabases.readCommitted;
import static hiro.yoshioka.sql.util.LocalDatabases.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.ast.sql.util.WolfProposalParserUtil;
import hiro.yoshioka.sdh.BindObject;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.util.LocalDatabases;
import hiro.yoshioka.sql.util.LocalDatabases.Db;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The ODBC back end through the JDBC-ODBC bridge (stubs/odbc) and a unixODBC data source on the
 * local PostgreSQL, driven the way the program drives it: connect, capture, a SELECT and an UPDATE
 * from the editor, open a table, count report, mirror into the local HSQL server.
 */
public class OdbcJobsTest {

	/**
	 * Parses the editor text against the connection's captured resource tree and runs the
	 * transaction request that results. The run result is dropped and p is returned unchanged, so
	 * callers check the effect by reading the data afterwards.
	 */
	private ConnectionProperties editorRequest(ConnectionProperties p, String text) {
		run(new WolfProposalParserUtil(text, p.getDBRootResource()).createTransactionRequest(p));
		return p;
	}

	@Test
	public void jobsRunThroughAnOdbcDataSource() throws Exception {
		// the data source: surefire points ODBCINI at this file
		Files.write(new File(System.getenv("ODBCINI")).toPath(), ("[h16pg]\nDriver=PostgreSQL Unicode\n"
				+ "Servername=127.0.0.1\nPort=5432\nDatabase=test\nUsername=postgres\n").getBytes());
		// Called before any definition is registered or connected.
		LocalDatabases.startServer();
		ConnectionProperties p = new ConnectionProperties();
		p.setDisplayString(LocalDatabases.uniqueName("H16_ODBC"));
		p.setDriverName("sun.jdbc.odbc.JdbcOdbcDriver");
		// The URL names the h16pg section written just above, so host, port and database come from
		// that file.
		p.setURLString("jdbc:odbc:h16pg");
		// User and password are empty here; the data source section carries the Username line.
		p.setAuthenticate(null, "", "");
		// Both capture flags are needed for the GettingResourceRequest below to fill in tables and
		// their columns, which the column-count assertion depends on.
		p.setCaptureWithTableInfo(true);
		p.setCaptureWithColumnInfo(true);
		// The mirror target is a separate HSQL definition, registered together with p.
		ConnectionProperties to = LocalDatabases.newDefinition(Db.HSQL, LocalDatabases.uniqueName("H16_TO"), false);
		LocalDatabases.register(p, to);
		assertTrue(run(new Request(SQLOperationType.CONNECT, p)));
		// No type is ever set on p, so this checks that CONNECT derived ODBC from the connection.
		assertEquals(DatabaseType.ODBC, p.getDatabaseType());
		// Upper-cased so the same string serves unquoted in SQL and as the lookup key for the
		// captured table.
		String table = LocalDatabases.uniqueName("h16_o").toUpperCase();
		execute(p, "CREATE TABLE " + table + " (ID INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(20))",
				"INSERT INTO " + table + " VALUES (1, 'one')", "INSERT INTO " + table + " VALUES (2, 'two')");
		// The target is connected only after the source table exists, and this result is not
		// asserted.
		run(new Request(SQLOperationType.CONNECT, to));
		try {
			assertTrue(run(new GettingResourceRequest(p)));
			// The schema is looked up by the upper-case name PUBLIC, as stored by the capture.
			IDBSchema schema = (IDBSchema) p.getDBRootResource().getResource("PUBLIC");
			IDBTable t = schema.getTableResource(table);
			assertNotNull(table, t);
			// Two columns are expected, ID and NAME, as created above.
			assertEquals(2, t.getColumns().length);

			editorRequest(p, "UPDATE " + table + " SET NAME = 'changed' WHERE ID = 1");
			// Commits the editor's UPDATE so that readCommitted below sees NAME changed for ID 1.
			run(new Request(SQLOperationType.COMMIT, p));
			assertEquals("changed", readCommitted(p, "SELECT NAME FROM " + table + " WHERE ID = 1"));
			TransactionRequest select = new WolfProposalParserUtil("SELECT ID, NAME FROM " + table + " ORDER BY ID",
					p.getDBRootResource()).createTransactionRequest(p);
			run(select);
			// Rows come back in ID order, so row 0 is ID 1 with the updated name and row 1 is ID
			// 2. getStringData returns text, so the ID is compared as "2".
			assertEquals(2, select.getRdh().getRowCount());
			assertEquals("changed", select.getRdh().getStringData(0, "NAME"));
			assertEquals("2", select.getRdh().getStringData(1, "ID"));
			// the record selection dialog's request with a condition
			TransactionRequest open = new TransactionRequest(SQLOperationType.PREPARED_EXECUTE_QUERY, p, "SELECT * FROM PUBLIC."
					+ table + " WHERE ID = ?", new Object[] { new BindObject("2", ((IDBColumn) t.getResource("ID")).getDataType()) }, t);
			// The key is bound as the string "2", typed by the captured ID column's data type.
			// Exactly one row, ID 2 with name two, matches.
			run(open);
			assertEquals(1, open.getRdh().getRowCount());
			assertEquals("two", open.getRdh().getStringData(0, "NAME"));

			// COUNTS takes an array of tables and, for this one table, reports its row count of 2
			// in column CNT of row 0.
			TransactionRequest counts = new TransactionRequest(SQLOperationType.COUNTS, p, new IDBTable[] { t });
			run(counts);
			assertEquals("2", counts.getRdh().getStringData(0, "CNT"));

			// Captures the target's resources before the mirror request is built.
			run(new GettingResourceRequest(to));
			MirroringRequest mirror = new MirroringRequest(p, to);
			// Maps source schema PUBLIC to target PUBLIC and selects only this table for
			// mirroring.
			mirror.putSchemaMapping("PUBLIC", "PUBLIC");
			mirror.putMirroringTable("PUBLIC", table, true);
			assertTrue(run(mirror));
			// Both rows must arrive with their values as they stood after the UPDATE: changed for
			// ID 1 and two for ID 2, which gives a count of 2.
			assertEquals("2", readCommitted(to, "SELECT COUNT(*) FROM PUBLIC." + table + " WHERE NAME IN ('changed', 'two')"));
		} finally {
			// Uses IF EXISTS because the mirror may have stopped before the target table was
			// created. The source table is dropped while p is still open, before its CLOSE.
			execute(to, "DROP TABLE IF EXISTS PUBLIC." + table);
			run(new Request(SQLOperationType.CLOSE, to));
			execute(p, "DROP TABLE " + table);
			run(new Request(SQLOperationType.CLOSE, p));
		}
	}
}
