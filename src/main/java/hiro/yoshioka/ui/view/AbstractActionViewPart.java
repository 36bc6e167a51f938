/*
 * Base view that mirrors java.util.logging output into a read-only text viewer. createPartControl
 * builds the viewer and the menus, which subclasses fill, then adds a handler to the root logger.
 * The handler formats each record on the logging thread and passes the text to append through
 * Application.exec. append trims old text, adds the new text coloured by level and scrolls to the
 * end. dispose removes the handler.
 */
package hiro.yoshioka.ui.view;

import hiro.yoshioka.util.logging.LogUtil;
import hiro.yoshioka.wolfdbmanager.Application;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * ログ(java.util.logging のルートロガー)を、レベル別の色(LogUtil)で表示するビューの基底クラスです。<br>
 * コンテキストメニューとツールバーはサブクラスが埋めます。
 */
public abstract class AbstractActionViewPart extends ViewPart {

	/** 表示の上限(文字数)。超えたら古い方から捨てる */
	static final int MAX_LENGTH = 200000;

	/**
	 * Created in createPartControl and null before it runs.
	 */
	protected SourceViewer viewer;

	/**
	 * Stays null until createPartControl runs, which is why dispose checks it.
	 */
	private Handler fHandler;

	public abstract SourceViewer getViewer();

	protected abstract void fillContextMenu(IMenuManager menu);

	protected abstract void configureToolBar(IToolBarManager tbm);

	@Override
	public void createPartControl(Composite parent) {
		viewer = new SourceViewer(parent, null, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.READ_ONLY);
		viewer.setDocument(new Document());

		MenuManager menuManager = new MenuManager();
		// The menu is emptied each time it opens, so fillContextMenu rebuilds it and can reflect
		// the current state.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		viewer.getTextWidget().setMenu(menuManager.createContextMenu(viewer.getTextWidget()));
		configureToolBar(getViewSite().getActionBars().getToolBarManager());

		// flush and close do nothing because records go straight to the widget.
		fHandler = new Handler() {
			@Override
			public void publish(final LogRecord record) {
				// isLoggable applies the handler's level and filter, which default to all levels
				// and no filter here.
				if (!isLoggable(record)) {
					return;
				}
				// Formatting happens on the logging thread, and only the widget update is passed
				// to Application.exec; text and record are final so the Runnable can capture them.
				final String text = getFormatter().format(record);
				Application.exec(new Runnable() {
					public void run() {
						append(text, record);
					}
				});
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		fHandler.setFormatter(new SimpleFormatter());
		// The root logger gets records from every logger that passes records to its parents, so
		// the view shows output from the whole program.
		Logger.getLogger("").addHandler(fHandler); //$NON-NLS-1$
	}

	/**
	 * 末尾に一件を追加し、レベルの色を付けます。
	 */
	void append(String text, LogRecord record) {
		StyledText widget = viewer.getTextWidget();
		// A queued append can run after the view has closed, so a missing or disposed widget ends
		// the call.
		if (widget == null || widget.isDisposed()) {
			return;
		}
		// Removes the oldest text so the total stays within MAX_LENGTH. Example: 199,990
		// characters plus a 30-character entry gives an overflow of 20, and the first 20
		// characters are deleted.
		int overflow = widget.getCharCount() + text.length() - MAX_LENGTH;
		if (overflow > 0) {
			// The min stops the range from passing the current text when one entry is longer than
			// MAX_LENGTH; in that case all old text is removed.
			widget.replaceTextRange(0, Math.min(overflow, widget.getCharCount()), ""); //$NON-NLS-1$
		}
		// The start is read after trimming, so the style range lines up with the appended text.
		int start = widget.getCharCount();
		widget.append(text);
		StyleRange range = new StyleRange(start, text.length(), LogUtil.getForeground(record.getLevel()),
				LogUtil.getBackground(record.getLevel()));
		widget.setStyleRange(range);
		// Scrolls so the newest line is visible.
		widget.setTopIndex(widget.getLineCount() - 1);
	}

	@Override
	public void dispose() {
		if (fHandler != null) {
			// Without this, the root logger would keep calling into a disposed view.
			Logger.getLogger("").removeHandler(fHandler); //$NON-NLS-1$
		}
		super.dispose();
	}
}
