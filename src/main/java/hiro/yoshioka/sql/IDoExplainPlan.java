package hiro.yoshioka.sql;

import hiro.yoshioka.sdh2.ResultSetDataHolder2;

import java.sql.SQLException;

/**
 * 
 * DBのExPlanモードを実行するためのインターフェース。
 * 
 *
 */
public interface IDoExplainPlan {	

	
	/**
	 * 実行計画を出す
	 * 
	 * @param sql
	 * @return ExPlanの内容が入ったResultSetDataHolder
	 * @throws SQLException
	 */
	ResultSetDataHolder2 explainPlan(String sql) throws SQLException;	
}
