/*
 * Groups exported keys under a root resource. It never matches a search itself.
 */
package hiro.yoshioka.sql.resource;

public class DBConstraintRoot extends DBResource {

	private static final long serialVersionUID = 9999624236456L;

	public DBConstraintRoot(DBRoot root) {
		super(root);
	}

	@Override
	public boolean contain(String pattern) {
		return false;
	}

	/**
	 * Upper-cases the name before the lookup, so only entries stored under the upper-cased name
	 * are found. A null name throws.
	 */
	public DBExportedKeyIndex getExportedKey(String fkName) {
		return (DBExportedKeyIndex) _children.get(fkName.toUpperCase());
	}

	public void putExportedKey(DBExportedKeyIndex index) {
		putResource(index.getResourceKey(), index);
	}

}
