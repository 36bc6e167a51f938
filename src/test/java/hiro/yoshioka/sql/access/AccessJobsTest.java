/*
 * Checks jobs on a Microsoft Access file through engine requests. Before each test the Jackcess
 * library writes a new .mdb holding a customer table with one row and an orders table with two,
 * under unique names, and a connection to it is registered, connected and captured. After each
 * test that connection is closed. The tests run counts, mirroring to and from a PostgreSQL
 * connection, insertion of a generated row and a reconnect, reading results back with SELECT_ALL
 * or from the other database.
 */
package hiro.yoshioka.sql.access;

import static hiro.yoshioka.sql.util.LocalDatabases.execute;
import static hiro.yoshioka.sql.util.LocalDatabases.readCommitted;
import static hiro.yoshioka.sql.util.LocalDatabases.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.sdh.BindObject;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.engine.DataGenerateRequest;
import hiro.yoshioka.sql.engine.GettingResourceRequest;
import hiro.yoshioka.sql.engine.MirroringRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.util.LocalDatabases;
import hiro.yoshioka.sql.util.LocalDatabases.Db;
import hiro.yoshioka.util.SQLDataType;

import java.io.File;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.healthmarketscience.jackcess.Column;
import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.TableBuilder;

/**
 * The jobs on an MS Access file, driven through SQLServerThread requests on an
 * .mdb that Jackcess writes: a customer table (autonumber key, text, date, double) and an orders
 * table.
 */
public class AccessJobsTest {

	/**
	 * The per-test connection to the file, built anew in connect() for every test.
	 */
	private ConnectionProperties p;

	/**
	 * Unique name of the customer table, also used for the .mdb file and for the mirrored
	 * PostgreSQL table.
	 */
	private String customer;

	private String orders;

	@Before
	public void connect() throws Exception {
		File dir = LocalDatabases.startServer();
		customer = LocalDatabases.uniqueName("e_cust");
		orders = LocalDatabases.uniqueName("e_ord");
		File mdb = new File(dir, customer + ".mdb");
		Database db = Database.create(mdb);
		// The customer row: an autonumber ID, a NAME, a BORN date given in epoch milliseconds, and
		// POINTS 1.5.
		new TableBuilder(customer).addColumn(new ColumnBuilder("ID", DataType.LONG).setAutoNumber(true))
				.addColumn(new ColumnBuilder("NAME", DataType.TEXT)).addColumn(new ColumnBuilder("BORN", DataType.SHORT_DATE_TIME))
				.addColumn(new ColumnBuilder("POINTS", DataType.DOUBLE)).toTable(db)
				.addRow(Column.AUTO_NUMBER, "Ann", new Date(316742400000L), 1.5);
		new TableBuilder(orders).addColumn(new ColumnBuilder("NO", DataType.LONG))
				.addColumn(new ColumnBuilder("ITEM", DataType.TEXT)).toTable(db).addRow(7, "pen");
		// A second orders row, so orders counts 2 and customer 1.
		db.getTable(orders).addRow(8, "ink");
		// The file is closed before the engine opens it.
		db.close();

		p = new ConnectionProperties();
		p.setDisplayString(customer);
		p.setDriverName(DatabaseType.MS_ACCESS_JACKCESS.getDriverName());
		p.setURLString(mdb.getAbsolutePath());
		p.setAuthenticate(null, "", "");
		p.setCaptureWithTableInfo(true);
		p.setCaptureWithColumnInfo(true);
		LocalDatabases.register(p);
		assertTrue(run(new Request(SQLOperationType.CONNECT, p)));
		// Capture fills the resource tree that table() reads.
		run(new GettingResourceRequest(p));
	}

	@After
	public void close() {
		run(new Request(SQLOperationType.CLOSE, p));
	}

	/**
	 * Finds a table under the schema the Access implementation names SCHEMA_NAME_USERS.
	 */
	private IDBTable table(String name) {
		return ((IDBSchema) p.getDBRootResource().getResource(MsAccessWithJackcessSQL.SCHEMA_NAME_USERS)).getTableResource(name);
	}

	/** The count report counts each table. */
	@Test
	public void countReportCountsEachTable() {
		// COUNTS returns one row per given table, in the given order, with its row count in CNT.
		TransactionRequest req = new TransactionRequest(SQLOperationType.COUNTS, p, new IDBTable[] { table(customer), table(orders) });
		run(req);
		assertEquals("1", req.getRdh().getStringData(0, "CNT"));
		assertEquals("2", req.getRdh().getStringData(1, "CNT"));
	}

