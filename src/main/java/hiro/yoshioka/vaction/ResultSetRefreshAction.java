/*
 * Refreshes the AbsResultSetView that init stored whenever the action runs. Selection changes are
 * ignored, and any view other than an AbsResultSetView makes init's cast fail.
 */
package hiro.yoshioka.vaction;

import hiro.yoshioka.ui.view.AbsResultSetView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Re-runs the view's query.
 */
public class ResultSetRefreshAction implements IViewActionDelegate {
	public static final String ID = "ResultSetRefreshActionID";

	private AbsResultSetView fView;
	
	public ResultSetRefreshAction() {
	}
		
	public void init(IViewPart view) {
		this.fView = (AbsResultSetView)view;
	}

	public void run(IAction action) {
		// Unlike the copy and paste actions, there is no try/catch here, so exceptions reach the
		// caller.
		this.fView.refresh();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		
	}
}
