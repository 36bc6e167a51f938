package hiro.yoshioka.vaction;

import hiro.yoshioka.ui.view.IResultSetView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Fits the columns of the result grid to the header, the area or the data, or selects all cells;
 * which one is told by the action id.
 */
public class ResultSetGridAction implements IViewActionDelegate {

	/**
	 * Set once by init; run uses it without a null check, so init must have run first.
	 */
	private IResultSetView fView;

	public void init(IViewPart view) {
		fView = (IResultSetView) view;
	}

	public void run(IAction action) {
		// An id that matches none of the four strings leaves the grid unchanged.
		String id = action.getId();
		if ("ResultSetAdjustHeaderActionID".equals(id)) {
			fView.adjustHeader();
		} else if ("ResultSetAdjustAreaActionID".equals(id)) {
			fView.adjustArea();
		} else if ("ResultSetAdjustDatumActionID".equals(id)) {
			fView.adjustDatum();
		} else if ("ResultSetSelectAllActionID".equals(id)) {
			fView.selectAll();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
