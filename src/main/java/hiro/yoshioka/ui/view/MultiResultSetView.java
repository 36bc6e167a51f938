/*
 * Shows several result sets at once, one tab per holder, in a tab folder with its tabs along the
 * bottom edge. createPartControl must run first to build the folder. Each setInput call then
 * throws away every existing tab and control and builds a fresh viewer for each holder. fSimasimas
 * is indexed in the same order as the tabs, so the folder's selected index picks the viewer that
 * setFocus, the adjust methods and selectAll forward to. Matching positions, view mode and the
 * connection display string are only stored and returned here.
 */
package hiro.yoshioka.ui.view;

import hiro.yoshioka.preferences.PreferenceUtil;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.ui.view.internal.SimaPureViewer;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.ViewPart;

public class MultiResultSetView extends ViewPart implements IResultSetView {

	protected transient Log fLogger = LogFactory.getLog(this.getClass());

	public static final String ID = "MultiResultSetViewID";

	/**
	 * Holders from the last setInput, in tab order; also the source of getSQLStatements.
	 */
	ResultSetDataHolder2[] fResultSetDataHolders;
	int[][] fMatchingPos;

	/**
	 * Viewers in tab order, so index i here is the control of tab i.
	 */
	private SimaPureViewer[] fSimasimas;
	// CTabFolder
	private CTabFolder fFolder;
	/**
	 * Filled alongside fSimasimas and cleared at the start of each setInput.
	 */
	ArrayList<SimaPureViewer> fViewerList = new ArrayList<SimaPureViewer>();

	private int fViewMode = 0;

	@Override
	public void createPartControl(Composite parent) {
		fFolder = new CTabFolder(parent, SWT.BORDER);
		if (fLogger.isTraceEnabled()) {
			fLogger.trace(new StringBuilder().append("created fFolder[")
					.append(fFolder).append("]").toString());
		}
		fFolder.setSimple(false);
		fFolder.setTabPosition(SWT.BOTTOM);
		// The selected tab gets a vertical gradient from the title background colour to its
		// gradient colour, with the colour change at 70% of the tab height.
		fFolder.setSelectionBackground(new Color[] {
				getViewSite().getShell().getDisplay()
						.getSystemColor(SWT.COLOR_TITLE_BACKGROUND),
				getViewSite().getShell().getDisplay()
						.getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT) }, new int[] { 70 },
				true);
		fFolder.setSelectionForeground(getViewSite().getShell().getDisplay()
				.getSystemColor(SWT.COLOR_WHITE));
	}

	public void setInput(Object result, boolean isVirtual) {
		// The input must be a ResultSetDataHolder2 array, otherwise the cast throws
		// ClassCastException.
		fResultSetDataHolders = (ResultSetDataHolder2[]) result;
		fViewerList.clear();
		// setInput before createPartControl has no folder to fill, so it only logs and keeps the
		// new holders.
		if (fFolder == null) {
			fLogger.error("fFolder is NULL cant execute setInput Method");
			fLogger.error(new StringBuilder().append("result=").append(result)
					.toString());
			return;
		}
		CTabItem[] items = fFolder.getItems();
		// Each tab's control is read before the tab is disposed, then disposed too, so no viewer
		// from the last input is left in the folder.
		for (int i = 0; i < items.length; i++) {
			Control control = items[i].getControl();
			items[i].dispose();
			if (control != null && !control.isDisposed()) {
				control.dispose();
			}
		}
		fLogger.info(new StringBuilder().append("result Len =")
				.append(fResultSetDataHolders.length).toString());
		fSimasimas = new SimaPureViewer[fResultSetDataHolders.length];

		for (int i = 0; i < fResultSetDataHolders.length; i++) {
			CTabItem tabItem = new CTabItem(fFolder, SWT.NONE);
			// A table name that is blank after trimming (for example "  ") falls back to
			// getTableNameE for the tab label.
			if (fResultSetDataHolders[i].getTableName().trim().length() > 0) {
				tabItem.setText(fResultSetDataHolders[i].getTableName());
			} else {
				tabItem.setText(fResultSetDataHolders[i].getTableNameE());
			}

			// The viewer's Swing flag comes from the BOOLEAN_VIEWER_SWING preference, and
			// isVirtual is passed on from the caller.
			SimaPureViewer viewer = new SimaPureViewer(fFolder,
					PreferenceUtil.getBoolean("BOOLEAN_VIEWER_SWING"),
					isVirtual, false);
			fSimasimas[i] = viewer;
			viewer.setInput(fResultSetDataHolders[i], false);
			tabItem.setControl(viewer.getControl());
			fViewerList.add(viewer);
		}

		// The first tab is selected so that setFocus and the adjust methods have a valid index
		// straight away; an empty input leaves no selection.
		if (fFolder.getItemCount() > 0) {
			fFolder.setSelection(0);
		}
	}

	public void setInput(Object input) {
		setInput(input, false);
	}

	@Override
	public void setPartName(String partName) {
		super.setPartName(partName);
	}

	@Override
	public void setFocus() {
		// getSelectionIndex returns -1 when no tab is selected, so both bounds are checked before
		// indexing.
		if (fSimasimas != null && fFolder != null) {
			if (fSimasimas.length > fFolder.getSelectionIndex()
					&& fFolder.getSelectionIndex() >= 0) {
				fSimasimas[fFolder.getSelectionIndex()].setFocus();
			}
		}
	}

	/**
	 * get result data set.
	 */
	@Override
	public ResultSetDataHolder2[] getResultSetDataHolders() {
		return fResultSetDataHolders;
	}

	/**
	 * layout matching set.
	 * 
	 * @param matchingPos
	 *            matching pairs. each element of matchingPos
	 *            matchingPos[0][i] is "unique matching".
	 *            matchingPos[0][i]-row back side matched colIndex,<br>
	 *            matchingPos[1][i]-row front side mathed colIndex,<br>
	 */
	public void setMatchingPos(int[][] matchingPos) {
		this.fMatchingPos = matchingPos;
	}

	/**
	 * get matching pairs. each element of matchingPos matchingPos[0][i] is
	 * "unique matching".<br>
	 * matchingPos[0][i]-row back side matched colIndex,<br>
	 * matchingPos[1][i]-row front side mathed colIndex,
	 */
	@Override
	public int[][] getMatchingPos() {
		return fMatchingPos;
	}

	@Override
	public void adjustDatum() {
		// These four calls forward to the viewer of the selected tab only.
		fSimasimas[fFolder.getSelectionIndex()].adjustDatum();
	}

	@Override
	public void adjustHeader() {
		fSimasimas[fFolder.getSelectionIndex()].adjustHeader();
	}

	@Override
	public void adjustArea() {
		fSimasimas[fFolder.getSelectionIndex()].adjustArea();
	}

	@Override
	public void selectAll() {
		fSimasimas[fFolder.getSelectionIndex()].selectAll();
	}

	public void setViewMode(int viewMode) {
		fViewMode = viewMode;

	}

	public int getViewMode() {
		return fViewMode;
	}

	@Override
	public String[] getSQLStatements() {
		// Returns one SQL string per holder, in tab order.
		String[] ret = new String[fResultSetDataHolders.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = fResultSetDataHolders[i].getSqlStatement();
		}
		return ret;
	}

	private String connectionPropertiesDisplayString;

	@Override
	public String getConnectionPropertiesDisplay() {
		return connectionPropertiesDisplayString;
	}

	@Override
	public void setConnectionPropertiesDisplay(String connectionDisplayString) {
		this.connectionPropertiesDisplayString = connectionDisplayString;
	}
}
