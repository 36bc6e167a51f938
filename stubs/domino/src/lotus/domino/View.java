/* Stand-in for the Notes/Domino Java API (stubs/domino, see README): a plain replacement that answers from the
 * in-memory model of its data file, with only the members the program's sql/notes runners call. */
package lotus.domino;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A &lt;view name selection columns&gt;: the documents its selection formula selects, sorted by the value of its
 * first column ("|"-separated item names).
 */
public class View extends Base {
	private final Database fDatabase;

	private final Element fElement;

	private List<Document> fEntries;

	View(Database database, Element element) {
		fDatabase = database;
		fElement = element;
	}

	public String getName() {
		return fElement.getAttribute("name");
	}

	private List<String> columns() {
		return Model.split(fElement.getAttribute("columns"));
	}

	private List<Document> entries() {
		if (fEntries == null) {
			fEntries = fDatabase.search(fElement.getAttribute("selection"), null, 0).fDocuments;
			if (!columns().isEmpty()) {
				final String first = columns().get(0);
				// Always sorted on the first column here; Domino sorts a view only by columns
				// marked as sorted.
				fEntries.sort((a, b) -> Formula.compare(a.getItemValueString(first), b.getItemValueString(first)));
			}
		}
		return fEntries;
	}

	public int getColumnCount() {
		return columns().size();
	}

	public int getEntryCount() {
		return entries().size();
	}

	public Document getFirstDocument() {
		return entries().isEmpty() ? null : entries().get(0);
	}

	public Document getLastDocument() {
		return entries().isEmpty() ? null : entries().get(entries().size() - 1);
	}

	/**
	 * @return null after the last document (or for a document that is not in the view)
	 */
	public Document getNextDocument(Document doc) {
		int i = entries().indexOf(doc);
		return i < 0 || i + 1 >= entries().size() ? null : entries().get(i + 1);
	}
}
