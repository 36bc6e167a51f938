package hiro.yoshioka.sql.resource;

/**
 * インデックスや外部キー参照(DBCrossRefference)をまとめるルートです
 */
public class DBIndexRoot extends DBResource {
	private static final long serialVersionUID = 9999624236457L;

	public DBIndexRoot(DBRoot root) {
		// The given DBRoot becomes the parent, and getRoot delegates to it.
		super(root);
	}

	/**
	 * Never matches a search pattern, like the other fixed roots.
	 */
	@Override
	public boolean contain(String pattern) {
		return false;
	}
}
