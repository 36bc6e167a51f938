package hiro.yoshioka.sql.params;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The connection dialog (DBConfigDialog) shows the database, user and password of a definition in
 * SWT texts, which take no null: the built-in definition and a new definition carry empty strings.
 */
public class ConnectionAuthenticateTest {

	@Test
	public void definitionsHaveNoNullCredentials() {
		DBUserPass local = new ConnectionSettingBean().getLocalHsqlServerConnection().getAuthenticate();
		assertEquals("", local.db);
		assertEquals("sa", local.user);
		assertEquals("", local.pass);
		DBUserPass added = new DBUserPass();
		// Concatenation would give "null" for a null field, so an empty result proves all three
		// are empty strings.
		assertEquals("", added.db + added.user + added.pass);
	}
}
