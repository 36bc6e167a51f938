/*
 * Runnable that opens one dialog when run, on the given shell or else the active shell of the
 * current display. With a Throwable, it builds a MultiStatus from the message, the stack frames
 * and any chained SQLException details, and shows it in an ErrorDialog. Otherwise it chooses a
 * MessageDialog by style.
 */
package hiro.yoshioka.ui.util;

import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.wolfdbmanager.Activator;
import hiro.yoshioka.wolfdbmanager.ApplicationWorkbenchWindowAdvisor;

import java.sql.SQLException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 *         Threadでどのメッセージダイアログが呼び出されるかを設定するクラスです。
 */
public class GeneralPopUpDialog implements Runnable {

	String title;

	String message;

	Throwable e;

	int style;

	/**
	 * Counts addStackTrace calls; it lives on the instance, so it is not reset between runs.
	 */
	int stackTraceCnt;

	private Shell shell;

	public GeneralPopUpDialog(Shell shell, String title, String message,
			int style) {
		this.shell = shell;
		this.title = title;
		this.message = message;
		this.style = style;

	}

	public GeneralPopUpDialog(Shell shell, String title, Throwable e, int style) {
		this.shell = shell;
		this.title = title;
		this.e = e;
		this.style = style;
	}

	/**
	 * スタックトレースのメッセージを、MultiStatusに追加する。
	 * 
	 * @param m
	 *            ErrorDialogに表示するMultiStatusオブジェクト
	 * @param th
	 *            出力する例外
	 */
	private void addStackTrace(MultiStatus m, Throwable th) {
		// Adds at most 11 frames per exception, because the break comes after cnt passes 10.
		// Chained SQLExceptions are followed while the count is below 3: the first call makes it
		// 1, the second 2, the third 3. So at most three exceptions get frames, and a fourth gets
		// only its separator line.
		stackTraceCnt++;
		int cnt = 0;
		for (StackTraceElement stack : th.getStackTrace()) {
			m.add(new Status(Status.ERROR, Activator.getPluginId(),
					IStatus.ERROR, stack.toString(), null));
			if (++cnt > 10) {
				break;
			}
		}
		if (th instanceof SQLException) {
			SQLException se = ((SQLException) th).getNextException();
			if (se != null) {
				m.add(new Status(Status.ERROR, Activator.getPluginId(),
						IStatus.ERROR, "----- " + se.getMessage() + " -----", null));
				if (stackTraceCnt < 3) {
					addStackTrace(m, se);
				}
			}
		}
	}

	@Override
	public void run() {
		try {
			if (shell == null) {
				shell = Display.getCurrent().getActiveShell();
			}
			if (e != null) {

				// The message falls back from the localized message to getMessage, then to the
				// title plus the top stack frame.
				String lm = e.getLocalizedMessage();
				if (StringUtil.isEmpty(lm)) {
					lm = e.getMessage();
				}
				if (StringUtil.isEmpty(lm)) {
					lm = title + " " + e.getStackTrace()[0].toString();
				}
				final MultiStatus m = new MultiStatus(Activator.getPluginId(),
						IStatus.ERROR, lm, e);
				addStackTrace(m, e);

				String footer = String.format("----- [%s] [%s] -----",
						ApplicationWorkbenchWindowAdvisor.TITLE, title);
				m.add(new Status(Status.ERROR, Activator.getPluginId(),
						IStatus.ERROR, footer, null));
				ErrorDialog.openError(shell, title, null, m);
				return;
			}

			// Without a Throwable the style chooses the dialog; any other style shows nothing.
			switch (style) {
			case MessageDialog.ERROR:
				MessageDialog.openError(shell, title, message);
				break;
			case MessageDialog.INFORMATION:
				MessageDialog.openInformation(shell, title, message);
				break;
			case MessageDialog.WARNING:
				MessageDialog.openWarning(shell, title, message);
				break;
			case MessageDialog.CONFIRM:
				MessageDialog.openConfirm(shell, title, message);
				break;
			default:
			}
		} catch (Throwable e) {
			// Catching here keeps run from throwing, so a failure to show the dialog is only
			// printed.
			e.printStackTrace();
		}

	}

}
