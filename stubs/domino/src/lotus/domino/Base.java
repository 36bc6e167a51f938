/* Stand-in for the Notes/Domino Java API (stubs/domino, see README): a plain replacement that answers from the
 * in-memory model of its data file, with only the members the program's sql/notes runners call. */
package lotus.domino;

/**
 * Common base of the API objects: the model lives in memory, so there is nothing to release.
 */
public class Base {
	/**
	 * Frees nothing; in Notes, recycle releases the native object behind it.
	 */
	public void recycle() {
	}
}
