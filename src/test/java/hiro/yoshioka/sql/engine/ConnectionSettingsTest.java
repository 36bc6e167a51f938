/*
 * Checks the SQL server thread's start-up and connect paths against a configuration directory made
 * once by startServer. Two tests register definitions, dispose the server and call init on the
 * same directory. They then read definitions back by display name to check the saved values and
 * each definition's identity. Two tests run a CONNECT request through runNowThisRequest and check
 * that a failure leaves result false, an exception on the request and the properties disconnected.
 */
package hiro.yoshioka.sql.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.util.LocalDatabases;
import hiro.yoshioka.sql.util.LocalDatabases.Db;

import java.io.File;
import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start-up chain: connection definitions survive a restart of the SQL server thread,
 * and a connection that cannot be made ends in the error the program reports.
 */
public class ConnectionSettingsTest {

	/**
	 * Shared by all tests, and the directory that init reloads definitions from after dispose.
	 */
	private static File configDir;

	@BeforeClass
	public static void start() throws Exception {
		// Runs once before any test. Its return value is the directory where the server stores its
		// definition files.
		configDir = LocalDatabases.startServer();
	}

	@Test
	public void definitionsSurviveARestart() throws Exception {
		String display = LocalDatabases.uniqueName("E_DEF");
		// The check after the restart finds this definition only by its display name.
		LocalDatabases.register(LocalDatabases.newDefinition(Db.POSTGRES, display, false));
		SQLServerThread server = SQLServerThread.getSQLServer();

		// dispose must leave both definition files, the plain one and the .xml one, in the
		// directory before init reloads it.
		server.dispose();
		assertTrue(new File(configDir, "connections.def").isFile());
		assertTrue(new File(configDir, "connections.def.xml").isFile());
		// Calls init on the same instance and directory; true means the reload succeeded.
		assertTrue(server.init(configDir));

		ConnectionProperties p = SQLServerThread.getConnectionProperties(display);
		assertNotNull(p);
		// The driver path and URL read back must equal what newDefinition set for POSTGRES.
		assertEquals(Db.POSTGRES.jar, p.getDriverFilePath());
		assertEquals("jdbc:postgresql://127.0.0.1:5432/test", p.getURLString());
		// A reloaded definition starts out disconnected.
		assertFalse(p.isConnected());
		// The reload must also restore the local HSQL connection definition.
		assertNotNull(server.getConnectionSettingBean().getLocalHsqlServerConnection());
	}

	/**
	 * Definitions read back after a restart stay equal to what was saved and unequal to one
	 * another, so each keeps its own row in the Explorer.
	 */
	@Test
	public void reloadedDefinitionsKeepTheirIdentity() throws Exception {
		ConnectionProperties pg = LocalDatabases.newDefinition(Db.POSTGRES, LocalDatabases.uniqueName("E_ID"), false);
		// Pauses between creating the two definitions, which must still compare unequal after the
		// reload.
		Thread.sleep(5);
		ConnectionProperties my = LocalDatabases.newDefinition(Db.MARIADB, LocalDatabases.uniqueName("E_ID"), false);
		LocalDatabases.register(pg, my);
		SQLServerThread server = SQLServerThread.getSQLServer();
		server.dispose();
		assertTrue(server.init(configDir));

		ConnectionProperties pg2 = SQLServerThread.getConnectionProperties(pg.getDisplayString());
		// The definition read back must equal the one registered before the restart.
		assertEquals(pg, pg2);
		assertFalse(pg2.equals(SQLServerThread.getConnectionProperties(my.getDisplayString())));
	}

	@Test
	public void wrongPasswordIsReported() throws Exception {
		ConnectionProperties p = LocalDatabases.newDefinition(Db.MARIADB, LocalDatabases.uniqueName("E_PW"), false);
		p.setAuthenticate(null, "root", "wrong-password");
		Request req = new Request(SQLOperationType.CONNECT, p);
		// result and the exception are read right after this call returns.
		SQLServerThread.runNowThisRequest(req);
		assertFalse(req.result);
		// The exception itself is the assertion message, so an unexpected type appears in the
		// failure report.
		assertTrue(String.valueOf(req.getException()), req.getException() instanceof SQLException);
		assertFalse(p.isConnected());
	}

	@Test
	public void missingDriverIsReported() throws Exception {
		ConnectionProperties p = LocalDatabases.newDefinition(Db.POSTGRES, LocalDatabases.uniqueName("E_JAR"), false);
		// A class name that no jar provides, first paired with a jar path that does not exist.
		p.setDriverName("com.example.jdbc.NoSuchDriver");
		p.setDriverFilePath(new File(configDir, "no-such-driver.jar").getPath());
		Request req = new Request(SQLOperationType.CONNECT, p);
		SQLServerThread.runNowThisRequest(req);
		assertFalse(req.result);
		// The message must match exactly, including the full driver path.
		assertEquals(String.format("JDBC driver file [%s] does not exist.", p.getDriverFilePath()), req.getException().getMessage());

		// the jar exists but does not hold the driver class
		p.setDisplayString(LocalDatabases.uniqueName("E_CLS"));
		// This jar exists but does not hold the class, so the message only has to name the missing
		// class.
		p.setDriverFilePath(Db.SQLITE.jar);
		req = new Request(SQLOperationType.CONNECT, p);
		SQLServerThread.runNowThisRequest(req);
		assertFalse(req.result);
		assertTrue(req.getException().getMessage().contains("com.example.jdbc.NoSuchDriver"));
		assertFalse(p.isConnected());
	}
}
