package hiro.yoshioka.sql;

import hiro.yoshioka.sql.params.ConnectionProperties;

import java.sql.SQLException;

/**
 * 
 * 接続を開始・終了したり、接続しているかどうかを判定したりする。
 * 
 *
 */
public interface IConnectSQL {
	
	
	/**
	 * DB接続をする。
	 * 
	 * @param param
	 * @return 接続がうまくいけば true 
	 * @throws SQLException
	 */
	public boolean connect(ConnectionProperties param) throws SQLException;
	
	
	
	
	/**
	 * DB接続状態を終了する。
	 * 
	 * これ以降にDB関連処理をすること不可。 
	 * 
	 * @throws SQLException 
	 */
	public boolean close() throws SQLException;
	
	
	
	
	/**
	 * DB接続が出来ているかどうかを判定する。
	 * 
	 * @return 接続中であれば true, そうでなければ false。
	 * 
	 */
	public boolean connected();
	
}
