package hiro.yoshioka.vaction;

import hiro.yoshioka.job.ResultSet2ExcelJob;
import hiro.yoshioka.ui.view.DiffResultSetView;
import hiro.yoshioka.ui.view.IResultSetView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Writes the view's results to an Excel file in the xls folder; a diff view writes both sides
 * with their connection names.
 */
public class ResultSet2ExcelAction implements IViewActionDelegate {

	private IResultSetView fView;

	public void init(IViewPart view) {
		fView = (IResultSetView) view;
	}

	public void run(IAction action) {
		ResultSet2ExcelJob job;
		// A diff view also passes both connection names to label the two sides; other views pass
		// only their holders.
		if (fView instanceof DiffResultSetView) {
			DiffResultSetView diff = (DiffResultSetView) fView;
			job = new ResultSet2ExcelJob(diff.getDrhs(), diff.getConnectionPropertiesDisplay(),
					diff.getTargetConnectionDisplayString());
		} else {
			job = new ResultSet2ExcelJob(fView.getResultSetDataHolders());
		}
		job.setUser(true);
		job.schedule();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
