package hiro.yoshioka.classmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.extract.ArchiveManager;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/**
 * The connection dialog lists the Driver classes of a jar, and the factory loads the chosen
 * driver from that jar.
 */
public class ClassManagerTest {

	/** the SQLite driver jar in the local Maven repository */
	private static final File SQLITE_JAR;
	static {
		try {
			// Locates the jar through the code source of the driver class on the test classpath.
			SQLITE_JAR = new File(org.sqlite.JDBC.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (Exception e) {
			// A static initializer cannot throw a checked exception, so the failure is wrapped.
			throw new ExceptionInInitializerError(e);
		}
	}

	@Test
	public void driverClassesOfAJar() throws Exception {
		// as DBConfigDialog.resetCombo
		String[] entries = new ArchiveManager().lookup2Strings(SQLITE_JAR, ".*[.]class");
		String[] names = new String[entries.length];
		for (int i = 0; i < entries.length; i++) {
			// Turns an entry path into a class name, for example "org/sqlite/JDBC.class" to
			// "org.sqlite.JDBC", with either separator.
			names[i] = entries[i].replaceAll("[/\\\\]", ".").replaceFirst("[.]class", "");
		}
		ClassManager cm = new ClassManager();
		// The jar must be added before lookup, since the classes are loaded from it.
		cm.add_lib(SQLITE_JAR);
		List<String> drivers = cm.getClassInstanceOf(Driver.class, names);
		assertTrue(drivers.contains("org.sqlite.JDBC"));
		// Classes that are not drivers are filtered out.
		assertTrue(names.length > drivers.size());
	}

	@Test
	public void loadDriverByName() throws Exception {
		ClassManager cm = new ClassManager();
		cm.add_lib(SQLITE_JAR);
		Driver driver = (Driver) cm.getClassForName("org.sqlite.JDBC").getDeclaredConstructor().newInstance();
		// An in-memory database needs no file.
		Connection con = driver.connect("jdbc:sqlite::memory:", new Properties());
		assertEquals("SQLite", con.getMetaData().getDatabaseProductName());
		con.close();
		// an unknown class gives null, which the factory turns into a missing driver
		assertNull(cm.getClassForName("no.such.Driver"));
	}
}
