/*
 * Column subclass that adds only its own serialVersionUID; everything else comes from DBColumn,
 * built with the owning table.
 */
package hiro.yoshioka.sql.resource;

/**
 * 式(関数呼び出しや演算)で表されるカラムです。名前にはその別名を保持します。
 */
public class DBExprColumn extends DBColumn {
	private static final long serialVersionUID = 9999846457L;

	public DBExprColumn(IDBTable table) {
		super(table);
	}
}
