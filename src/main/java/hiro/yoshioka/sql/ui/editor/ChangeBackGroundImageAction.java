/*
 * Lets the user pick an image file and sets it as the background of the given StyledText. The
 * image is created on the text's display and is released only when that text widget is disposed.
 */
package hiro.yoshioka.sql.ui.editor;

import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;

/**
 * エディタの背景画像を、選んだ画像ファイルに変えるアクション。画像はエディタを閉じる時に破棄する。
 */
public class ChangeBackGroundImageAction extends Action {

	protected static Log fLogger = LogFactory
			.getLog(ChangeBackGroundImageAction.class);

	private StyledText fText;

	public ChangeBackGroundImageAction(StyledText text) {
		super(Messages.getString("ChangeBackGroundImageAction.text"));
		fText = text;
	}

	public void run() {
		FileDialog dialog = new FileDialog(fText.getShell(), SWT.OPEN);
		// One filter entry with semicolon-separated patterns shows all four image types together.
		dialog.setFilterExtensions(new String[] { "*.gif;*.jpg;*.png;*.bmp" });
		dialog.setFilterPath(ResourceMarker.getThemaImageFolder()
				.getAbsolutePath());
		// The dialog returns null when it is cancelled, and nothing changes.
		String path = dialog.open();
		if (path == null) {
			return;
		}
		final Image image;
		try {
			// A file that SWT cannot read throws a RuntimeException. It is logged with its path,
			// and the background stays as it was.
			image = new Image(fText.getDisplay(), path);
		} catch (RuntimeException e) {
			fLogger.warn(path, e);
			return;
		}
		fText.setBackgroundImage(image);
		// Each run adds its own dispose listener, so every image chosen on this widget stays
		// allocated until the widget itself is disposed.
		fText.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				image.dispose();
			}
		});
	}
}
