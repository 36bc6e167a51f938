/*
 * Base class for actions that send one SQLOperationType on a connection. run builds the request
 * through createRequest, registers this action as its listener and queues it on SQLServerThread.
 * called_done writes the status line and shows an error dialog if the request failed; the progress
 * callbacks do nothing. Subclasses override createRequest to add arguments and override
 * called_done to show results after calling super. With a null connection, run does nothing.
 */
package hiro.yoshioka.ui.action;

import hiro.yoshioka.sql.IRequestListener;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.wolfdbmanager.Application;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * 接続に対する操作(SQLOperationType)を要求としてSQLServerThreadに渡すアクションの基底クラスです。<br>
 * 要求の完了は called_done で受け取ります(SQLServerThread のスレッドから呼ばれます)。
 */
public class SQLAction extends Action implements IRequestListener {

	/**
	 * Shared by all subclasses; messages are logged under SQLAction's name.
	 */
	protected static Log fLogger = LogFactory.getLog(SQLAction.class);

	/** 操作 */
	protected SQLOperationType fOperation;

	/** 対象の接続 */
	protected ConnectionProperties connectionProperties;

	/** 最後に送った要求 */
	protected Request fRequest;

	/** 接続なしで作られた場合は、実行ごとに選んだ接続を捨てる */
	protected boolean finalClearConnectionFlg;

	/**
	 * @param operation
	 *            操作
	 * @param style
	 *            IAction のスタイル(AS_PUSH_BUTTON など)
	 * @param connectionProperties
	 *            接続。null は実行時に決める
	 */
	public SQLAction(SQLOperationType operation, int style, ConnectionProperties connectionProperties) {
		super("", style);
		this.fOperation = operation;
		this.connectionProperties = connectionProperties;
		// The base class only records the flag; ConnectAction uses it to drop the chosen
		// connection after each run.
		this.finalClearConnectionFlg = connectionProperties == null;
	}

	/**
	 * 表示文字列・ツールチップ・画像を設定します。
	 */
	public void configureAction(String text, String toolTip, ImageDescriptor image) {
		setText(text);
		setToolTipText(toolTip);
		if (image != null) {
			setImageDescriptor(image);
		}
	}

	/**
	 * 要求を作ります。
	 */
	protected Request createRequest() {
		// A plain request with no arguments; subclasses that need arguments override this.
		return new Request(fOperation, connectionProperties);
	}

	@Override
	public void run() {
		// No connection means no request and no message.
		if (connectionProperties == null) {
			return;
		}
		fRequest = createRequest();
		// The listener is added before queuing, so the request already has it when the server
		// thread picks it up.
		fRequest.addListener(this);
		SQLServerThread.putRequest(fRequest);
	}

	public void called_pre(Request request, SQLOperationType preferedOperation) {
	}

	public void beginTask(String taskName, int totalWork) {
	}

	public void subTask(String subTaskName) {
	}

	public void worked(int progressSize) {
	}

	/**
	 * ステータスラインに結果を出し、例外があればエラーダイアログを出します。
	 */
	public void called_done(Request request, SQLOperationType type, ConnectionProperties used, Object result) {
		// The bundle pattern gets, in this order, the current date, the connection's display
		// string, the operation name and request.result.
		Application.setStatus(String.format(Messages.getString("TransactionAction.result"), //$NON-NLS-1$
				new Date(), used.getDisplayString(), type.name(), request.result));
		// The status line is written either way; the dialog appears only when the request recorded
		// an exception.
		if (request.getException() != null) {
			Application.openErrorDialog(null, String.format(Messages.getString("TransactionAction.error_result"), //$NON-NLS-1$
					used.getDisplayString()), request.getException());
		}
	}
}
