/*
 * A toggle action on a result-set view; switching it on adjusts the column widths of the results
 * currently shown.
 */
package hiro.yoshioka.vaction;

import hiro.yoshioka.ui.view.IResultSetView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * 列幅を見出しに合わせるかどうかの切り替え(FlashResultSetView のツールバー)です。<br>
 * 入れた時点で表示中の結果にも合わせ、以後の結果は FlashResultSetView がこの状態を見て合わせます。
 */
public class FlashAdjustHeaderAction implements IViewActionDelegate {

	public static final String ID = "FlashAdjustHeaderActionID";

	private IResultSetView fView;

	public void init(IViewPart view) {
		fView = (IResultSetView) view;
	}

	public void run(IAction action) {
		// Switching the toggle off does nothing here; the adjustment runs only when it is checked
		// and the view holds results.
		if (action.isChecked() && fView.getResultSetDataHolders() != null) {
			fView.adjustHeader();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
