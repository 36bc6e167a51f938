/*
 * Receives notices about a Request and its SQLOperationType, with the connection used and the
 * result on completion, plus task progress reports.
 */
package hiro.yoshioka.sql;

import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.params.ConnectionProperties;

/**
 * リクエストに対して処理結果などでフックする
 * 
 *
 */
public interface IRequestListener {
	
	void called_pre(Request request, SQLOperationType preferedOperation);
	
	void beginTask(String taskName, int totalWork);
	
	void called_done(Request request, SQLOperationType type, ConnectionProperties used, Object result);
	
	void subTask(String subTaskName);
	
	void worked(int progressSize);
}
