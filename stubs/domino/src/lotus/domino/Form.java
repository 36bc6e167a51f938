/* Stand-in for the Notes/Domino Java API (stubs/domino, see README): a plain replacement that answers from the
 * in-memory model of its data file, with only the members the program's sql/notes runners call. */
package lotus.domino;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * A &lt;form name alias readers&gt; with its &lt;field name type label&gt; elements (aliases and readers are
 * "|"-separated).
 */
public class Form extends Base {
	final Element fElement;

	Form(Element element) {
		fElement = element;
	}

	public String getName() {
		return fElement.getAttribute("name");
	}

	public Vector<String> getAliases() {
		return Model.split(fElement.getAttribute("alias"));
	}

	public Vector<String> getReaders() {
		return Model.split(fElement.getAttribute("readers"));
	}

	public Vector<String> getFields() {
		Vector<String> ret = new Vector<String>();
		for (Element e : Model.children(fElement, "field")) {
			ret.add(e.getAttribute("name"));
		}
		return ret;
	}

	/** the item type code of the field's type (text when the form has no such field) */
	public int getFieldType(String fieldName) {
		Element e = Model.find(fElement, "field", "name", fieldName);
		return Item.typeCode(e == null ? "" : e.getAttribute("type"));
	}
}
