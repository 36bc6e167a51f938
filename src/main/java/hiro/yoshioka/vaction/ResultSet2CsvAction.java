package hiro.yoshioka.vaction;

import hiro.yoshioka.csveditor.dialog.CSVConfigDialog;
import hiro.yoshioka.job.ResultSet2CsvJob;
import hiro.yoshioka.ui.view.IResultSetView;
import hiro.yoshioka.util.CSVUtil;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Writes the view's results to CSV files (csv/yyyyMMdd_HHmmss/) with the settings chosen in the CSV
 * config dialog; the settings are kept for the next export.
 */
public class ResultSet2CsvAction implements IViewActionDelegate {

	private IResultSetView fView;

	private CSVConfigDialog.MyCsvConfig fCsvConfig = new CSVConfigDialog.MyCsvConfig(CSVUtil.QUOTE_DOUBLE_QUOTE_SEPARATE_TAB);

	public void init(IViewPart view) {
		fView = (IResultSetView) view;
	}

	public void run(IAction action) {
		// The dialog starts from the last accepted settings; on cancel nothing is exported and the
		// settings stay.
		CSVConfigDialog dialog = new CSVConfigDialog(fView.getSite().getShell(), fCsvConfig);
		if (dialog.open() != Dialog.OK) {
			return;
		}
		fCsvConfig = dialog.getConfig();
		// All result holders of the view go to one job.
		ResultSet2CsvJob job = new ResultSet2CsvJob(fView.getResultSetDataHolders(), fCsvConfig);
		job.setUser(true);
		job.schedule();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
