/*
 * Extends the base table viewer with several features for a ResultSetDataHolder input: editing,
 * pasting, row deletion, bar charts, multi-line cells, link clicks and diff colouring. init wires
 * an editor activation strategy, a cell modifier and one owner-draw listener, and columnsCreated
 * gives each data column a text editor whose property is its index. Edits and pastes write
 * straight into the holder's StringRecordData cells and then refresh. Deleting runs a prepared
 * DELETE per row through SQLServerThread before removing the row from the holder. fColumnMax is
 * rebuilt only in setInputAndAdjust and read by paint, so bars are scaled to the values present at
 * that moment.
 */
package hiro.yoshioka.sdh;

import hiro.yoshioka.sdh.diff.DiffElementType;
import hiro.yoshioka.sdh.pair.DifferenceStringData;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.util.LinkInfo;
import hiro.yoshioka.util.ColorNameEnum;
import hiro.yoshioka.util.ColorUtil;
import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

/**
 * 検索結果(ResultSetDataHolder)の表です。更新用の結果ならセルを編集・貼り付けでき、主キーのある結果の
 * 行を削除できます。SQL コメントの指示で、セルの複数行表示・数値の棒グラフ・クリックでのリンク起動を
 * 行います。差分の情報を持つセルは差分の種類で色を変えます。
 */
public class RDHTableViewer extends CDHTableViewer {

	/** セルに表示する最大行数(0 は1行) */
	private int fMaxMultiLine;

	/**
	 * When true, numeric cells get a bar behind their text, sized against fColumnMax. Turning it
	 * on only takes effect after the next setInputAndAdjust, because the maxima are computed
	 * there.
	 */
	private boolean fSupportChart;

	/**
	 * Column and action used for clicks; null disables both link colouring and click handling.
	 */
	private LinkInfo fLinkInfo;

	/** 棒グラフの列毎の最大値(数値でない列は 0) */
	private double[] fColumnMax = new double[0];

	public RDHTableViewer(Composite parent) {
		super(parent);
		init();
	}

	public RDHTableViewer(Composite parent, int style) {
		super(parent, style);
		init();
	}

