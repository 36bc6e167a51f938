/* Stand-in for the Notes/Domino Java API (stubs/domino, see README): a plain replacement that answers from the
 * in-memory model of its data file, with only the members the program's sql/notes runners call. */
package lotus.domino;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reading the model: the data file is an XML document kept in memory as a DOM tree.
 */
final class Model {
	private Model() {
	}

	static List<Element> children(Element parent, String tag) {
		List<Element> ret = new ArrayList<Element>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (tag.equals(n.getNodeName())) {
				ret.add((Element) n);
			}
		}
		return ret;
	}

	/** the child element whose attribute equals the value (ignoring case), or null */
	static Element find(Element parent, String tag, String attribute, String value) {
		for (Element e : children(parent, tag)) {
			if (e.getAttribute(attribute).equalsIgnoreCase(value)) {
				return e;
			}
		}
		return null;
	}

	/** the parts of a "|"-separated attribute value */
	static Vector<String> split(String value) {
		Vector<String> ret = new Vector<String>();
		for (String s : value.split("[|]")) {
			if (s.trim().length() > 0) {
				ret.add(s.trim());
			}
		}
		return ret;
	}
}
