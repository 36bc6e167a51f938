/*
 * Acts as a request listener that, once the request finishes, reports any error and copies the
 * caller-set tableName, tableNameE and pkPositions onto the result holder. It then opens a result
 * view titled after the request and hands it the request, through Application.exec. These fields
 * must be set before the request completes to reach the result.
 */
package hiro.yoshioka.sql.util;

import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.RequestAdaptor;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.ui.view.ResultSetView;
import hiro.yoshioka.wolfdbmanager.Application;

/**
 * テーブルの検索要求の結果を、要求の題名の結果ビューに表示するリスナー。
 * <p>
 * 結果にはテーブル名と主キーの位置を引き継ぐので、更新可能な結果は表示後に書き戻せる。
 */
public class GeneralTableShowRequest extends RequestAdaptor {

	/** 結果に設定するテーブル名(表示用) */
	public String tableName;

	/** 結果に設定するテーブル名(文で使う名前) */
	public String tableNameE;

	/** 結果に設定する主キーの列位置 */
	public int[] pkPositions;

	/**
	 * Used for the title of the error dialog and of the result view.
	 */
	private final TransactionRequest fRequest;

	/**
	 * @param request 表示する要求。実行前に渡す。
	 * @param forUpdate 更新可能な結果として表示するならtrue
	 */
	public GeneralTableShowRequest(TransactionRequest request, boolean forUpdate) {
		fRequest = request;
		// Sets the flag on the request itself, which is why the request must be passed in before
		// it executes.
		request.requestForUpdatable = forUpdate;
	}

	@Override
	public void called_done(final Request request, SQLOperationType operation, ConnectionProperties properties, Object result) {
		if (request.getException() != null) {
			// Reporting the error does not end the method. A result holder, if present, is still
			// shown.
			Application.openErrorDialog(null, fRequest.getTitle(), request.getException());
		}
		ResultSetDataHolder2 rdh = request.getRdh();
		// Without a result holder there is nothing to show.
		if (rdh == null) {
			return;
		}
		rdh.setTableName(tableName);
		rdh.setTableNameE(tableNameE);
		rdh.setPkPositions(pkPositions);
		Application.exec(new Runnable() {
			public void run() {
				ResultSetView view = Application.showAndCreateRstView(fRequest.getTitle());
				if (view != null) {
					view.setInput(request);
					view.setPartName(fRequest.getTitle());
				}
			}
		});
	}
}
