/*
 * Shows a string record holder in an SWT table and handles sorting, width fitting, copying and the
 * context menu. The setInput* methods rebuild the columns from the holder's keys, where column 0
 * is the right-aligned row number, and then fit the widths in one of three ways. Clicking a header
 * sorts the holder itself and refreshes, so table row r always shows holder row r, which
 * getSelectionText relies on. Mouse, keyboard and context-menu actions all end up in copy or
 * doOperation. Subclasses can hook in through cellClicked, columnsCreated and the cell colour
 * methods.
 */
package hiro.yoshioka.sdh;

import hiro.yoshioka.util.ColorNameEnum;
import hiro.yoshioka.util.ColorUtil;
import hiro.yoshioka.util.Util;

import java.util.Collections;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * CSVRecordDataHolder を表示する表です。表の列 i は保持する列名 getKey()[i](列 0 は行番号)に対応し、
 * 見出しのクリックで並べ替え、Ctrl+C でタブ区切りのコピーができます。
 */
public class CDHTableViewer extends TableViewer implements IMenuListener {

	protected static Log fLogger = LogFactory.getLog(CDHTableViewer.class);

	/** doOperation のコピー */
	public static final int COPY = 4;

	/** doOperation の貼り付け */
	public static final int PASTE = 5;

	/** doOperation の全選択 */
	public static final int SELECT_ALL = 6;

	/**
	 * Multi-row, whole-row selection with a border and both scroll bars.
	 */
	static final int DEFAULT_STYLE = SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL;

	/** 幅を計る行数の上限 */
	private static final int MEASURE_ROWS = 300;

	/**
	 * Cap in pixels applied by adjustWidth, so one long value cannot make a column wider than
	 * this.
	 */
	private static final int MAX_COLUMN_WIDTH = 600;

	/** 最後にクリックされた行と列(無ければ -1) */
	protected int lastSelectedRow = -1;

	/**
	 * Updated on every mouse-down over a cell, before cellClicked is called.
	 */
	protected int lastSelectedColumn = -1;

	/**
	 * -1 means no column is sorted. setInputAndAdjust resets it, so the first header click after a
	 * new input sorts ascending.
	 */
	private int fSortColumn = -1;

	private boolean fSortDesc;

	public CDHTableViewer(Composite parent) {
		this(parent, DEFAULT_STYLE);
	}

