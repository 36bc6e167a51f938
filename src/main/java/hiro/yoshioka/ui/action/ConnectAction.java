/*
 * Connects to a database. The connection is either given to the constructor or, when that is null,
 * taken from the active explorer's selection on each run, and SQLAction queues the CONNECT
 * request. When done, the explorer tree is refreshed. If the connection is up and resource capture
 * after connect is on, a DBRefreshJob with RESOURCE_CAPTION is scheduled, and the tree is
 * refreshed again when the job ends.
 */
package hiro.yoshioka.ui.action;

import hiro.yoshioka.job.DBRefreshJob;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.ui.view.ExplorerView;
import hiro.yoshioka.util.ImageUtil;
import hiro.yoshioka.wolfdbmanager.Application;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * 接続アクションです。接続後、設定があればリソース(スキーマ・テーブル)を取り込みます。
 */
public class ConnectAction extends SQLAction {

	/**
	 * May be null; run replaces it with the active explorer when no connection was given.
	 */
	ExplorerView fView;

	/**
	 * 接続は実行時にエクスプローラで選ばれているものを使います。
	 */
	public ConnectAction() {
		// With a null connection, SQLAction sets finalClearConnectionFlg, so each run picks the
		// selection afresh.
		this(null, null);
	}

	public ConnectAction(ExplorerView view, ConnectionProperties connectionProperties) {
		super(SQLOperationType.CONNECT, AS_PUSH_BUTTON, connectionProperties);
		fView = view;
		configureAction(hiro.yoshioka.wolfdbmanager.Messages.ApplicationActionBarAdvisor_Connect,
				hiro.yoshioka.wolfdbmanager.Messages.ApplicationActionBarAdvisor_Connect,
				ImageUtil.getImageDescriptor("action/32connect.gif")); //$NON-NLS-1$
	}

	@Override
	public void run() {
		if (connectionProperties == null) {
			// If no explorer is active, the connection stays null and super.run queues nothing.
			fView = (ExplorerView) Application.findActiveView(ExplorerView.ID);
			if (fView != null) {
				connectionProperties = fView.getSelectedConnectionProperties();
			}
		}
		super.run();
		// The field is cleared after the request has been built from it, so the next run reads the
		// selection again. called_done uses its own used argument instead.
		if (finalClearConnectionFlg) {
			connectionProperties = null;
		}
	}

	@Override
	public void called_done(Request request, SQLOperationType type, ConnectionProperties used, Object result) {
		super.called_done(request, type, used, result);
		refreshTree(fView);
		// Uses the connection passed back with the result, because the field may already have been
		// cleared.
		if (used.isConnected() && used.isCaptureResourceAfterTheConnectProcess()) {
			DBRefreshJob job = new DBRefreshJob(SQLOperationType.RESOURCE_CAPTION, used, used);
			// Marked as a user job, so the workbench shows its progress to the user.
			job.setUser(true);
			job.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					refreshTree(fView);
				}
			});
			job.schedule();
		}
	}

	/**
	 * エクスプローラのツリーを画面スレッドで更新します。
	 */
	static void refreshTree(final ExplorerView view) {
		// called_done runs on the SQLServerThread thread, so the tree refresh is handed to
		// Application.exec.
		Application.exec(new Runnable() {
			public void run() {
				// A null view is resolved to the active explorer when the runnable runs, not when
				// it is posted.
				ExplorerView v = view != null ? view : (ExplorerView) Application.findActiveView(ExplorerView.ID);
				if (v != null && v.getTreeViewer() != null) {
					v.getTreeViewer().refresh();
				}
			}
		});
	}
}
