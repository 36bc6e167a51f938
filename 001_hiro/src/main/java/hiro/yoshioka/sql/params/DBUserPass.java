package hiro.yoshioka.sql.params;

import hiro.yoshioka.util.StringUtil;

import java.io.Serializable;

/**
 * 接続先のデータベース名(Notes/Mongo/Accessではデータベースごと)・ユーザー・パスワードの組です。
 * 接続定義(connections.def / connections.def.xml)に保存されます。
 */
public class DBUserPass implements Serializable {
	private static final long serialVersionUID = 4203967071184352771L;

	/** データベース名(使わない場合はnull) */
	public String db;
	public String user;
	public String pass;

	public DBUserPass() {
	}

	public DBUserPass(String user, String pass) {
		this(null, user, pass);
	}

	/** パスワード無し(null)は空文字で保持します(JDBCの接続プロパティにnullは置けないため) */
	public DBUserPass(String db, String user, String pass) {
		this.db = db;
		this.user = user;
		this.pass = StringUtil.nvl(pass);
	}

	public String getUser() {
		return user;
	}

	public String getPass() {
		return pass;
	}
}
