/*
 * Queues a CLOSE request for the given connection. When it completes, the base class writes the
 * status line (and any error dialog), and then the explorer tree is refreshed on the UI thread
 * through ConnectAction.refreshTree, which looks up the active explorer if fView is null.
 */
package hiro.yoshioka.ui.action;

import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.ui.view.ExplorerView;
import hiro.yoshioka.util.ImageUtil;

/**
 * 切断アクションです。
 */
public class DisConnectAction extends SQLAction {

	ExplorerView fView;

	public DisConnectAction(ExplorerView view, ConnectionProperties connectionProperties) {
		super(SQLOperationType.CLOSE, AS_PUSH_BUTTON, connectionProperties);
		fView = view;
		configureAction(hiro.yoshioka.wolfdbmanager.Messages.ApplicationActionBarAdvisor_DisConnect,
				hiro.yoshioka.wolfdbmanager.Messages.ApplicationActionBarAdvisor_DisConnect,
				ImageUtil.getImageDescriptor("action/33disconnect.gif")); //$NON-NLS-1$
	}

	@Override
	public void called_done(Request request, SQLOperationType type, ConnectionProperties used, Object result) {
		super.called_done(request, type, used, result);
		ConnectAction.refreshTree(fView);
	}
}
