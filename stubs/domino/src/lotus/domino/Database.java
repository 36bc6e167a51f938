/* Stand-in for the Notes/Domino Java API (stubs/domino, see README): a plain replacement that answers from the
 * in-memory model of its data file, with only the members the program's sql/notes runners call. */
package lotus.domino;

import java.io.File;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * A &lt;database&gt; of the data file (attributes path, title, categories, template) with its forms, views,
 * documents and ACL. Opening it needs an access level above "noaccess" for the session's user.
 */
public class Database extends Base {
	final Session fSession;

	final Element fElement;

	private boolean fOpen;

	Database(Session session, Element element) {
		fSession = session;
		fElement = element;
	}

	public String getTitle() {
		return fElement.getAttribute("title");
	}

	public String getCategories() {
		return fElement.getAttribute("categories");
	}

	public String getFilePath() {
		return fElement.getAttribute("path");
	}

	public String getFileName() {
		return new File(getFilePath()).getName();
	}

	public String getTemplateName() {
		return fElement.getAttribute("template");
	}

	public String getServer() {
		return fSession.getServerName();
	}

	/** the level of the user's ACL entry, else of "-Default-"; 0 without either */
	public int getCurrentAccessLevel() {
		ACLEntry entry = getACL().getEntry(fSession.getUserName());
		return entry == null ? 0 : entry.getLevel();
	}

	public boolean isOpen() {
		return fOpen;
	}

	public void open() {
		if (getCurrentAccessLevel() <= 0) {
			throw new NotesException(fSession.getUserName() + " is not authorized to access " + getFilePath());
		}
		fOpen = true;
	}

	public Vector<Form> getForms() {
		Vector<Form> ret = new Vector<Form>();
		for (Element e : Model.children(fElement, "form")) {
			ret.add(new Form(e));
		}
		return ret;
	}

	public Vector<View> getViews() {
		Vector<View> ret = new Vector<View>();
		for (Element e : Model.children(fElement, "view")) {
			ret.add(new View(this, e));
		}
		return ret;
	}

	/**
	 * @return null when there is no view of that name
	 */
	public View getView(String name) {
		Element e = Model.find(fElement, "view", "name", name);
		return e == null ? null : new View(this, e);
	}

	/**
	 * The documents that the selection formula selects, in the order of the data file; at most max of them
	 * (0: all).
	 */
	public DocumentCollection search(String formula, DateTime since, int max) {
		// since is ignored here; Notes returns only documents created or changed after it.
		Formula f = new Formula(formula);
		DocumentCollection ret = new DocumentCollection();
		for (Element e : Model.children(fElement, "document")) {
			Document doc = new Document(this, e);
			if ((max <= 0 || ret.getCount() < max) && f.selects(doc)) {
				ret.fDocuments.add(doc);
			}
		}
		return ret;
	}

	/**
	 * @return null when no document has that universal id
	 */
	public Document getDocumentByUNID(String unid) {
		// Gives null for an unknown id; Notes throws a NotesException instead.
		Element e = Model.find(fElement, "document", "unid", unid.trim());
		return e == null ? null : new Document(this, e);
	}

	public NoteCollection createNoteCollection(boolean selectAllFlag) {
		return new NoteCollection(this, selectAllFlag);
	}

	public ACL getACL() {
		return new ACL(Model.children(fElement, "acl").stream().findFirst().orElse(null));
	}
}
