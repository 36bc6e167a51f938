/* Stand-in for the Notes/Domino Java API (stubs/domino, see README): a plain replacement that answers from the
 * in-memory model of its data file, with only the members the program's sql/notes runners call. */
package lotus.domino;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The design notes of a database that a DXL export writes: its forms and views, once design elements are
 * selected. The model holds no Help About document.
 */
public class NoteCollection extends Base {
	private final Database fDatabase;

	private boolean fDesign;

	final List<Element> fNotes = new ArrayList<Element>();

	NoteCollection(Database database, boolean selectAll) {
		fDatabase = database;
		fDesign = selectAll;
	}

	public void selectAllDesignElements(boolean select) {
		fDesign = select;
	}

	/**
	 * Ignored here; Domino would add the Help About document.
	 */
	public void setSelectHelpAbout(boolean select) {
	}

	public void buildCollection() {
		fNotes.clear();
		if (fDesign) {
			fNotes.addAll(Model.children(fDatabase.fElement, "form"));
			fNotes.addAll(Model.children(fDatabase.fElement, "view"));
		}
	}

	String getTitle() {
		return fDatabase.getTitle();
	}
}
