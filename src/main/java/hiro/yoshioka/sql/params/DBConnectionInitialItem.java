/*
 * Plain mutable holder for a connection's initial values; the public fields are read and written
 * directly, with no checks.
 */
package hiro.yoshioka.sql.params;

/**
 * 接続の初期値(ドライバのJARファイル、ドライバ名、URL、ユーザー、パスワード、internal_logon)です。
 */
public class DBConnectionInitialItem {
	public String fDriverFilePath;
	public String fDriverName;
	public String fURL;
	public String fUser;
	public String fPassWord;
	/** Oracleのinternal_logon(SYSDBAなど)。空なら使わない */
	public String fInternalLogon;
}
