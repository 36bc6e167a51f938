/*
 * Declares what a result-set view part exposes to other code: its result holders and their SQL
 * statements, match positions, header, area and data adjustment, select-all, and a
 * connection-properties display string it can get and set.
 */
package hiro.yoshioka.ui.view;

import hiro.yoshioka.sdh2.ResultSetDataHolder2;

import org.eclipse.ui.IViewPart;

public interface IResultSetView extends IViewPart {
	
	public static final int NORMAL = 0;
	public static final int FLASH_BACK = 10;

	public ResultSetDataHolder2[] getResultSetDataHolders();

	public String[] getSQLStatements();

	public int[][] getMatchingPos();

	public void adjustHeader();
	
	public void adjustArea();

	public void adjustDatum();

	public void selectAll();

	public String getConnectionPropertiesDisplay();

	public void setConnectionPropertiesDisplay(String exportConnectionPropertiesDisplay);

}