	public CDHTableViewer(Composite parent, int style) {
		super(parent, style);
		final Table table = getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		setContentProvider(new RDHTableContentProvider());
		setLabelProvider(new CellLabelProvider());

		MenuManager menu = new MenuManager();
		// The menu is emptied before each showing and refilled by menuAboutToShow, so its actions
		// are never added twice.
		menu.setRemoveAllWhenShown(true);
		menu.addMenuListener(this);
		table.setMenu(menu.createContextMenu(table));

		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Clicks outside any cell, e.g. below the last row, leave the last selected row
				// and column unchanged.
				ViewerCell cell = getCell(new Point(e.x, e.y));
				if (cell == null) {
					return;
				}
				lastSelectedRow = getTable().indexOf((org.eclipse.swt.widgets.TableItem) cell.getItem());
				lastSelectedColumn = cell.getColumnIndex();
				cellClicked(lastSelectedRow, lastSelectedColumn);
			}
		});
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Only shortcuts with SWT.MOD1 (Ctrl, or Command on macOS) are handled. Ctrl+V
				// reaches doOperation, which does nothing for PASTE.
				if ((e.stateMask & SWT.MOD1) == 0) {
					return;
				}
				if (e.keyCode == 'c') {
					doOperation(COPY);
				} else if (e.keyCode == 'v') {
					doOperation(PASTE);
				} else if (e.keyCode == 'a') {
					doOperation(SELECT_ALL);
				}
			}
		});
	}

	/** 表示中の行と列がクリックされた時に呼ばれます。 */
	protected void cellClicked(int row, int column) {
	}

	public CSVRecordDataHolder getCDH() {
		// Throws ClassCastException if the input is a StringRecordDataHolder that is not a
		// CSVRecordDataHolder.
		return (CSVRecordDataHolder) getInput();
	}

	/** 各列の幅を値と見出しに合わせて表示します。 */
	public void setInputAdjustDatum(CSVRecordDataHolder holder) {
		// Columns are rebuilt first so that adjustWidth can measure into them.
		setInputAndAdjust(holder, true);
		adjustWidth(true);
	}

	/** 各列の幅を見出しに合わせて表示します。 */
	public void setInputAdjustHeader(CSVRecordDataHolder holder) {
		setInputAndAdjust(holder, true);
		adjustWidth(false);
	}

	/** 表の幅を各列で等分して表示します。 */
	public void setInputAdjustArea(CSVRecordDataHolder holder) {
		setInputAndAdjust(holder, true);
		Table table = getTable();
		int n = table.getColumnCount();
		// With only the row-number column, or none, widths are left as created.
		if (n <= 1) {
			return;
		}
		int rowWidth = 50;
		table.getColumn(0).setWidth(rowWidth);
		// For example, a client width of 650 with 5 columns gives the row column 50 and each of
		// the other 4 columns (650 - 50) / 4 = 150. No column goes below 30.
		int w = Math.max(30, (table.getClientArea().width - rowWidth) / (n - 1));
		for (int i = 1; i < n; i++) {
			table.getColumn(i).setWidth(w);
		}
	}

	/**
	 * 入力を変え、列を作り直します(同じ列名の並びなら列を残します)。
	 */
	protected void setInputAndAdjust(StringRecordDataHolder holder, boolean recreateColumns) {
		Table table = getTable();
		// Redraw is turned off while columns are swapped and the input changes, and the finally
		// block turns it back on even if one of them fails.
		table.setRedraw(false);
		try {
			if (recreateColumns) {
				// A null holder removes all columns.
				createColumns(holder == null ? new String[0] : holder.getKey());
			}
			fSortColumn = -1;
			setInput(holder);
		} finally {
			table.setRedraw(true);
		}
	}

	private void createColumns(String[] keys) {
		Table table = getTable();
		TableColumn[] old = table.getColumns();
		// Columns are kept only if their count and every header text match the new keys. Any
		// difference disposes them all and recreates them with width 80.
		boolean same = old.length == keys.length;
		for (int i = 0; same && i < keys.length; i++) {
			same = keys[i].equals(old[i].getText());
		}
		if (same) {
			return;
		}
		for (TableColumn c : old) {
			c.dispose();
		}
		for (int i = 0; i < keys.length; i++) {
			// Each header listener captures its own column index, so a click sorts by that
			// column's position in the keys.
			final int index = i;
			TableColumn c = new TableColumn(table, i == 0 ? SWT.RIGHT : SWT.LEFT);
			c.setText(keys[i]);
			c.setWidth(80);
			c.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					sortBy(index);
				}
			});
		}
		columnsCreated(keys);
	}

	/** 列を作り直した後に呼ばれます。 */
	protected void columnsCreated(String[] keys) {
	}

	/**
	 * 列で並べ替えます。同じ列をもう一度選ぶと降順になります。行番号の列では並べ替えません。
	 */
	public void sortBy(int column) {
		StringRecordDataHolder holder = (StringRecordDataHolder) getInput();
		// Column 0 is the row-number column and is never sorted.
		if (holder == null || column <= 0) {
			return;
		}
		// Clicking the same column toggles the direction, and a different column starts ascending.
		// For example, column 2 gives ASC, then column 2 again gives DESC, and column 3 gives ASC.
		fSortDesc = column == fSortColumn && !fSortDesc;
		fSortColumn = column;
		// The holder is reordered in place with a spec such as "2 ASC"; the table then only needs
		// a refresh.
		holder.sort(Collections.singletonList(new StringRecordData(column + (fSortDesc ? " DESC" : " ASC"))));
		Table table = getTable();
		table.setSortColumn(table.getColumn(column));
		table.setSortDirection(fSortDesc ? SWT.DOWN : SWT.UP);
		refresh();
	}

	private void adjustWidth(boolean withDatum) {
		StringRecordDataHolder holder = (StringRecordDataHolder) getInput();
		Table table = getTable();
		if (holder == null) {
			return;
		}
		GC gc = new GC(table);
		try {
			String[] keys = holder.getKey();
			// At most the first 300 rows are measured, which keeps the cost bounded on large
			// results.
			int rows = Math.min(MEASURE_ROWS, holder.getRowCount());
			for (int i = 0; i < keys.length && i < table.getColumnCount(); i++) {
				int w = gc.textExtent(keys[i]).x;
				for (int r = 0; withDatum && r < rows; r++) {
					w = Math.max(w, gc.textExtent(holder.getStringRecordRow(r)[i].getString()).x);
				}
				// Width is the widest measured text plus 24 pixels of padding, capped at 600. For
				// example, a 40-pixel header with a 700-pixel value gives min(600, 724) = 600.
				table.getColumn(i).setWidth(Math.min(MAX_COLUMN_WIDTH, w + 24));
			}
		} finally {
			// The GC holds a native graphics resource and is disposed in finally.
			gc.dispose();
		}
	}

	public boolean canDoOperation(int operation) {
		switch (operation) {
		case COPY:
			return getTable().getSelectionCount() > 0;
		case SELECT_ALL:
			return getTable().getItemCount() > 0;
		default:
			// Any operation other than COPY or SELECT_ALL reports false, PASTE included.
			return false;
		}
	}

	public void doOperation(int operation) {
		switch (operation) {
		case COPY:
			copy(false);
			break;
		case SELECT_ALL:
			getTable().selectAll();
			break;
		default:
			break;
		}
	}

	/**
	 * 選択行をタブ区切り・改行区切りでクリップボードへ写します(行番号の列は含めません)。
	 */
	public void copy(boolean withHeader) {
		String text = getSelectionText(withHeader);
		// An empty selection leaves the clipboard untouched.
		if (text.length() > 0) {
			Util.getClipboard().setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
		}
	}

	/**
	 * 選択行の文字列。NULL値は空文字になります。
	 */
	public String getSelectionText(boolean withHeader) {
		StringRecordDataHolder holder = (StringRecordDataHolder) getInput();
		StringBuilder buf = new StringBuilder();
		if (holder == null) {
			return "";
		}
		int[] sel = getTable().getSelectionIndices();
		// Selection indices are sorted so the copied lines follow table order rather than the
		// order the rows were clicked.
		java.util.Arrays.sort(sel);
		// The header line is written only when at least one row is selected.
		if (withHeader && sel.length > 0) {
			appendLine(buf, holder.getKey());
		}
		for (int r : sel) {
			StringRecordData[] row = holder.getStringRecordRow(r);
			String[] values = new String[row.length];
			for (int i = 0; i < row.length; i++) {
				values[i] = row[i].getString();
			}
			appendLine(buf, values);
		}
		return buf.toString();
	}

	private static void appendLine(StringBuilder buf, String[] values) {
		// Starts at index 1 to skip the row-number column, in both the header and the data lines.
		// Values are tab-separated, and each line ends with the platform line separator.
		for (int i = 1; i < values.length; i++) {
			if (i > 1) {
				buf.append('\t');
			}
			buf.append(values[i]);
		}
		buf.append(System.getProperty("line.separator"));
	}

	public void menuAboutToShow(IMenuManager manager) {
		manager.add(new Action("Copy") {
			@Override
			public void run() {
				copy(false);
			}
		});
		manager.add(new Action("Copy with header") {
			@Override
			public void run() {
				copy(true);
			}
		});
		manager.add(new Action("Select all") {
			@Override
			public void run() {
				doOperation(SELECT_ALL);
			}
		});
	}

	/** セルの文字色。変更されたセルは CHANGE 色。 */
	protected Color getCellForeground(StringRecordData[] row, int column) {
		// Returning null lets the table use its default colour.
		return row[column].isChanged() ? ColorUtil.getColor(ColorNameEnum.CHANGE) : null;
	}

	protected Color getCellBackground(StringRecordData[] row, int column) {
		return null;
	}

	class CellLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			StringRecordData[] row = (StringRecordData[]) element;
			// Columns beyond the row's length show empty text and no colour, so short rows do not
			// fail.
			return columnIndex < row.length ? row[columnIndex].getString() : "";
		}

		public Color getForeground(Object element, int columnIndex) {
			StringRecordData[] row = (StringRecordData[]) element;
			return columnIndex < row.length ? getCellForeground(row, columnIndex) : null;
		}

		public Color getBackground(Object element, int columnIndex) {
			StringRecordData[] row = (StringRecordData[]) element;
			return columnIndex < row.length ? getCellBackground(row, columnIndex) : null;
		}
	}
}
