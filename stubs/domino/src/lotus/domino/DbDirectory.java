/* Stand-in for the Notes/Domino Java API (stubs/domino, see README): a plain replacement that answers from the
 * in-memory model of its data file, with only the members the program's sql/notes runners call. */
package lotus.domino;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Walks the databases of the data file in their order; every one of them is a database file.
 */
public class DbDirectory extends Base {
	private final Session fSession;

	private final List<Element> fDatabases;

	private int fNext;

	DbDirectory(Session session) {
		fSession = session;
		fDatabases = Model.children(session.fRoot, "database");
	}

	public Database getFirstDatabase(int fileType) {
		// Ignores fileType; Notes returns only files of that type.
		fNext = 0;
		return getNextDatabase();
	}

	public Database getNextDatabase() {
		return fNext < fDatabases.size() ? new Database(fSession, fDatabases.get(fNext++)) : null;
	}
}
