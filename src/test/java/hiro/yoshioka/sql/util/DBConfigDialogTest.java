package hiro.yoshioka.sql.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.SSHProperties;

import java.util.Collections;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * A saved host-based definition (MongoDB, Evernote) reopened with Edit... shows its host, can
 * be confirmed, and is saved unchanged. The dialog is built as ConnectionSettingDialog builds it,
 * without opening it.
 */
public class DBConfigDialogTest {

	/**
	 * A new shell on the default display per test, disposed after it.
	 */
	private final Shell shell = new Shell(Display.getDefault());

	@Test
	public void editShowsTheSavedHost() throws Exception {
		LocalDatabases.startServer();
		for (DatabaseType type : new DatabaseType[] { DatabaseType.MONGO, DatabaseType.EVERNOTE }) {
			ConnectionProperties p = new ConnectionProperties();
			p.setDisplayString(LocalDatabases.uniqueName("E_EDIT"));
			p.setDriverName(type.getDriverName());
			p.setHost("localhost:8443");
			// The password is empty, and the dialog must still accept the definition.
			p.setAuthenticate("e_db", "u0", "");
			DBConfigDialog dialog = new DBConfigDialog(shell, new String[0], p,
					Collections.<SSHProperties> emptySet(), DBConfigDialog.MODE.EDIT);
			// create() builds the controls and fills them from the definition without opening the
			// dialog.
			dialog.create();
			assertEquals(type.name(), "localhost:8443", dialog.fUrlOrHostText.getText());
			// validate() clears the message only where it enables OK
			assertNull(type.name(), dialog.getErrorMessage());
			// okPressed writes the fields back to the definition; the host must come back
			// unchanged.
			dialog.okPressed();
			assertEquals(type.name(), "localhost:8443", p.getHost());
		}
	}

	@After
	public void dispose() {
		shell.dispose();
	}
}
