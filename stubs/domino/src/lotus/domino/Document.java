/* Stand-in for the Notes/Domino Java API (stubs/domino, see README): a plain replacement that answers from the
 * in-memory model of its data file, with only the members the program's sql/notes runners call. */
package lotus.domino;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * A &lt;document unid&gt; with its &lt;item&gt; elements; its form is the item "Form", as for any other item.
 */
public class Document extends Base {
	private final Database fDatabase;

	private final Element fElement;

	Document(Database database, Element element) {
		fDatabase = database;
		fElement = element;
	}

	public Vector<Item> getItems() {
		Vector<Item> ret = new Vector<Item>();
		for (Element e : Model.children(fElement, "item")) {
			ret.add(new Item(e));
		}
		return ret;
	}

	public String getUniversalID() {
		return fElement.getAttribute("unid");
	}

	private String url(String scheme) {
		return String.format("%s://%s/%s/0/%s?OpenDocument", scheme, fDatabase.getServer(), fDatabase.getFilePath(),
				getUniversalID());
	}

	public String getHttpURL() {
		return url("http");
	}

	public String getNotesURL() {
		return url("notes");
	}

	public boolean hasItem(String name) {
		return getFirstItem(name) != null;
	}

	/**
	 * @return null when the document has no item of that name
	 */
	public Item getFirstItem(String name) {
		Element e = Model.find(fElement, "item", "name", name);
		return e == null ? null : new Item(e);
	}

	/** the values of the item (empty when there is none) */
	public Vector<Object> getItemValue(String name) {
		Item item = getFirstItem(name);
		return item == null ? new Vector<Object>() : item.getValues();
	}

	/** the first value of the item as text ("" when there is none) */
	public String getItemValueString(String name) {
		Vector<Object> v = getItemValue(name);
		return v.isEmpty() ? "" : String.valueOf(v.get(0));
	}
}
