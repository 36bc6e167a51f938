/*
 * Shows an array of result-set holders as tabs along the bottom of a single CTabFolder, with one
 * SimaPureViewer per holder. setInput disposes the old tabs and their controls, clears the viewer
 * list and builds new tabs in holder order, so list index i always belongs to tab index i. The
 * header flag comes from the checked state of the toolbar action with id
 * FlashAdjustHeaderActionID. Adjust and select-all commands go to the viewer of the selected tab,
 * found by that index.
 */
package hiro.yoshioka.ui.view;

import hiro.yoshioka.preferences.PreferenceUtil;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.ui.view.internal.SimaPureViewer;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class FlashResultSetView extends ViewPart implements IResultSetView {

	protected transient Log fLogger = LogFactory.getLog(getClass());
    public final static String ID = "FlashResultSetViewID";
	private CTabFolder fFolder1;
	CLabel statusLine;
	String[] fSQLStatements;
	private ResultSetDataHolder2[] fResultSetDataHolder1;
	ArrayList<SimaPureViewer> fViewerList1 = new ArrayList<SimaPureViewer>();


    public void createPartControl(Composite parent) {

    	fFolder1 = createTab(parent);


	}


    /**
     * Tabs sit at the bottom. The selected tab gets a vertical gradient from the title background
     * colour to the title gradient colour, changing at 70 percent, with white text.
     */
    private CTabFolder createTab(Composite parent) {
    	CTabFolder ctab = new CTabFolder(parent, SWT.BORDER);
        ctab.setSimple(false);
        ctab.setTabPosition(SWT.BOTTOM);
        ctab.setSelectionBackground(new Color[] {
        		getViewSite().getShell().getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND),
        		getViewSite().getShell().getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT),
        }, new int[] {70}, true);
        ctab.setSelectionForeground(getViewSite().getShell().getDisplay().getSystemColor(SWT.COLOR_WHITE));

        return ctab;
    }

	public void setPartName(String partName) {
		super.setPartName(partName);
	}


	/**
	 * Each tab is titled with getTableName, or with getTableNameE when that name is blank after
	 * trimming. Viewers are appended to viewerList in tab order, and the first tab is selected
	 * when there is at least one.
	 */
	private void resetView(CTabFolder folder, ResultSetDataHolder2[] holders, ArrayList<SimaPureViewer> viewerList,
			boolean isVirtual, boolean isHeader) {

        for (int i = 0; i < holders.length; i++) {
        	        CTabItem tabItem = new CTabItem(folder, SWT.NULL);
       	        	if (holders[i].getTableName().trim().length() > 0) {
       	        		tabItem.setText(holders[i].getTableName());
       	        	}else {
       	                tabItem.setText(holders[i].getTableNameE());
       	        	}

                	// The viewer mode comes from the BOOLEAN_VIEWER_SWING preference, read fresh
                	// for each tab.
                	SimaPureViewer viewer = new SimaPureViewer(

                			folder,
                			PreferenceUtil.getBoolean("BOOLEAN_VIEWER_SWING"),
                			isVirtual,
                			true);

                	viewer.setInput(holders[i], isHeader);

                	tabItem.setControl(viewer.getControl());
                	viewerList.add(viewer);
        }


        if (folder.getItemCount() > 0) {
            folder.setSelection(0);
        }

	}




	public void setInput(ResultSetDataHolder2[] holders,
			ResultSetDataHolder2[] holders2, boolean isVirtual) {

		// Old tab controls are disposed before their tabs, and the list is cleared first, so no
		// viewer from the previous input stays in it.
		fViewerList1.clear();

		CTabItem[] items = fFolder1.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getControl() != null) {
				items[i].getControl().dispose();
			}
			items[i].dispose();
		}

		// The header setting is read from the toolbar action registered as
		// FlashAdjustHeaderActionID, so that item must be on this view's toolbar before setInput
		// is called.
		IAction action = ((ActionContributionItem)getViewSite().getActionBars().getToolBarManager().find("FlashAdjustHeaderActionID")).getAction();
		resetView(fFolder1, holders, fViewerList1, isVirtual, action.isChecked());
		fResultSetDataHolder1 = holders;

	}

	public ResultSetDataHolder2[] getInput() {
		return fResultSetDataHolder1;
	}


	public void setFocus() {

		int selIdx = fFolder1.getSelectionIndex();

		// The range check covers index -1, which the folder returns when no tab is selected; in
		// that case only a warning is logged.
		if (fViewerList1.size() > selIdx && selIdx >= 0) {
			fViewerList1.get(selIdx).setFocus();
		}else {
			fLogger.warn("fFolder2.getSelectionIndex["+selIdx+"] fViewerList2#size["+fViewerList1.size()+"]");
		}

	}

	public ResultSetDataHolder2[] getResultSetDataHolders() {
		return fResultSetDataHolder1;
	}

	public void setSQLStatements(String[] strings) {
		fSQLStatements = strings;
	}

	public String[] getSQLStatements() {
		return fSQLStatements;
	}

	public void setMatchingPos(int[][] pos) {
	}


	public int[][] getMatchingPos() {
		return null;
	}


	public void adjustDatum() {
		// The selected tab index is used directly as the viewer list index, which holds because
		// resetView adds one viewer per tab in the same order.
		fViewerList1.get(fFolder1.getSelectionIndex()).adjustDatum();
	}

	public void selectAll() {
		fViewerList1.get(fFolder1.getSelectionIndex()).selectAll();
	}

	public void adjustHeader() {
		fViewerList1.get(fFolder1.getSelectionIndex()).adjustHeader();
	}

	public void adjustArea() {
		fViewerList1.get(fFolder1.getSelectionIndex()).adjustArea();
	}

	public String getConnectionPropertiesDisplay() {
		return null;
	}

	public void setConnectionPropertiesDisplay(
			String connectionDisplayString) {

	}

}