	private void init() {
		// Editing starts only on double-click, Tab traversal, a programmatic request or F2, so a
		// single click never opens the editor.
		ColumnViewerEditorActivationStrategy strategy = new ColumnViewerEditorActivationStrategy(this) {
			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				return event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
						|| event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
						|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC
						|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.F2);
			}
		};
		// Tab moves between cells and continues into the neighbouring row at the row's end.
		TableViewerEditor.create(this, strategy, ColumnViewerEditor.TABBING_HORIZONTAL
				| ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR | ColumnViewerEditor.KEYBOARD_ACTIVATION);
		setCellModifier(new RecordCellModifier());

		// One listener handles all three owner-draw events; paint tells them apart by event.type.
		Listener painter = new Listener() {
			public void handleEvent(Event event) {
				paint(event);
			}
		};
		Table table = getTable();
		table.addListener(SWT.MeasureItem, painter);
		table.addListener(SWT.EraseItem, painter);
		table.addListener(SWT.PaintItem, painter);
	}

	/**
	 * Returns null for input of any other type, which makes isEditable false and stops paste and
	 * delete.
	 */
	public ResultSetDataHolder getRDH() {
		Object o = getInput();
		return o instanceof ResultSetDataHolder ? (ResultSetDataHolder) o : null;
	}

	/** 更新用の結果ならセルを変更できます。 */
	public boolean isEditable() {
		ResultSetDataHolder rdh = getRDH();
		return rdh != null && rdh.isForUpdate();
	}

	public void setSupportHyperLink(LinkInfo linkInfo) {
		fLinkInfo = linkInfo;
	}

	public void setSupportChart(boolean supportChart) {
		fSupportChart = supportChart;
	}

	public void setMaxMultiLine(int maxMultiLine) {
		fMaxMultiLine = maxMultiLine;
	}

	@Override
	protected void setInputAndAdjust(StringRecordDataHolder holder, boolean recreateColumns) {
		// Maxima are reset first, so with the chart off or a null holder the array is empty, which
		// paint treats as no chart.
		fColumnMax = new double[0];
		if (fSupportChart && holder != null) {
			// Sized by the column count including the row number column; index 0 is skipped, so
			// row numbers never get bars. Example: values -8 and 3 give a maximum of 8.
			fColumnMax = new double[holder.getKey().length];
			for (int r = 0; r < holder.getRowCount(); r++) {
				StringRecordData[] row = holder.getStringRecordRow(r);
				for (int i = 1; i < row.length && i < fColumnMax.length; i++) {
					BigDecimal d = toNumber(row[i]);
					if (d != null) {
						fColumnMax[i] = Math.max(fColumnMax[i], Math.abs(d.doubleValue()));
					}
				}
			}
		}
		super.setInputAndAdjust(holder, recreateColumns);
	}

	@Override
	protected void columnsCreated(String[] keys) {
		// The property is the column index as text, which RecordCellModifier parses back; column
		// 0, the row number, gets no editor.
		String[] props = new String[keys.length];
		CellEditor[] editors = new CellEditor[keys.length];
		for (int i = 0; i < keys.length; i++) {
			props[i] = String.valueOf(i);
			editors[i] = i == 0 ? null : new TextCellEditor(getTable());
		}
		setColumnProperties(props);
		setCellEditors(editors);
	}

	@Override
	protected void cellClicked(int row, int column) {
		ResultSetDataHolder rdh = getRDH();
		// Only clicks on the link column of a row the holder actually has run the link.
		if (fLinkInfo != null && rdh != null && column == fLinkInfo.colIdx && row < rdh.getRowCount()) {
			fLinkInfo.execute(rdh, row);
		}
	}

	@Override
	protected Color getCellForeground(StringRecordData[] row, int column) {
		if (fLinkInfo != null && column == fLinkInfo.colIdx) {
			return getTable().getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND);
		}
		return super.getCellForeground(row, column);
	}

	@Override
	protected Color getCellBackground(StringRecordData[] row, int column) {
		// Cells without diff info return null, leaving the default background.
		Object pair = row[column].getPair();
		if (!(pair instanceof DifferenceStringData)) {
			return null;
		}
		DiffElementType kind = ((DifferenceStringData) pair).fDifferenceKind;
		// ADDITION is green, DELETION gray, and any other kind (CHANGE here) yellow.
		int color = kind == DiffElementType.ADDITION ? SWT.COLOR_GREEN
				: (kind == DiffElementType.DELETION ? SWT.COLOR_GRAY : SWT.COLOR_YELLOW);
		return getTable().getDisplay().getSystemColor(color);
	}

	/**
	 * NULL cells and text that BigDecimal cannot parse, such as empty text, give null; surrounding
	 * spaces are ignored.
	 */
	private static BigDecimal toNumber(StringRecordData data) {
		if (data.isNullValue()) {
			return null;
		}
		try {
			return new BigDecimal(data.getString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 複数行表示では行の高さを広げて改行を含む文字を描き、棒グラフでは数値のセルの背景に列の最大値に
	 * 対する割合の棒を描きます。
	 */
	private void paint(Event event) {
		// With neither feature on, the table's own drawing is left untouched.
		if (fMaxMultiLine <= 0 && !fSupportChart) {
			return;
		}
		int lineHeight = event.gc.getFontMetrics().getHeight();
		if (event.type == SWT.MeasureItem) {
			if (fMaxMultiLine > 0) {
				// Height grows to fit fMaxMultiLine lines plus 2 pixels and never shrinks; a
				// 15-pixel font with 3 lines gives rows at least 47 pixels tall.
				event.height = Math.max(event.height, lineHeight * fMaxMultiLine + 2);
			}
			return;
		}
		Object data = event.item.getData();
		// Skips items whose data is not a row array, and columns past the row's length.
		if (!(data instanceof StringRecordData[]) || event.index >= ((StringRecordData[]) data).length) {
			return;
		}
		StringRecordData cell = ((StringRecordData[]) data)[event.index];
		if (event.type == SWT.EraseItem) {
			if (fSupportChart && event.index < fColumnMax.length && fColumnMax[event.index] > 0) {
				BigDecimal d = toNumber(cell);
				if (d != null) {
					Rectangle r = ((org.eclipse.swt.widgets.TableItem) event.item).getBounds(event.index);
					// Width is the column width times the absolute value over the column maximum;
					// a value of 3 with maximum 8 in an 80-pixel column fills 30 pixels.
					int w = (int) (r.width * Math.abs(d.doubleValue()) / fColumnMax[event.index]);
					Color old = event.gc.getBackground();
					event.gc.setBackground(ColorUtil.getColor(ColorNameEnum.SELECTION));
					event.gc.fillRectangle(r.x, r.y + 1, w, r.height - 2);
					// The previous background is restored so the row's text and other cells keep
					// their colours.
					event.gc.setBackground(old);
				}
			}
			if (fMaxMultiLine > 0) {
				// Clearing FOREGROUND suppresses the default one-line text, so the PaintItem
				// branch below draws the multi-line text itself.
				event.detail &= ~SWT.FOREGROUND;
			}
			return;
		}
		if (fMaxMultiLine > 0) {
			// Splits on any line-break style; the -1 limit keeps trailing empty lines so they
			// count toward the limit.
			String[] lines = cell.getString().split("\r\n|\r|\n", -1);
			StringBuilder buf = new StringBuilder();
			// Only the first fMaxMultiLine lines are shown, rejoined with newlines.
			for (int i = 0; i < lines.length && i < fMaxMultiLine; i++) {
				buf.append(i > 0 ? "\n" : "").append(lines[i]);
			}
			Color fg = getCellForeground((StringRecordData[]) data, event.index);
			// Selected rows keep the selection foreground; other rows use the link or default
			// colour from getCellForeground.
			if (fg != null && (event.detail & SWT.SELECTED) == 0) {
				event.gc.setForeground(fg);
			}
			// The last argument draws transparently, over any bar painted during EraseItem.
			event.gc.drawText(buf.toString(), event.x + 2, event.y + 1, true);
		}
	}

	@Override
	public boolean canDoOperation(int operation) {
		// Paste is offered only for update results; other operations fall through to the base
		// viewer.
		if (operation == PASTE) {
			return isEditable();
		}
		return super.canDoOperation(operation);
	}

	@Override
	public void doOperation(int operation) {
		if (operation == PASTE) {
			paste();
		} else {
			super.doOperation(operation);
		}
	}

	private String getClipboardText() {
		// Reads plain text from the clipboard; with no text the empty string pastes as one empty
		// value.
		Object o = Util.getClipboard().getContents(TextTransfer.getInstance());
		return o == null ? "" : o.toString();
	}

	private int getTargetRow() {
		// Prefers the last clicked row, then the table selection, then row 0 when nothing is
		// selected (index -1).
		return lastSelectedRow >= 0 ? lastSelectedRow : Math.max(0, getTable().getSelectionIndex());
	}

	/**
	 * クリップボードのタブ区切り・改行区切りの値を、最後に選んだセルを左上にして書き込みます。足りない行は
	 * 挿入用の行として追加します。
	 */
	public void paste() {
		ResultSetDataHolder rdh = getRDH();
		// rdh is used only after this check, which also rules out a null holder.
		if (!isEditable()) {
			return;
		}
		// Without a limit, trailing empty strings are dropped, so a final newline does not add a
		// row.
		String[] lines = getClipboardText().split("\r\n|\r|\n");
		int startRow = getTargetRow();
		// Column 0 holds row numbers, so writing starts at data column 1 at the earliest.
		int startCol = Math.max(1, lastSelectedColumn);
		for (int l = 0; l < lines.length; l++) {
			int row = startRow + l;
			// Missing rows are appended as all-NULL rows; the cast selects the StringRecordData[]
			// overload of addRow. Their cells have a null fetched value, which deleteSelectedRows
			// treats as not stored.
			while (rdh.getRowCount() <= row) {
				rdh.addRow((StringRecordData[]) null);
			}
			// The -1 limit keeps empty cells between or after tabs. Clipboard "a\tb\nc" pasted at
			// row 2, column 3 writes (2,3)=a, (2,4)=b and (3,3)=c.
			String[] values = lines[l].split("\t", -1);
			StringRecordData[] records = rdh.getStringRecordRow(row);
			// Values past the last column are dropped.
			for (int c = 0; c < values.length && startCol + c < records.length; c++) {
				records[startCol + c].setString(values[c]);
			}
		}
		refresh();
	}

	/** クリップボードの文字列全体を、最後に選んだセル1つに書き込みます。 */
	public void pasteTo1Cell() {
		ResultSetDataHolder rdh = getRDH();
		// Also needs a data column and an existing row; unlike paste, it never adds rows.
		if (!isEditable() || lastSelectedColumn < 1 || getTargetRow() >= rdh.getRowCount()) {
			return;
		}
		// The whole text, line breaks included, goes into the single cell.
		rdh.getStringRecordRow(getTargetRow())[lastSelectedColumn].setString(getClipboardText());
		refresh();
	}

	/**
	 * 選択行を、主キーの取得時の値を条件にした DELETE 文でデータベースから削除し、表からも取り除きます。
	 * 取得時の主キーが全て NULL の行(挿入用の行)は表から取り除くだけです。
	 */
	public void deleteSelectedRows() {
		ResultSetDataHolder rdh = getRDH();
		int[] sel = getTable().getSelectionIndices();
		// Only ResultSetDataHolder2 results carry the connection, table and key data this needs.
		if (!(rdh instanceof ResultSetDataHolder2) || sel.length == 0) {
			return;
		}
		ResultSetDataHolder2 rdh2 = (ResultSetDataHolder2) rdh;
		ConnectionProperties prop = SQLServerThread.getConnectionProperties(rdh2.getConnectionDisplayString());
		// Unquoted schema.table is shown in the confirmation; quoting, when the database needs it,
		// is applied afterwards.
		String table = rdh2.getSchemaNameE().length() > 0 ? rdh2.getSchemaNameE() + "." + rdh2.getTableNameE()
				: rdh2.getTableNameE();
		// An unknown connection ends here before any dialog is shown.
		if (prop == null || !MessageDialog.openConfirm(getTable().getShell(), "Delete selected records",
				String.format("Delete %d record(s) from %s ?", sel.length, table))) {
			return;
		}
		DatabaseType type = rdh2.getDatabaseType();
		if (type.needsTableNameQuote()) {
			table = rdh2.getSchemaNameE().length() > 0
					? "\"" + rdh2.getSchemaNameE() + "\".\"" + rdh2.getTableNameE() + "\""
					: "\"" + rdh2.getTableNameE() + "\"";
		}
		String[] keys = rdh2.getKey();
		int[] pks = rdh2.getPkPositions();
		// Sorted and walked from the highest index down, so removing a row does not shift the
		// indexes still to be processed.
		Arrays.sort(sel);
		for (int i = sel.length - 1; i >= 0; i--) {
			StringRecordData[] row = rdh2.getStringRecordRow(sel[i]);
			StringBuilder sql = new StringBuilder("DELETE FROM ").append(table);
			List<Object> binds = new ArrayList<Object>();
			boolean stored = false;
			for (int k = 0; k < pks.length; k++) {
				// Key positions exclude the row number column, so +1 turns them into row indexes.
				int col = pks[k] + 1;
				// The value as fetched, not the edited one, identifies the stored row.
				String original = row[col].getOriginalString();
				// stored becomes true if any key had a fetched value. Rows added by paste have
				// none, and with an empty key list it stays false; either way the row is only
				// removed from the table, without SQL.
				stored |= original != null;
				sql.append(k == 0 ? " WHERE " : " AND ").append(type.getQuotedColumnName(keys[col], null));
				// A fetched NULL key becomes IS NULL, since "= ?" never matches NULL in SQL.
				if (original == null) {
					sql.append(" IS NULL");
				} else {
					sql.append(" = ?");
					binds.add(new BindObject(original, rdh2.getSQLDataType(col)));
				}
			}
			if (stored) {
				TransactionRequest req = new TransactionRequest(SQLOperationType.PREPARED_EXECUTE, prop,
						sql.toString(), binds.toArray(), null);
				// On failure the loop stops. Rows already processed stay removed, while the
				// failing row and lower-indexed rows remain, and the table is still refreshed
				// below.
				if (!SQLServerThread.runNowThisRequest(req) || req.getException() != null) {
					MessageDialog.openError(getTable().getShell(), "Delete selected records",
							StringUtil.nvl(req.getException() == null ? "failed" : req.getException().getMessage()));
					break;
				}
			}
			// Removing from the holder also renumbers the row number column.
			rdh2.deleteRow(sel[i]);
		}
		refresh();
	}

	@Override
	public void menuAboutToShow(IMenuManager manager) {
		super.menuAboutToShow(manager);
		// The paste items are added only for editable results.
		if (isEditable()) {
			manager.add(new Action("Paste") {
				@Override
				public void run() {
					paste();
				}
			});
			manager.add(new Action("Paste into a cell") {
				@Override
				public void run() {
					pasteTo1Cell();
				}
			});
		}
	}

	/**
	 * 列プロパティは表の列番号です。
	 */
	class RecordCellModifier implements ICellModifier {
		/**
		 * Only for editable results; property 0 is the row number column.
		 */
		public boolean canModify(Object element, String property) {
			return isEditable() && Integer.parseInt(property) > 0;
		}

		public Object getValue(Object element, String property) {
			return ((StringRecordData[]) element)[Integer.parseInt(property)].getString();
		}

		public void modify(Object element, String property, Object value) {
			// modify may receive a table Item wrapping the row, so its data is used as the row.
			Object row = element instanceof Item ? ((Item) element).getData() : element;
			StringRecordData data = ((StringRecordData[]) row)[Integer.parseInt(property)];
			String s = (String) value;
			// Writes only on a real change. NULL shows as empty text, so leaving a NULL cell empty
			// keeps it NULL, while typing text replaces it.
			if (!s.equals(data.getString()) || (data.isNullValue() && s.length() > 0)) {
				data.setString(s);
				// Refreshes only this row's labels.
				update(row, null);
			}
		}
	}
}
