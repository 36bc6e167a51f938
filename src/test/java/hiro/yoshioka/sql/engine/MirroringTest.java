/*
 * Connects a PostgreSQL source and the local HSQL server, creates a uniquely named table with two
 * rows on the source, and runs a MirroringRequest that maps schema public to PUBLIC and renames
 * column ID to NEW_ID. The request's result holder is checked for a SCHEMA row and then a TABLE
 * row with its copied count, and the target table is read back. The finally block drops both
 * tables and closes both connections whether or not the asserts pass.
 */
package hiro.yoshioka.sql.engine;

import static hiro.yoshioka.sql.util.LocalDatabases.execute;
import static hiro.yoshioka.sql.util.LocalDatabases.readCommitted;
import static hiro.yoshioka.sql.util.LocalDatabases.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.util.LocalDatabases;
import hiro.yoshioka.sql.util.LocalDatabases.Db;

import org.junit.Test;

/**
 * A PostgreSQL table is mirrored (structure and rows) to the local HSQL server; a numeric keeps
 * its decimal digits.
 */
public class MirroringTest {

	@Test
	public void tableIsMirroredToTheLocalHsqlServer() throws Exception {
		LocalDatabases.startServer();
		ConnectionProperties from = LocalDatabases.newDefinition(Db.POSTGRES, LocalDatabases.uniqueName("E_FROM"), true);
		ConnectionProperties to = LocalDatabases.newDefinition(Db.HSQL, LocalDatabases.uniqueName("E_TO"), false);
		LocalDatabases.register(from, to);
		String table = LocalDatabases.uniqueName("e_m");
		run(new Request(SQLOperationType.CONNECT, from));
		run(new Request(SQLOperationType.CONNECT, to));
		try {
			// The second INSERT gives only three values; PostgreSQL fills the trailing PRICE
			// column with its default, so only row 1 has a price to compare.
			execute(from, "CREATE TABLE " + table + " (ID INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(20), OK BOOLEAN, PRICE NUMERIC(10,2))",
					"INSERT INTO " + table + " VALUES (1, 'one', true, 5000.50)", "INSERT INTO " + table + " VALUES (2, 'two', false)");
			run(new GettingResourceRequest(to));

			MirroringRequest req = new MirroringRequest(from, to);
			req.putSchemaMapping("public", "PUBLIC");
			req.putMirroringTable("public", table, true);
			// the key column is renamed on the way, its PRIMARY KEY with it
			req.putColumnNameSubstitution("ID", "NEW_ID");
			assertTrue(run(req));
			ResultSetDataHolder2 result = req.getRdh();
			assertEquals(2, result.getRowCount());
			assertEquals("SCHEMA", result.getStringData(0, "KIND"));
			assertEquals("TABLE", result.getStringData(1, "KIND"));
			// COUNT comes back as a string and holds the number of rows copied for the table.
			assertEquals("2", result.getStringData(1, "COUNT"));
			assertEquals("2", readCommitted(to, "SELECT COUNT(*) FROM PUBLIC." + table + " WHERE NAME IN ('one', 'two')"));
			// Reading PRICE through the renamed key checks the column rename and the scale of
			// NUMERIC(10,2) together.
			assertEquals("5000.50", readCommitted(to, "SELECT PRICE FROM PUBLIC." + table + " WHERE NEW_ID = 1"));
		} finally {
			execute(from, "DROP TABLE " + table);
			// IF EXISTS lets cleanup go on when mirroring never created the target table.
			execute(to, "DROP TABLE IF EXISTS PUBLIC." + table);
			run(new Request(SQLOperationType.CLOSE, from));
			run(new Request(SQLOperationType.CLOSE, to));
		}
	}
}
