/* Stand-in for the Notes/Domino Java API (stubs/domino, see README): a plain replacement that answers from the
 * in-memory model of its data file, with only the members the program's sql/notes runners call. */
package lotus.domino;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * An &lt;entry name level type roles&gt;: level noaccess, depositor, reader, author, editor, designer or manager;
 * type unspecified (when left out), person, server, mixedgroup, persongroup or servergroup; roles "|"-separated.
 */
public class ACLEntry extends Base {
	private static final List<String> LEVELS = Arrays.asList("noaccess", "depositor", "reader", "author", "editor",
			"designer", "manager");

	private static final List<String> TYPES = Arrays.asList("unspecified", "person", "server", "mixedgroup",
			"persongroup", "servergroup");

	private final Element fElement;

	ACLEntry(Element element) {
		fElement = element;
	}

	public String getName() {
		return fElement.getAttribute("name");
	}

	/** the index of the level name (-1 for an unknown one) */
	public int getLevel() {
		return LEVELS.indexOf(fElement.getAttribute("level").toLowerCase());
	}

	public int getUserType() {
		String type = fElement.getAttribute("type").toLowerCase();
		return type.isEmpty() ? 0 : TYPES.indexOf(type);
	}

	public Vector<String> getRoles() {
		return Model.split(fElement.getAttribute("roles"));
	}
}
