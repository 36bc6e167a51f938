/* Stand-in for the Notes/Domino Java API (stubs/domino, see README): a plain replacement that answers from the
 * in-memory model of its data file, with only the members the program's sql/notes runners call. */
package lotus.domino;

/**
 * Failure of a call: unknown data file, wrong password, no access, a formula that does not parse.
 */
public class NotesException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * This exception is unchecked, unlike Domino's checked NotesException.
	 */
	public NotesException(String message) {
		super(message);
	}
}
