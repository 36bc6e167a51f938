/* Stand-in for the Notes/Domino Java API (stubs/domino, see README): a plain replacement that answers from the
 * in-memory model of its data file, with only the members the program's sql/notes runners call. */
package lotus.domino;

/**
 * Only the parameter type of {@link Database#search(String, DateTime, int)}; the model keeps no dates of change.
 */
public class DateTime extends Base {
}
