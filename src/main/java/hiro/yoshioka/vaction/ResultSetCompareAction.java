/*
 * Handles the compare button of ResultListsView. It takes the selected result views, lets the user
 * pick columns in a CompareDialog, diffs the left and right data holders, and shows the
 * differences in a diff view. selectionChanged enables the action only when exactly two items are
 * selected, and run relies on that when it reads views[0] and views[1]. Any Throwable raised along
 * the way is logged rather than thrown.
 */
package hiro.yoshioka.vaction;

import hiro.yoshioka.preferences.CompareDialog;
import hiro.yoshioka.sdh.diff.DiffToResultSetDataHolder;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.ui.view.DiffResultSetView;
import hiro.yoshioka.ui.view.ResultListsView;
import hiro.yoshioka.ui.view.SingleResultSetView;
import hiro.yoshioka.wolfdbmanager.Application;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * ResultListsViewの比較ボタンを押した時の動作
 * 
 * 
 */
public class ResultSetCompareAction implements IViewActionDelegate {

	/** ロガー */
	protected transient Log fLogger = LogFactory.getLog(this.getClass());

	/** View */
	private ResultListsView fView;

	public void init(IViewPart view) {
		this.fView = (ResultListsView) view;
	}

	/**
	 * Compares the two selected result views; views[0] is the left side and views[1] the right.
	 */
	public void run(IAction action) {
		try {
			SingleResultSetView[] views = this.fView
					.getSelectedResultSetView();

			CompareDialog dialog = new CompareDialog(Display
					.getCurrent().getActiveShell());
			dialog.configure(views);

			// Only a dialog result of 0 goes on to the diff; any other result leaves everything
			// unchanged.
			if (dialog.open() == 0) {
				DiffToResultSetDataHolder differ = new DiffToResultSetDataHolder();
				ResultSetDataHolder2 dataL = views[0].getInput();
				ResultSetDataHolder2 dataR = views[1].getInput();
				// The check indexes chosen in the dialog are configured before diff is called.
				differ.diffConfigure(dataL, dataR, dialog.getCheckIndexes());
				differ.diff();
				// The joined part names, for example "A<>B" for views A and B, are passed as the
				// id to showAndCreateDiffRstView and are also used as the view's title.
				String secondId = new StringBuilder().append(
						views[0].getPartName()).append("<>").append(
						views[1].getPartName()).toString();
				DiffResultSetView view = Application
						.showAndCreateDiffRstView(secondId);
				view.setPartName(secondId);
				// The single differ is passed in a one-element array.
				view.setInput(new DiffToResultSetDataHolder[] { differ }, true);
				view.disableNextDiff();
			}
		} catch (Throwable e) {
			fLogger.error("", e);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Casts without a check, so the selection must be an IStructuredSelection.
		action.setEnabled(((IStructuredSelection) selection).size() == 2);
	}
}
