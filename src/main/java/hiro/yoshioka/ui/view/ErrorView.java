/*
 * Shows errors in the SourceViewer held by AbstractActionViewPart. The context menu and toolbar
 * are deliberately left empty. Creating the control also sets the LogUtil level to LEVELS[3], and
 * focus goes to the viewer's text widget.
 */
package hiro.yoshioka.ui.view;

import hiro.yoshioka.util.logging.LogUtil;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;

/**
 * エラービューです。
 */
public class ErrorView extends AbstractActionViewPart {

	/** ID */
	public static String ID = "ErrorViewID";

	/**
	 * ビューア(ソースビューア）
	 *
	 * @return sourceViewer (親クラスからオーバーライド）
	 */
	@Override
	public SourceViewer getViewer() {
		return viewer;
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	/* (非 Javadoc)
	 *
	 * @see hiro.yoshioka.ui.view.AbstractActionViewPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {
		// The static LogUtil.setLevel call runs each time this view's control is created, so it
		// changes logging for LogUtil as a whole, not just for this view.
		super.createPartControl(parent);
		// TODO テスト用！
		LogUtil.setLevel(LogUtil.LEVELS[3]);
	}

	public void setFocus() {
		viewer.getTextWidget().setFocus();
	}

	/* (非 Javadoc)
	 * @see hiro.yoshioka.ui.view.AbstractActionViewPart#fillContextMenu(org.eclipse.jface.action.IMenuManager)
	 */
	@Override
	protected void fillContextMenu(IMenuManager menu) {
		// NOP
	}

	/* (非 Javadoc)
	 * @see hiro.yoshioka.ui.view.AbstractActionViewPart#configureToolBar(org.eclipse.jface.action.IToolBarManager)
	 */
	@Override
	protected void configureToolBar(IToolBarManager tbm) {
		// NOP
	}
}
