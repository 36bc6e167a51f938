/*
 * Shows two result sets side by side as checkbox lists of their keys, so the user can pick which
 * items to compare on. configure must supply the two views before the dialog opens, because
 * createDialogArea reads index 0 for the left side and index 1 for the right. Each side's items
 * start checked when they match a primary-key column name or comment of the table behind that
 * view. On OK, only the left list's checked rows are turned into an index array, which callers
 * read through getCheckIndexes.
 */
package hiro.yoshioka.preferences;

import hiro.yoshioka.sdh.RDHTableContentProvider;
import hiro.yoshioka.sdh.StringRecordDataHolder;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.ui.view.SingleResultSetView;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class CompareDialog extends TitleAreaDialog {
	protected Log fLogger = LogFactory.getLog(this.getClass());

	static final String COMPARE_FROM = Messages.CompareDialog_CompareFrom;

	static final String COMPARE_TO = Messages.CompareDialog_ComprareTo;

	/**
	 * Null until OK is pressed; after that it holds the left-list row positions of checked items
	 * in ascending order, so after a cancelled dialog getCheckIndexes returns null.
	 */
	int[] fCheckIndexes;

	String fLeftTableName, fRightTableName;

	CheckboxTableViewer fLeftTableViewer, fRightTableViewer;

	CLabel fLeftLabel, fRightLabel;

	/**
	 * Set by configure; element 0 feeds the left list and element 1 the right, so it needs at
	 * least two entries and must be set before the dialog area is created.
	 */
	SingleResultSetView[] fInputData;

	public CompareDialog(Shell parentShell) {
		super(parentShell);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		setTitle(Messages.CompareDialog_CheckKey);

		// The sash places its child composites side by side in creation order, left first.
		SashForm MainComposite = new SashForm(composite, SWT.HORIZONTAL);
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		MainComposite.setLayoutData(layoutData);

		Composite leftComposite = new Composite(MainComposite, SWT.NONE);
		Composite rightComposite = new Composite(MainComposite, SWT.NONE);

		// レイアウト設定
		final GridLayout layout = new GridLayout();
		// One layout instance with zero margins and spacing is given to both sides, so each label
		// sits flush on top of its table.
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;

		leftComposite.setLayout(layout);
		leftComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		rightComposite.setLayout(layout);
		rightComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 両複合コンポジットに表を指定
		fLeftLabel = createTable(leftComposite, COMPARE_FROM);
		// 左側の表データを表示
		fLeftLabel.setText(fInputData[0].getPartName());

		fRightLabel = createTable(rightComposite, COMPARE_TO);
		// 右側の表データを表示
		fRightLabel.setText(fInputData[1].getPartName());

		return composite;
	}

	/**
	 * ラベルとチェック付きの表を生成する。
	 * 
	 * @param composite
	 *            レイアウト用コンポジット
	 * @param tips
	 *            ラベルのツールチップ
	 * 
	 * @return 生成されたラベル
	 */
	CLabel createTable(Composite composite, String tips) {
		CLabel list = new CLabel(composite, SWT.BORDER);
		try {

			list.setToolTipText(tips);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			list.setLayoutData(data);

			// The table shares the composite with the label; the grid puts it below the label and
			// lets it take the remaining space.
			Table table = new Table(composite, SWT.CHECK | SWT.MULTI);
			data = new GridData(GridData.FILL_BOTH);
			table.setLayoutData(data);

			CheckboxTableViewer viewer = new CheckboxTableViewer(table);
			viewer.setContentProvider(new MyRDHTableContentProvider());
			viewer.setInput(null);

			// The side is picked by reference identity, which holds because createDialogArea
			// passes the COMPARE_FROM constant itself; any other string, even an equal one, goes
			// to the right side.
			if (tips == COMPARE_FROM) {

				fLeftTableViewer = viewer;
				checkPrimaryKeys(viewer, 0);
			} else {
				fRightTableViewer = viewer;
				checkPrimaryKeys(viewer, 1);
			}

		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return list;
	}

	private void checkPrimaryKeys(final CheckboxTableViewer viewer, int idx) {
		// テーブル名取得
		String tablename = fInputData[idx].getInput().getTableNameE();
		// Input is set before the key lookup so the rows exist even when the lookup finds nothing
		// or throws; setCheckedElements works on those rows.
		viewer.setInput(fInputData[idx].getInput());

		try {
			if (tablename != null && tablename.length() > 0) {
				// Finds the connection whose display text matches the view's, then the table by
				// name in that connection's default schema; if the table is not found, no box is
				// checked.
				ConnectionProperties p = SQLServerThread.getSQLServer()
						.getConnectionSettingBean()
						.getConnectionPropertiesByDisplay(
								fInputData[idx].getConnectionPropertiesDisplay());
				IDBTable itbl = p.getDBRootResource().getDefaultSchema()
						.getTableResource(tablename);
				if (itbl != null) {
					IDBColumn[] columns = itbl.getColumns();
					ArrayList<String> pk_list = new ArrayList<String>();
					for (int i = 0; i < columns.length; i++) {
						if (columns[i].isPkey()) {
							pk_list.add(columns[i].getName());
							// Both name and comment are added, so a row is checked if its text
							// matches either; e.g. a key column ID with comment Key checks rows
							// showing "id" or "KEY".
							pk_list.add(columns[i].getComment());
						}
					}
					setCheckedElements(viewer, pk_list);
				}
			}
		} catch (RuntimeException e) {
			fLogger.warn("", e);
		}
	}

	/**
	 * 対象となる項目のみをcheckedにする。
	 * 
	 * @param viewer
	 * @param pk_list
	 */
	private void setCheckedElements(CheckboxTableViewer viewer,
			ArrayList<String> pk_list) {
		TableItem[] items = viewer.getTable().getItems();
		for (int ii = 0; ii < pk_list.size(); ii++) {
			for (int i = 0; i < items.length; i++) {
				TableItem item = items[i];
				Object element = item.getData();
				if (element != null) {
					// Matching compares the element's toString and ignores case; every matching
					// row is checked, and this never unchecks a row.
					if (element.toString().equalsIgnoreCase(pk_list.get(ii))) {
						item.setChecked(true);
					}
				}
			}
		}
	}

	/**
	 * 選択された項目のインデックスを返す。
	 * 
	 * @return 選択された項目のインデックス
	 */
	public int[] getCheckIndexes() {
		return fCheckIndexes;
	}

	protected void okPressed() {
		// Two passes over the left table: the first counts checked rows to size the array, the
		// second stores their positions; e.g. four rows with 0 and 2 checked give [0, 2]. This
		// runs before super.okPressed, which closes the dialog and disposes the table.
		TableItem[] children = fLeftTableViewer.getTable().getItems();
		int size = 0;
		for (int i = 0; i < children.length; i++) {
			TableItem item = children[i];
			if (item.getChecked()) {
				size++;
			}
		}
		fCheckIndexes = new int[size];
		int j = 0;
		for (int i = 0; i < children.length; i++) {
			TableItem item = children[i];
			if (item.getChecked()) {
				fCheckIndexes[j++] = i;
			}
		}
		super.okPressed();
	}

	/**
	 * 比較対象のデータを設定する。
	 * 
	 * @param inputData
	 *            比較元と比較先のSingleResultSetView
	 */
	public void configure(SingleResultSetView[] inputData) {
		fInputData = inputData;

	}

	class MyRDHTableContentProvider extends RDHTableContentProvider {
		public Object[] getElements(Object element) {
			// The input is cast to StringRecordDataHolder and its key array becomes the rows, so
			// any other input type fails with a ClassCastException.
			return ((StringRecordDataHolder) element).getKey();
		}
	}

	public String getLeftName() {
		return fLeftTableName;
	}

	public String getRightName() {
		return fRightTableName;
	}

}
