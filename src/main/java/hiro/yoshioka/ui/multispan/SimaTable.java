/*
 * Shows a ResultSetDataHolder in a Swing JTable through an inner model that reads and writes the
 * holder's string cells directly. setHolder swaps the data and rebuilds the columns. The adjust
 * methods set preferred column widths. copy writes the selected rows to the system clipboard, and
 * paste writes clipboard text back into the holder, adding rows when needed. The renderer colours
 * cells from each cell's changed flag and pair.
 */
package hiro.yoshioka.ui.multispan;

import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sdh.StringRecordData;
import hiro.yoshioka.sdh.pair.DifferenceStringData;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ResultSetDataHolder を表示する Swing の表です(JFaceSwingBothViewer の Swing 表示)。列 i は
 * getKey()[i](列 0 は行番号)で、更新用の結果ならセルを編集できます。
 */
public class SimaTable extends JTable {

	private static final long serialVersionUID = 1L;

	protected static Log fLogger = LogFactory.getLog(SimaTable.class);

	private ResultSetDataHolder fHolder;

	private boolean fSupportDiff;

	/**
	 * The model holds no data of its own and reads fHolder on every call, so the holder and the
	 * table always agree.
	 */
	private final HolderModel fModel = new HolderModel();

	public SimaTable(boolean supportDiff) {
		fSupportDiff = supportDiff;
		setModel(fModel);
		// Autoresize is turned off so the preferred widths from adjust and adjustArea are kept
		// instead of being squeezed to fit the view.
		setAutoResizeMode(AUTO_RESIZE_OFF);
		setCellSelectionEnabled(true);
		setDefaultRenderer(Object.class, new RecordRenderer());
	}

	public ResultSetDataHolder getHolder() {
		return fHolder;
	}

	public void setHolder(ResultSetDataHolder holder) {
		fHolder = holder;
		// A structure change makes JTable rebuild its columns from the new holder's keys. A plain
		// data change would keep the old column count.
		fModel.fireTableStructureChanged();
	}

	/**
	 * 列の幅を見出し(withDatum が true なら値も)に合わせます。
	 */
	public void adjust(boolean withDatum) {
		FontMetrics fm = getFontMetrics(getFont());
		for (int c = 0; c < getColumnCount(); c++) {
			int w = fm.stringWidth(fModel.getColumnName(c));
			// When withDatum is set, only the first 300 rows are measured, which keeps the cost
			// bounded on large results.
			for (int r = 0; withDatum && r < Math.min(300, getRowCount()); r++) {
				w = Math.max(w, fm.stringWidth(String.valueOf(getValueAt(r, c))));
			}
			// Adds 16 pixels of padding and caps the width at 600. For example, text 40 pixels
			// wide gives 56, and 700 pixels wide gives 600.
			getColumnModel().getColumn(c).setPreferredWidth(Math.min(600, w + 16));
		}
	}

	/** 表示域の幅を各列で等分します。 */
	public void adjustArea() {
		int n = getColumnCount();
		// Nothing changes while the table has no parent. Example: a 500-pixel parent with 4
		// columns gives 125 each; with 20 columns, 25 is raised to the minimum of 30.
		for (int c = 0; c < n && getParent() != null; c++) {
			getColumnModel().getColumn(c).setPreferredWidth(Math.max(30, getParent().getWidth() / n));
		}
	}

	/** 選択行をタブ区切り・改行区切りでクリップボードへ写します(行番号の列は含めません)。 */
	public void copy(boolean withHeader) {
		StringBuilder buf = new StringBuilder();
		if (withHeader) {
			// Starts at column 1, so the row-number column is left out of both the header and the
			// values.
			for (int c = 1; c < getColumnCount(); c++) {
				buf.append(c > 1 ? "\t" : "").append(fModel.getColumnName(c));
			}
			buf.append('\n');
		}
		// Rows come in the order getSelectedRows returns them, and each row ends with a newline,
		// including the last one.
		for (int r : getSelectedRows()) {
			for (int c = 1; c < getColumnCount(); c++) {
				buf.append(c > 1 ? "\t" : "").append(getValueAt(r, c));
			}
			buf.append('\n');
		}
		// No clipboard owner is passed, so the table is not told when other content replaces it.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(buf.toString()), null);
	}

	private String clipboardText() {
		try {
			// Any failure, including a clipboard without text, is logged and turned into an empty
			// string, so paste never throws because of the clipboard.
			return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			fLogger.warn("", e);
			return "";
		}
	}

	/** クリップボードの値を選択セルを左上にして書き込みます(更新用の結果のみ)。 */
	public void paste(boolean to1Cell) {
		if (fHolder == null || !fHolder.isForUpdate()) {
			return;
		}
		// With no selection, getSelectedRow returns -1, so pasting starts at row 0. The column is
		// at least 1, so the row-number column is never written.
		int row = Math.max(0, getSelectedRow());
		int col = Math.max(1, getSelectedColumn());
		String text = clipboardText();
		if (to1Cell) {
			setValueAt(text, row, col);
			return;
		}
		// Accepts Windows, old Mac and Unix line ends. split drops trailing empty strings, so one
		// final newline does not add an empty row.
		String[] lines = text.split("\r\n|\r|\n");
		for (int l = 0; l < lines.length; l++) {
			// Grows the holder with addRow(null) until the target row exists. For example, pasting
			// 3 lines at row 9 of a 10-row result adds rows 10 and 11.
			while (fHolder.getRowCount() <= row + l) {
				fHolder.addRow((StringRecordData[]) null);
			}
			// A limit of -1 keeps trailing empty fields, so "a\t" gives two values and clears the
			// second cell.
			String[] values = lines[l].split("\t", -1);
			// Values past the last column are dropped rather than wrapped onto the next row.
			for (int c = 0; c < values.length && col + c < getColumnCount(); c++) {
				fHolder.getStringRecordRow(row + l)[col + c].setString(values[c]);
			}
		}
		// A full data change is fired because rows may have been added, which a single-cell update
		// would not report.
		fModel.fireTableDataChanged();
	}

	/**
	 * Column c is getKey()[c]. With no holder, the model reports zero rows and columns, so the
	 * other methods are only called when a holder is set.
	 */
	class HolderModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return fHolder == null ? 0 : fHolder.getRowCount();
		}

		public int getColumnCount() {
			return fHolder == null ? 0 : fHolder.getKey().length;
		}

		@Override
		public String getColumnName(int column) {
			return fHolder.getKey()[column];
		}

		public Object getValueAt(int row, int column) {
			return fHolder.getStringRecordRow(row)[column].getString();
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Column 0 is never editable, and the others only when the holder is for update.
			return column > 0 && fHolder.isForUpdate();
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			fHolder.getStringRecordRow(row)[column].setString(String.valueOf(value));
			// Only the edited cell is repainted, which is enough because the row count does not
			// change here.
			fireTableCellUpdated(row, column);
		}
	}

	/** 変更したセルは赤字、差分のあるセルは背景を黄色にします。 */
	class RecordRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The row and column are used as holder indices directly, which matches the model
			// because JTable is given no sorter here.
			StringRecordData data = fHolder.getStringRecordRow(row)[column];
			c.setForeground(data.isChanged() ? Color.RED : table.getForeground());
			// Selected cells keep the selection background, so the yellow difference colour only
			// shows on unselected cells. Red text is applied either way.
			if (!isSelected) {
				c.setBackground(fSupportDiff && data.getPair() instanceof DifferenceStringData ? Color.YELLOW
						: table.getBackground());
			}
			return c;
		}
	}
}
