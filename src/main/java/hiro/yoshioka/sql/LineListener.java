/*
 * Row-by-row callback that is handed the ResultSet for each row.
 */
package hiro.yoshioka.sql;

import java.sql.ResultSet;

public interface LineListener {
	/*
	 * 一回目のレコードだけ、メタ情報を含む
	 */
	void first(ResultSet resultSet);
	
	
	void next(ResultSet resultSet);
}
