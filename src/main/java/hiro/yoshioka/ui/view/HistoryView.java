/*
 * Shows the SQL history from SQLHistoryManager in a sortable, multi-select table, beside a filter
 * field and a pane holding the selected statement. resetHistory pulls the list, reverses it and
 * passes it as an array to the content provider. Each column's label provider and sorter pick
 * their field by the same index. Selecting a row fills the pane, double-clicking loads the entry
 * into the active or a new SQL editor, and clearSelection deletes the selected rows from the
 * manager before reloading.
 */
package hiro.yoshioka.ui.view;

import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.ui.editor.SQLEditor;
import hiro.yoshioka.sql.util.SQLHistoryData;
import hiro.yoshioka.sql.util.SQLHistoryManager;
import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.wolfdbmanager.Application;

import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class HistoryView extends ViewPart {

	public final static String ID = "HistoryViewID";
	// columns
	static String[] TITLE = { "\u24ca", "ConnectionDisplay", "Date", "Time", "SQLStatement", "TABLE", "BIND", "CALLS", "ReturnedRow"};
	/**
	 * Widths pair with TITLE by index, so both arrays must keep the same length and order as the
	 * cases in MyColumnProvider and the sorter's switch.
	 */
	static int[] WIDTH = { 33, 60, 80, 70, 305, 75, 75, 50, 50 };
	// ui object
	SashForm sash;
	/**
	 * Shows the full statement of the selected row. resetHistory also writes to it, so it must
	 * exist before the first reload.
	 */
	Text sqlStatementTxt;
	TableViewer tableViewer;
	Text filterText;

	/**
	 * Hands the viewer's input straight back as its elements, so setInput must receive a
	 * SQLHistoryData array, as resetHistory does; any other input type fails the cast.
	 */
	private class MyContentProvider implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {
			return (SQLHistoryData[]) inputElement;
		}

		@Override
		public void dispose()
		{
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Deletes every selected entry from the shared manager, then reloads with a null filter, so
	 * any text typed in filterText is not reapplied.
	 */
	public void clearSelection()
	{
		IStructuredSelection sel = (IStructuredSelection) tableViewer.getSelection();
		SQLHistoryManager manager = SQLHistoryManager.getInstance();
		java.util.Iterator<SQLHistoryData> ite = sel.iterator();
		while(ite.hasNext())
		{
			manager.remove(ite.next());
		}
		resetHistory();
	}

	/**
	 * Per-column comparator that also owns the header click cycle. A click on a column that is not
	 * sorting sorts it ascending; further clicks on that column go to descending, then unsorted.
	 * While active, direction is 1 or -1.
	 */
	abstract static class ColumnViewerSorter extends ViewerComparator {
		public static final int ASC = 1;
		public static final int NONE = 0;
		public static final int DESC = -1;

		int idx;
		private int direction = 0;
		private TableViewerColumn column;
		private ColumnViewer viewer;

		public ColumnViewerSorter(ColumnViewer viewer, TableViewerColumn column, int idx) {
			this.column = column;
			this.viewer = viewer;
			this.idx = idx;
			this.column.getColumn().addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (ColumnViewerSorter.this.viewer.getComparator() != null) {
						if (ColumnViewerSorter.this.viewer.getComparator() == ColumnViewerSorter.this) {
							// Only ASC or DESC can be seen here, because setting NONE also removes
							// the comparator, and the next click then takes the outer else.
							int tdirection = ColumnViewerSorter.this.direction;

							if (tdirection == ASC) {
								setSorter(ColumnViewerSorter.this, DESC);
							} else if (tdirection == DESC) {
								setSorter(ColumnViewerSorter.this, NONE);
							}

						} else {
							setSorter(ColumnViewerSorter.this, ASC);
						}
					} else {
						setSorter(ColumnViewerSorter.this, ASC);
					}
				}
			});
		}

		/**
		 * Updates the table's header arrow and the viewer's comparator: ASC shows SWT.DOWN and
		 * DESC shows SWT.UP. When this sorter is already installed, only the direction changes, so
		 * an explicit refresh re-sorts the rows.
		 */
		public void setSorter(ColumnViewerSorter sorter, int direction) {
			if (direction == NONE) {
				column.getColumn().getParent().setSortColumn(null);
				column.getColumn().getParent().setSortDirection(SWT.NONE);
				viewer.setComparator(null);
			} else {
				column.getColumn().getParent().setSortColumn(column.getColumn());
				sorter.direction = direction;

				if (direction == ASC) {
					column.getColumn().getParent().setSortDirection(SWT.DOWN);
				} else {
					column.getColumn().getParent().setSortDirection(SWT.UP);
				}

				if (viewer.getComparator() == sorter) {
					viewer.refresh();
				} else {
					viewer.setComparator(sorter);
				}
			}
		}

		/**
		 * ASC (1) keeps doCompare's order; DESC (-1) turns a result of 3 into -3, reversing it.
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			return direction * doCompare(viewer, e1, e2);
		}

		protected abstract int doCompare(Viewer viewer, Object e1, Object e2);
	}

	/**
	 * One instance per column: colIdx picks which SQLHistoryData field becomes the cell text,
	 * numbers are turned into strings by concatenation, and any index above 8 yields an empty
	 * cell.
	 */
	static private class MyColumnProvider extends ColumnLabelProvider {

		int colIdx;

		public MyColumnProvider(int idx) {
			this.colIdx = idx;
		}

		@Override
		public String getText(Object element) {
			SQLHistoryData history = (SQLHistoryData) element;
			switch (colIdx) {
			case 0:
				// Marks updatable entries with the same glyph used as the column title; other rows
				// stay blank.
				return history.isUpdatable() ? "\u24ca" : "";
			case 1:
				return history.getDisplayString();
			case 2:
				return history.getDay();
			case 3:
				return history.getTime();
			case 4:
				return history.getSQLStatement();
			case 5:
				return history.getTableName();
			case 6:
				return history.getBindData();
			case 7:
				return history.getCalls() + "";
			case 8:
				return history.getReturnedRows() + "";
			}
			return "";
		}
	}

	/**
	 * Builds the table on the left and, on the right, a filter line above the statement pane, then
	 * loads the history. The pane is created before the closing resetHistory call because that
	 * call writes to it.
	 */
	public void createPartControl(Composite parent) {
		sash = new SashForm(parent, SWT.HORIZONTAL);
		tableViewer = new TableViewer(sash, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		tableViewer.setContentProvider(new MyContentProvider());

		// Each index i ties TITLE[i], WIDTH[i], label provider i and sorter i to one column. The
		// sorter registers its header click listener in its constructor, so the instance needs no
		// stored reference.
		for (int i = 0; i < TITLE.length; i++) {

			final TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
			column.getColumn().setWidth(WIDTH[i]);
			column.getColumn().setText(TITLE[i]);
			column.getColumn().setMoveable(true);
			column.setLabelProvider(new MyColumnProvider(i));

			new ColumnViewerSorter(tableViewer, column, i) {
				protected int doCompare(Viewer viewer, Object e1, Object e2) {

					SQLHistoryData h1 = (SQLHistoryData) e1;
					SQLHistoryData h2 = (SQLHistoryData) e2;

					String s1, s2;

					switch (idx) {
					// Indexes 1 to 3 all sort by day and break ties by time, so two rows on the
					// same day are ordered by their time strings alone.
					case 1: // RDBName
					case 2: // Date
					case 3: // Time
						int ret = StringUtil.nvl(h1.getDay()).compareTo(StringUtil.nvl(h2.getDay()));
						if (ret == 0) {
							ret = StringUtil.nvl(h1.getTime()).compareTo(StringUtil.nvl(h2.getTime()));
						}
						return ret;

					case 4: // sql
						// The statement is trimmed and upper-cased before comparing, so leading
						// spaces and letter case do not change its position.
						s1 = StringUtil.nvl(h1.getSQLStatement().trim().toUpperCase());
						s2 = StringUtil.nvl(h2.getSQLStatement().trim().toUpperCase());
						return s1.compareTo(s2);
					case 5: // TABLE
						s1 = StringUtil.nvl(h1.getTableName());
						s2 = StringUtil.nvl(h2.getTableName());
						return s1.compareTo(s2);
					case 6: // BIND
						s1 = StringUtil.nvl(h1.getBindData());
						s2 = StringUtil.nvl(h2.getBindData());
						return s1.compareTo(s2);
					case 7: // CALLS
						return StringUtil.nvl(h1.getCalls()).compareTo(StringUtil.nvl(h2.getCalls()));
					}

					// Columns 0 and 8 reach this line, so every pair compares equal there.
					return 0;
				}
			};
		}

		tableViewer.getTable().setLinesVisible(true);
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				// Only the first selected row is shown; an empty selection leaves the pane's text
				// as it was.
				IStructuredSelection sel = (IStructuredSelection) tableViewer.getSelection();
				SQLHistoryData data = (SQLHistoryData) sel.getFirstElement();
				if (data == null) return;
				sqlStatementTxt.setText(data.getSQLStatement());
			}
		});

		tableViewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection sel = (IStructuredSelection) tableViewer.getSelection();
				SQLHistoryData data = (SQLHistoryData) sel.getFirstElement();
				// Prefers the active SQL editor, otherwise opens a new one named with the entry's
				// display string. It then loads the statement, the updatable flag, the connection
				// choices with this entry's connection selected, and a 1000-row limit.
				SQLEditor sqlEditor = Application.getActiveSQLEditor();
				if (sqlEditor == null) {
					sqlEditor = Application.openNewSQLEditor(null, data.getDisplayString());
				}
				sqlEditor.setText(data.getSQLStatement());
				sqlEditor.setCanUpdatableMode(data.isUpdatable());

				sqlEditor.setConnectionCombo(SQLServerThread.getSQLServer().getConnectionSettingBean().getDisplayStrings(),
						data.getDisplayString());

				sqlEditor.setMaxRowNum(1000);
			}
		});

		Composite rightComposite = new Composite(sash, SWT.BORDER);
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		rightComposite.setLayout(layout);

		Composite c = new Composite(rightComposite, SWT.BORDER);
		c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gl = new GridLayout(2, false);
		gl.verticalSpacing = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		c.setLayout(gl);
		new Label(c, SWT.NONE).setText("Filter");
		filterText = new Text(c, SWT.SINGLE | SWT.BORDER);
		filterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		filterText.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent e) {
				// Filtering runs only when Enter is released, using the trimmed text; other keys
				// leave the table unchanged.
				if (e.character == '\r' || e.character == '\n') {
					resetHistory(filterText.getText().trim());
				}
			}

		});
		sqlStatementTxt = new Text(rightComposite, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		sqlStatementTxt.setBackground(ColorConstants.white);
		sqlStatementTxt.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Gives the table 70 parts of the width and the right side 30.
		sash.setWeights(new int[] { 70, 30 });
		resetHistory();
	}

	public void setFocus() {

	}

	public void resetHistory() {
		resetHistory(null);
	}

	/**
	 * Fetches the entries matching text and reverses them, so the manager's last entry sits on the
	 * top row: a list a, b, c becomes c, b, a. The pane then shows list.get(0), the manager's
	 * first entry, which is the bottom row; an empty result leaves the pane unchanged.
	 */
	public void resetHistory(String text) {
		List<SQLHistoryData> list = SQLHistoryManager.getInstance().getHistory(text);

		SQLHistoryData[] arrays = new SQLHistoryData[list.size()];
		for (int i = 0; i < list.size(); i++) {
			arrays[i] = list.get(list.size() - i - 1); // top line is as the last .
		}
		tableViewer.setInput(arrays);
		tableViewer.refresh();
		if (list.size() > 0) {
			sqlStatementTxt.setText(list.get(0).getSQLStatement());
		}
	}
}
