/* Stand-in for the Notes/Domino Java API (stubs/domino, see README): a plain replacement that answers from the
 * in-memory model of its data file, with only the members the program's sql/notes runners call. */
package lotus.domino;

/**
 * Opens a session on a data file: the host of the connection is the path of the data file.
 */
public class NotesFactory {
	public static Session createSession(String host, String user, String password) {
		return new Session(host, user, password);
	}
}
