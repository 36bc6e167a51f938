/*
 * Report view listing a schema name, table name and row count for each table. setInput renames the
 * view after the connection, clears the table and fills one row per table. Counts come from the
 * "CNT" column of the holder, matched to the tables by position.
 */
package hiro.yoshioka.ui.view;

import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sql.resource.IDBTable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.ViewPart;

/**
 * テーブルごとの件数のレポートです。件数の表(CNT 列)の行は、テーブルと同じ順に並んでいます。
 */
public class CountReportView extends ViewPart {

	public static final String ID = "CountReportViewID";

	/**
	 * The order matches the values set in setInput, and index 2 is the count column.
	 */
	static final String[] COLUMNS = { "SCHEMA", "TABLE", "COUNT" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private Table fTable;

	@Override
	public void createPartControl(Composite parent) {
		fTable = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		fTable.setHeaderVisible(true);
		fTable.setLinesVisible(true);
		for (String name : COLUMNS) {
			TableColumn column = new TableColumn(fTable, SWT.NONE);
			column.setText(name);
			column.setWidth(150);
		}
		// The count column is right-aligned so the numbers line up.
		fTable.getColumn(2).setAlignment(SWT.RIGHT);
	}

	/**
	 * @param connectionDisplay
	 *            接続の表示名(タイトルに出す)
	 * @param tables
	 *            数えたテーブル
	 * @param counts
	 *            件数(CNT 列、数えられなかったテーブルは -1)
	 */
	public void setInput(String connectionDisplay, IDBTable[] tables, ResultSetDataHolder counts) {
		setPartName(String.format("Count [%s]", connectionDisplay)); //$NON-NLS-1$
		// Clearing first means each call replaces the report instead of adding to it.
		fTable.removeAll();
		// Stops at whichever is shorter, the tables or the count rows, so extra entries on either
		// side are dropped without error.
		for (int i = 0; i < tables.length && i < counts.getRowCount(); i++) {
			TableItem item = new TableItem(fTable, SWT.NONE);
			// Row i of counts belongs to tables[i]. The schema is the table's parent name, and the
			// count is shown as the holder's string.
			item.setText(new String[] { tables[i].getParent().getName(), tables[i].getName(),
					counts.getStringData(i, "CNT") }); //$NON-NLS-1$
		}
	}

	@Override
	public void setFocus() {
		fTable.setFocus();
	}
}
