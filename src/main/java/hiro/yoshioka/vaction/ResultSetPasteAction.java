/*
 * Pastes into the ResultSetView's viewer when run. init must have stored a ResultSetView, because
 * the cast fails for any other view. Runtime exceptions are printed and swallowed.
 */
package hiro.yoshioka.vaction;

import hiro.yoshioka.ui.view.ResultSetView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ResultSetPasteAction implements IViewActionDelegate {
	public static final String ID = "ResultSetPasteActionID";

	private ResultSetView fView;
	
	public void init(IViewPart view) {
		fView = (ResultSetView)view;
	}

	public void run(IAction action) {
		try {
			// Unlike the copy actions, there is no selection check here; the viewer decides where
			// the paste goes.
			fView.getViewer().paste();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		
	}
}
