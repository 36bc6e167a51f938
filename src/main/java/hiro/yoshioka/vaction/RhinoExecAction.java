/*
 * Calls exec on the RhinoView that init stored whenever the action runs. Selection changes are
 * ignored.
 */
package hiro.yoshioka.vaction;

import hiro.yoshioka.ui.view.RhinoView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class RhinoExecAction implements IViewActionDelegate {
	
	private RhinoView fView;
	
	public RhinoExecAction() {
	}
	
	public void init(IViewPart view) {
		this.fView = (RhinoView)view;
	}

	public void run(IAction action) {
		// There is no error handling, so exceptions from exec reach the caller.
		fView.exec();
	}

	public void selectionChanged(IAction action, ISelection selection) {//nop
	}
}
