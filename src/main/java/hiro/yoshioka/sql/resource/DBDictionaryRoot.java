/*
 * Groups dictionary tables under a root resource, keyed by table name. It never matches a search
 * itself.
 */
package hiro.yoshioka.sql.resource;

public class DBDictionaryRoot extends DBResource {

	private static final long serialVersionUID = 9999102546456L;

	public DBDictionaryRoot(DBRoot root) {
		super(root);
	}

	@Override
	public boolean contain(String pattern) {
		return false;
	}

	public void putDictionary(DBTable table) {
		putResource(table.getName(), table);
	}

}
