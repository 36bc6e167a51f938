/*
 * Passes the history view's toolbar command to HistoryView.clearSelection, which acts on the
 * selected entries.
 */
package hiro.yoshioka.vaction;

import hiro.yoshioka.ui.view.HistoryView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Deletes the selected statements from the SQL history.
 */
public class HistoryClearAction implements IViewActionDelegate {

	private HistoryView fView;

	public void init(IViewPart view) {
		// The hosting view must be a HistoryView; any other view fails at this cast.
		fView = (HistoryView) view;
	}

	public void run(IAction action) {
		fView.clearSelection();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
