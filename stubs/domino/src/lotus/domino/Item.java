/* Stand-in for the Notes/Domino Java API (stubs/domino, see README): a plain replacement that answers from the
 * in-memory model of its data file, with only the members the program's sql/notes runners call. */
package lotus.domino;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An &lt;item name type&gt; (type text, number, datetime, richtext, names, readers or authors; text when left
 * out). Its value is its text, or one &lt;value&gt; child per value; a rich text item may hold
 * &lt;attachment name&gt; files.
 */
public class Item extends Base {
	private final Element fElement;

	Item(Element element) {
		fElement = element;
	}

	/** the code of a type name, as the program's ItemType reads it */
	static int typeCode(String type) {
		switch (type.toLowerCase()) {
		case "number":
			return 0x0300;
		case "datetime":
			return 0x0400;
		case "richtext":
			return 0x0001;
		case "names":
			return 0x0432;
		case "readers":
			return 0x0433;
		case "authors":
			return 0x0434;
		default:
			return 0x0500;
		}
	}

	public String getName() {
		return fElement.getAttribute("name");
	}

	public int getType() {
		return typeCode(fElement.getAttribute("type"));
	}

	Vector<String> getTexts() {
		Vector<String> ret = new Vector<String>();
		StringBuilder text = new StringBuilder();
		for (Node n = fElement.getFirstChild(); n != null; n = n.getNextSibling()) {
			if ("value".equals(n.getNodeName())) {
				ret.add(n.getTextContent());
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
			}
		}
		if (ret.isEmpty() && text.toString().trim().length() > 0) {
			ret.add(text.toString().trim());
		}
		return ret;
	}

	/** the values; those of a number item are Doubles */
	public Vector<Object> getValues() {
		Vector<Object> ret = new Vector<Object>();
		for (String s : getTexts()) {
			// Only number items are converted: datetime values stay Strings here, where Domino
			// returns DateTime objects.
			ret.add(getType() == 0x0300 ? (Object) Double.valueOf(s.trim()) : s);
		}
		return ret;
	}

	public String getText() {
		return String.join(";", getTexts());
	}

	public Vector<EmbeddedObject> getEmbeddedObjects() {
		Vector<EmbeddedObject> ret = new Vector<EmbeddedObject>();
		for (Element e : Model.children(fElement, "attachment")) {
			ret.add(new EmbeddedObject(e));
		}
		return ret;
	}
}
