/*
 * Status strip that pairs an animated "executing" GIF with two labels for the user and system
 * connections, and listens to SQL requests to drive them. called_pre starts the animation, formats
 * the request and end-of-request counts, and pushes both messages to the labels through
 * Application.exec. called_done stops the animation once the server reports no active requests and
 * recomputes the user message. The GIF comes from the external icon directory when the file exists
 * there, and otherwise from the plugin bundle.
 */
package hiro.yoshioka.ui.view;

import hiro.yoshioka.sql.IRequestListener;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.ui.util.AnimatedGifCanvas;
import hiro.yoshioka.wolfdbmanager.Activator;
import hiro.yoshioka.wolfdbmanager.Application;
import hiro.yoshioka.wolfdbmanager.resource.ImageManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 接続状況を表示するコンポジット
 *
 */
public class ConnectionStatusComposite extends Composite implements
		IRequestListener {
	protected Log fLogger = LogFactory.getLog(getClass());

	/** ユーザー操作（SQL 操作)用コネクションの状態を表示するラベル */
	CLabel userConnectionLabel;
	/** システムで使用するコネクションの状態を表示するラベル */
	CLabel systemConnectionLabel;

	String userMessage;
	String systemMessage;

	AnimatedGifCanvas animation;

	public ConnectionStatusComposite(Composite parent, int style) {
		super(parent, style);
		// The composite passes itself as parent, so the layout and all children are built on this
		// widget.
		createPartControl(this);
	}

	public void createPartControl(Composite parent) {
		// Two columns: the label stack (top) goes in the first because it is created before the
		// animation canvas, which takes the second.
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);

		Composite top = new Composite(parent, SWT.NONE);
		GridLayout layout2 = new GridLayout(1, false);
		layout2.horizontalSpacing = 0;
		layout2.verticalSpacing = 0;
		layout2.marginWidth = 0;
		layout2.marginHeight = 0;
		top.setLayout(layout2);

		//--- パスを指定します。
		// アニメーション用のICONを配置します。
		File skin = new File(ImageManager.ICON_File,
				"view/99request_executing.gif"); //$NON-NLS-1$

		String file = null;
		// A GIF in the external icon directory takes precedence. Its file: URL goes through
		// FileLocator.toFileURL and the resulting path is used. If that throws, file keeps the
		// absolute path set just above.
		if (skin.exists() && skin.isFile()) {
			file = skin.getAbsolutePath();
			URL url = null;
			try {
				url = new URL("file:" + skin.getAbsolutePath()); //$NON-NLS-1$

				url = FileLocator.toFileURL(url);
				file = url.getFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			// Fallback to the GIF bundled with the plugin. If FileLocator throws IOException, file
			// stays null.
			URL url = Activator.getURL("icons/view/99request_executing.gif"); //$NON-NLS-1$

			try {
				file = FileLocator.toFileURL(url).getFile();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}

		// 1行2列となる
		top.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The canvas is a child of parent rather than top, so it sits in the second grid column
		// beside the labels.
		animation = new AnimatedGifCanvas(parent, file);

		// Both labels stretch horizontally in the one-column stack, with the user connection above
		// the system connection.
		userConnectionLabel = new CLabel(top, SWT.BORDER);
		userConnectionLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		systemConnectionLabel = new CLabel(top, SWT.BORDER);
		systemConnectionLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		System.out.println("SQL Request status View created................"); //$NON-NLS-1$
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * {@inheritDoc}
	 */
	public void called_pre(final Request request, final SQLOperationType operation) {
		// ここで重たい処理(アクティブなリクエストをListで取得するような処理は厳禁!!)
		animation.startAnimation();

		// Counts are zero-padded to three digits. For example, 7 requests with 5 finished gives
		// "Req:007 (End:005)".
		SQLServerThread server = SQLServerThread.getSQLServer();
		userMessage = String.format("Req:%03d (End:%03d)", //$NON-NLS-1$
				server.getRequestCount(), server.getEndOfRequestCount());
		resetMessage();
	}

	/**
	 * The progress callbacks beginTask, subTask and worked are left empty in this view.
	 */
	public void beginTask(String taskName, int totalWork) {
	}

	public void called_done(Request request, SQLOperationType operation,
			ConnectionProperties properties, Object result) {
			fLogger.fatal(" doneeeeeeeeeee. ");//$NON-NLS-1$
			// アクティブなリクエストを取得
			Collection<Request> requestCollections = SQLServerThread
			.getSQLServer().listActiveRequest();

			// listが空ならアニメーションを停止する
			if (requestCollections.size() == 0) {
				animation.stopAnimation();
			}

		// The user message is recomputed here but not pushed to the labels. The labels show it at
		// the next resetMessage call from called_pre.
		SQLServerThread server = SQLServerThread.getSQLServer();
		userMessage = String.format("Req:%03d (End:%03d)", //$NON-NLS-1$
				server.getRequestCount(), server.getEndOfRequestCount());
	}

	public void subTask(String subTaskName) {
	}

	public void worked(int work) {
	}

	/**
	 *
	 * メッセージを表示します。
	 */
	private void resetMessage() {
		try {
			// The label update is wrapped in a Runnable and passed to Application.exec. The
			// isDisposed check skips the update if the user label has been disposed by the time it
			// runs.
			Application.exec(new Runnable() {
				public void run() {
					if (!userConnectionLabel.isDisposed()) {
						userConnectionLabel.setText(userMessage);
						systemConnectionLabel.setText(systemMessage);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
