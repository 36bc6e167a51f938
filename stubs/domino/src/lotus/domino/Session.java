/* Stand-in for the Notes/Domino Java API (stubs/domino, see README): a plain replacement that answers from the
 * in-memory model of its data file, with only the members the program's sql/notes runners call. */
package lotus.domino;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * A session reads the data file anew, so changes to the file show on the next request. A user name must be one
 * of the file's &lt;user&gt; elements with its password; without a user name the session is anonymous.
 */
public class Session extends Base {
	final Element fRoot;

	private final String fUser;

	Session(String host, String user, String password) {
		File file = new File(host == null ? "" : host);
		if (!file.isFile()) {
			throw new NotesException("Server " + host + " not found (the host names the data file of the stand-in)");
		}
		try {
			fRoot = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		} catch (Exception e) {
			throw new NotesException("Cannot read " + file + ": " + e.getMessage());
		}
		if (user == null || user.length() == 0) {
			fUser = "Anonymous";
		} else {
			Element u = Model.find(fRoot, "user", "name", user);
			if (u == null || !u.getAttribute("password").equals(password == null ? "" : password)) {
				throw new NotesException("Wrong user name or password: " + user);
			}
			fUser = u.getAttribute("name");
		}
	}

	/**
	 * The JVM's os.name, not one of Domino's own platform names.
	 */
	public String getPlatform() {
		return System.getProperty("os.name");
	}

	public String getNotesVersion() {
		return fRoot.getAttribute("version");
	}

	public String getUserName() {
		return fUser;
	}

	String getServerName() {
		return fRoot.getAttribute("server");
	}

	/** the one directory of the data file, whatever the server */
	public DbDirectory getDbDirectory(String server) {
		return new DbDirectory(this);
	}

	/**
	 * @return null when the data file holds no database with that path
	 */
	public Database getDatabase(String server, String filePath, boolean createOnFail) {
		// createOnFail is ignored: no database is ever created, unlike Domino.
		Element e = Model.find(fRoot, "database", "path", filePath);
		return e == null ? null : new Database(this, e);
	}

	public DxlExporter createDxlExporter() {
		return new DxlExporter();
	}
}
