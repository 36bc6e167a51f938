/*
 * One constraint in the resource tree. It matches a search when the upper-cased pattern is in its
 * name or comment.
 */
package hiro.yoshioka.sql.resource;

public class DBConstraint extends DBResource {

	private static final long serialVersionUID = 999965846456L;

	public DBConstraint(DBConstraintRoot root) {
		super(root);
	}

	@Override
	public boolean contain(String pattern) {
		return containKeyInNameOrComment(pattern.toUpperCase());
	}

}
