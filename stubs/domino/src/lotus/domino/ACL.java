/* Stand-in for the Notes/Domino Java API (stubs/domino, see README): a plain replacement that answers from the
 * in-memory model of its data file, with only the members the program's sql/notes runners call. */
package lotus.domino;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * The &lt;acl&gt; of a database: &lt;role name&gt; and &lt;entry&gt; elements.
 */
public class ACL extends Base {
	private final Vector<String> fRoles = new Vector<String>();

	private final List<ACLEntry> fEntries = new ArrayList<ACLEntry>();

	ACL(Element acl) {
		for (Element e : Model.children(acl, "role")) {
			fRoles.add(e.getAttribute("name"));
		}
		for (Element e : Model.children(acl, "entry")) {
			fEntries.add(new ACLEntry(e));
		}
	}

	public Vector<String> getRoles() {
		return fRoles;
	}

	public ACLEntry getFirstEntry() {
		return fEntries.isEmpty() ? null : fEntries.get(0);
	}

	/**
	 * @return null after the last entry
	 */
	public ACLEntry getNextEntry(ACLEntry entry) {
		int i = fEntries.indexOf(entry) + 1;
		return i <= 0 || i >= fEntries.size() ? null : fEntries.get(i);
	}

	/** the entry of that name, else the "-Default-" entry, else null */
	ACLEntry getEntry(String name) {
		ACLEntry ret = null;
		for (ACLEntry e : fEntries) {
			if (e.getName().equalsIgnoreCase(name)) {
				return e;
			}
			if (e.getName().equalsIgnoreCase("-Default-")) {
				ret = e;
			}
		}
		return ret;
	}
}
