/*
 * Runs from the explorer view. It collects the selected tables and views, asks for CSV settings,
 * refreshes each table's columns on the tree, then schedules a background job that writes into a
 * new folder under the csv folder, named after the current time. The settings returned by the
 * dialog are kept in the field and offered again on the next run.
 */
package hiro.yoshioka.vaction;

import hiro.yoshioka.csveditor.dialog.CSVConfigDialog;
import hiro.yoshioka.job.ExportTable2CSVJob;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.view.DBResourceTreeSelection;
import hiro.yoshioka.ui.view.ExplorerView;
import hiro.yoshioka.util.CSVUtil;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;

import java.util.Date;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Exports the tables and views selected in the explorer (all of them for a selected schema) to
 * csv/yyyyMMdd_HHmmss/&lt;TABLE&gt;.csv through the connection they belong to; columns not read yet are
 * read first, as a double-click does.
 */
public class ExportTable2CSVAction implements IViewActionDelegate {

	private ExplorerView fView;

	private CSVConfigDialog.MyCsvConfig fCsvConfig = new CSVConfigDialog.MyCsvConfig(CSVUtil.QUOTE_DOUBLE_QUOTE_SEPARATE_TAB);

	public void init(IViewPart view) {
		// The hosting view must be an ExplorerView; any other view fails here with
		// ClassCastException.
		fView = (ExplorerView) view;
	}

	public void run(IAction action) {
		IStructuredSelection sel = (IStructuredSelection) fView.getTreeViewer().getSelection();
		Set<IDBTable> tables = new DBResourceTreeSelection(sel).getTableAndViewSet(true);
		// If nothing in the selection resolves to a table or view, no dialog opens and no job is
		// scheduled.
		if (tables.isEmpty()) {
			return;
		}
		CSVConfigDialog dialog = new CSVConfigDialog(fView.getSite().getShell(), fCsvConfig);
		if (dialog.open() != Dialog.OK) {
			return;
		}
		fCsvConfig = dialog.getConfig();
		// Columns are loaded on the UI thread before the job is created and scheduled.
		for (IDBTable table : tables) {
			fView.getTreeViewer().refreshTableColumnsOnTree(table, false);
		}
		IFolder outDir = ResourceMarker.getFolder(ResourceMarker.getFolder(null, ResourceMarker.csvFolder),
				String.format("%tY%<tm%<td_%<tH%<tM%<tS", new Date()));
		ExportTable2CSVJob job = new ExportTable2CSVJob(outDir, tables.toArray(new IDBTable[tables.size()]), fCsvConfig);
		// The connection is taken from the first selected element only, and the job exports all
		// tables through it.
		job.setConnectionProperties(fView.getTreeViewer().getConnectionPropertiesOf(sel.getFirstElement()));
		job.setUser(true);
		job.schedule();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
