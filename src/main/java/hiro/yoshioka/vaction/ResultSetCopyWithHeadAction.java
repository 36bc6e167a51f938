/*
 * Does the same as ResultSetCopyAction, but the viewer copies the rows together with their column
 * header through copyWithHeader. With no selection, it opens the shared
 * ResultSetCopyAction.ImageDialog through Application.exec instead.
 */
package hiro.yoshioka.vaction;

import hiro.yoshioka.ui.view.ResultSetView;
import hiro.yoshioka.wolfdbmanager.Application;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ResultSetCopyWithHeadAction implements IViewActionDelegate {
	public static final String ID = "ResultSetCopyWithHeadActionID";
	private ResultSetView fView;

	public void init(IViewPart view) {
		fView = (ResultSetView)view;
	}

	public void run(IAction action) {
		try {
			int[] sels = fView.getSelectionIndices();
			// A null or empty selection shows the hint dialog rather than copying.
			if(sels == null || sels.length == 0) {
				Application.exec(new Runnable() {
					public void run() {
						ResultSetCopyAction.ImageDialog dialog = new ResultSetCopyAction.ImageDialog(Display.getCurrent().getActiveShell());
						dialog.open();
					}
				});
			} else {
				fView.getViewer().copyWithHeader();
			}
			
		} catch (RuntimeException e) {
			// Runtime exceptions are printed and swallowed, so the action never throws.
			e.printStackTrace();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		
	}
}
