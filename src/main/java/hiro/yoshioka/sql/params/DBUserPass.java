/*
 * Holds a database name, user and password. The three-argument constructor, which the two-argument
 * one calls with a null db, turns nulls into empty strings through StringUtil.nvl.
 */
package hiro.yoshioka.sql.params;

import hiro.yoshioka.util.StringUtil;

import java.io.Serializable;

/**
 * 接続先のデータベース名(Notes/Mongo/Accessではデータベースごと)・ユーザー・パスワードの組です。
 * 接続定義(connections.def / connections.def.xml)に保存されます。
 */
public class DBUserPass implements Serializable {
	private static final long serialVersionUID = 4203967071184352771L;

	/** データベース名(使わない場合は空文字) */
	public String db = "";
	public String user = "";
	public String pass = "";

	/**
	 * Each field keeps its "" initializer, but being public it can still be set to null later.
	 */
	public DBUserPass() {
	}

	public DBUserPass(String user, String pass) {
		this(null, user, pass);
	}

	/** null は空文字で保持します(JDBCの接続プロパティや設定ダイアログのテキストにnullは置けないため) */
	public DBUserPass(String db, String user, String pass) {
		this.db = StringUtil.nvl(db);
		this.user = StringUtil.nvl(user);
		this.pass = StringUtil.nvl(pass);
	}

	public String getUser() {
		return user;
	}

	public String getPass() {
		return pass;
	}
}