	/** A table with a date is mirrored into PostgreSQL with its rows. */
	@Test
	public void tableWithDatesIsMirroredToPostgres() throws Exception {
		ConnectionProperties to = LocalDatabases.newDefinition(Db.POSTGRES, LocalDatabases.uniqueName("E_TO"), true);
		LocalDatabases.register(to);
		run(new Request(SQLOperationType.CONNECT, to));
		try {
			run(new GettingResourceRequest(to));
			MirroringRequest req = new MirroringRequest(p, to);
			// The Access schema maps to PostgreSQL's public schema, and the customer table is
			// named for mirroring.
			req.putSchemaMapping(MsAccessWithJackcessSQL.SCHEMA_NAME_USERS, "public");
			req.putMirroringTable(MsAccessWithJackcessSQL.SCHEMA_NAME_USERS, customer, true);
			assertTrue(run(req));
			// The date is cast to DATE in PostgreSQL so only the day is compared, whatever time
			// part the mirrored column holds.
			assertEquals("Ann 1980-01-15", readCommitted(to, "SELECT NAME || ' ' || CAST(BORN AS DATE) FROM " + customer));
		} finally {
			// The PostgreSQL table is dropped in finally so it does not outlast the test.
			execute(to, "DROP TABLE IF EXISTS " + customer);
			run(new Request(SQLOperationType.CLOSE, to));
		}
	}

	/** A PostgreSQL table is mirrored into the Access table of its name, with its values, and reported copied. */
	@Test
	public void tableIsMirroredFromPostgres() throws Exception {
		ConnectionProperties from = LocalDatabases.newDefinition(Db.POSTGRES, LocalDatabases.uniqueName("E_FROM"), true);
		LocalDatabases.register(from);
		run(new Request(SQLOperationType.CONNECT, from));
		try {
			execute(from, "CREATE TABLE " + orders + " (NO INTEGER, ITEM VARCHAR(20))", "INSERT INTO " + orders + " VALUES (9, 'cap')");
			run(new GettingResourceRequest(from));
			MirroringRequest req = new MirroringRequest(from, p);
			req.putSchemaMapping("public", MsAccessWithJackcessSQL.SCHEMA_NAME_USERS);
			req.putMirroringTable("public", orders, true);
			assertTrue(run(req));
			// The first result row reports the copied table; COUNT is the one row inserted above.
			assertEquals("○", req.getRdh().getStringData(0, "RESULT"));
			assertEquals("1", req.getRdh().getStringData(0, "COUNT"));
			// the number column keeps its value
			TransactionRequest read = new TransactionRequest(SQLOperationType.SELECT_ALL, p, new IDBTable[] { table(orders) });
			read.setMaxRownum(10);
			run(read);
			// Row index 2: the mirrored row follows the two rows the file was created with.
			assertEquals("9 cap", read.getRdh().getStringData(2, "NO") + " " + read.getRdh().getStringData(2, "ITEM"));
		} finally {
			execute(from, "DROP TABLE IF EXISTS " + orders);
			run(new Request(SQLOperationType.CLOSE, from));
		}
	}

	/** Generated values, all strings, are inserted, the date too. */
	@Test
	public void generatedRowWithADateIsInserted() throws Exception {
		// Values in insertion order, each a string with the SQL type to bind it as; ID is left out
		// for the autonumber.
		Map<String, BindObject> row = new LinkedHashMap<String, BindObject>();
		row.put("NAME", new BindObject("Bob", SQLDataType.VARCHAR));
		row.put("BORN", new BindObject("2001-02-03 04:05:06", SQLDataType.TIMESTAMP));
		row.put("POINTS", new BindObject("2.5", SQLDataType.DOUBLE));
		assertTrue(run(new DataGenerateRequest(p, customer, row)));
		TransactionRequest read = new TransactionRequest(SQLOperationType.SELECT_ALL, p, new IDBTable[] { table(customer) });
		read.setMaxRownum(10);
		run(read);
		// The new row comes second, after the first customer; the timestamp reads back with a .0
		// fraction.
		assertEquals("2001-02-03 04:05:06.0", read.getRdh().getStringData(1, "BORN"));
	}

	/** A disconnected file connects again. */
	@Test
	public void disconnectedFileConnectsAgain() {
		// Closing must clear isConnected before the same definition connects again.
		run(new Request(SQLOperationType.CLOSE, p));
		assertFalse(p.isConnected());
		assertTrue(run(new Request(SQLOperationType.CONNECT, p)));
	}
}
