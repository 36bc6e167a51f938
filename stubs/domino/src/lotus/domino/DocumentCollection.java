/* Stand-in for the Notes/Domino Java API (stubs/domino, see README): a plain replacement that answers from the
 * in-memory model of its data file, with only the members the program's sql/notes runners call. */
package lotus.domino;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a search, walked with getFirstDocument/getNextDocument.
 */
public class DocumentCollection extends Base {
	final List<Document> fDocuments = new ArrayList<Document>();

	private int fNext;

	public int getCount() {
		return fDocuments.size();
	}

	public Document getFirstDocument() {
		fNext = 0;
		return getNextDocument();
	}

	public Document getNextDocument() {
		return fNext < fDocuments.size() ? fDocuments.get(fNext++) : null;
	}
}
