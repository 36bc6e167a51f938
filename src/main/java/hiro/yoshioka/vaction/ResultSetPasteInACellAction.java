/*
 * Pastes into a single cell through the viewer's pasteTo1Cell. init must have stored a
 * ResultSetView, because the cast fails for any other view. Runtime exceptions are printed and
 * swallowed rather than reported.
 */
package hiro.yoshioka.vaction;

import hiro.yoshioka.ui.view.ResultSetView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ResultSetPasteInACellAction implements IViewActionDelegate {
	public static final String ID = "ResultSetPasteInAcellActionID";

	private ResultSetView fView;
	
	public void init(IViewPart view) {
		fView = (ResultSetView)view;
	}

	public void run(IAction action) {
		try {
			// No selection is checked here before the call.
			fView.getViewer().pasteTo1Cell();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		
	}
}
