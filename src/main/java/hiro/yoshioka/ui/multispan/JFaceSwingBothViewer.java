/*
 * Wraps one result table in one of two forms, chosen once in the constructor: an SWT-embedded
 * Swing table or a JFace table. Every public operation checks isSwingMode and sends the call to
 * whichever widget exists. Swing calls are queued with SwingUtilities.invokeLater, so they return
 * before the Swing table changes. The holder from the last setInput is kept and reused by the
 * adjust methods in JFace mode.
 */
package hiro.yoshioka.ui.multispan;

import hiro.yoshioka.sdh.RDHTableViewer;
import hiro.yoshioka.sdh.ResultSetDataHolder;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Panel;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * 結果の表を JFace の表(RDHTableViewer)か Swing の表(SimaTable)のどちらかで表示します。どちらの
 * 場合も同じ操作(入力・幅の調整・全選択・コピー・貼り付け)を受け付けます。
 */
public class JFaceSwingBothViewer {

	protected static Log fLogger = LogFactory.getLog(JFaceSwingBothViewer.class);

	/**
	 * Only one mode is ever built: either fViewer is set, or fEmbedded and fSimaTable are set.
	 */
	private RDHTableViewer fViewer;

	private Composite fEmbedded;

	private SimaTable fSimaTable;

	/**
	 * The holder given by the last setInput; it stays null until then, and the JFace adjust
	 * methods pass it back to the viewer.
	 */
	private ResultSetDataHolder fHolder;

	public JFaceSwingBothViewer(Composite parent, boolean swing_mode, boolean isVirtual, boolean supportDiff) {
		if (swing_mode) {
			// SWT.EMBEDDED lets SWT_AWT create an AWT Frame inside this composite. The Swing table
			// sits in a scroll pane on a BorderLayout panel within that frame.
			fEmbedded = new Composite(parent, SWT.EMBEDDED | SWT.NO_BACKGROUND);
			Frame frame = SWT_AWT.new_Frame(fEmbedded);
			Panel panel = new Panel(new BorderLayout());
			fSimaTable = new SimaTable(supportDiff);
			panel.add(new JScrollPane(fSimaTable));
			frame.add(panel);
		} else {
			fViewer = createRDHTableViewer(parent, isVirtual);
		}
	}

	/**
	 * JFace 表示の表を作ります。
	 */
	protected RDHTableViewer createRDHTableViewer(Composite parent, boolean isVirtual) {
		// A virtual table gets the same style bits plus SWT.VIRTUAL. The non-virtual table uses
		// the viewer's own default constructor.
		return isVirtual ? new RDHTableViewer(parent, SWT.VIRTUAL | SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER
				| SWT.H_SCROLL | SWT.V_SCROLL) : new RDHTableViewer(parent);
	}

	public boolean isSwingMode() {
		// The mode is read from which widget exists, so it cannot change after construction.
		return fSimaTable != null;
	}

	public Control getControl() {
		// In Swing mode the SWT composite that hosts the AWT frame is returned, not the Swing
		// table.
		return isSwingMode() ? fEmbedded : fViewer.getTable();
	}

	public ResultSetDataHolder getInput() {
		return fHolder;
	}

	public int[] getSelectionIndices() {
		// In Swing mode this reads the JTable selection directly, on the calling thread rather
		// than through invokeLater.
		return isSwingMode() ? fSimaTable.getSelectedRows() : fViewer.getTable().getSelectionIndices();
	}

	/**
	 * @param adjustHeader
	 *            true なら列の幅を見出しに、false なら値に合わせます。
	 */
	public void setInput(final ResultSetDataHolder holder, final boolean adjustHeader) {
		// The holder is stored before the Swing update is queued, so getInput returns the new
		// holder at once, even before the Swing table shows it.
		fHolder = holder;
		if (isSwingMode()) {
			swing(new Runnable() {
				public void run() {
					fSimaTable.setHolder(holder);
					// The flag is inverted because SimaTable.adjust takes withDatum. adjustHeader
					// true becomes adjust(false), which sizes to headers only; false sizes to
					// headers and the first values.
					fSimaTable.adjust(!adjustHeader);
				}
			});
		} else if (adjustHeader) {
			fViewer.setInputAdjustHeader(holder);
		} else {
			fViewer.setInputAdjustDatum(holder);
		}
	}

	private void swing(Runnable r) {
		// The Runnable runs later on the AWT event thread, so callers must not expect the Swing
		// table to have changed when these methods return.
		SwingUtilities.invokeLater(r);
	}

	public void setFocus() {
		getControl().setFocus();
	}

	public void adjustDatum() {
		adjust(0);
	}

	public void adjustHeader() {
		adjust(1);
	}

	public void adjustArea() {
		adjust(2);
	}

	/**
	 * Mode 0 sizes columns to the values, 1 to the headers, and 2 spreads them over the visible
	 * area. In JFace mode each mode sets the stored holder on the viewer again.
	 */
	private void adjust(final int mode) {
		if (isSwingMode()) {
			swing(new Runnable() {
				public void run() {
					if (mode == 2) {
						fSimaTable.adjustArea();
					} else {
						// Mode 0 becomes withDatum true and mode 1 becomes false; mode 2 was
						// handled above.
						fSimaTable.adjust(mode == 0);
					}
				}
			});
		} else if (mode == 0) {
			fViewer.setInputAdjustDatum(fHolder);
		} else if (mode == 1) {
			fViewer.setInputAdjustHeader(fHolder);
		} else {
			fViewer.setInputAdjustArea(fHolder);
		}
	}

	public void selectAll() {
		if (isSwingMode()) {
			swing(new Runnable() {
				public void run() {
					fSimaTable.selectAll();
				}
			});
		} else {
			fViewer.doOperation(RDHTableViewer.SELECT_ALL);
		}
	}

	/**
	 * 編集中のセルを確定します。
	 */
	public void cancelEditing() {
		// Despite the method name, an open edit is committed in both modes: stopCellEditing in
		// Swing and applyEditorValue in JFace. Nothing happens when no cell is being edited.
		if (isSwingMode()) {
			swing(new Runnable() {
				public void run() {
					if (fSimaTable.isEditing()) {
						fSimaTable.getCellEditor().stopCellEditing();
					}
				}
			});
		} else if (fViewer.isCellEditorActive()) {
			fViewer.applyEditorValue();
		}
	}

	public void copy() {
		copy(false);
	}

	public void copyWithHeader() {
		copy(true);
	}

	/**
	 * withHeader true adds a line of column names before the rows; in both modes the widget itself
	 * builds the text.
	 */
	private void copy(final boolean withHeader) {
		if (isSwingMode()) {
			swing(new Runnable() {
				public void run() {
					fSimaTable.copy(withHeader);
				}
			});
		} else {
			fViewer.copy(withHeader);
		}
	}

	public void paste() {
		paste(false);
	}

	public void pasteTo1Cell() {
		paste(true);
	}

	/**
	 * to1Cell true writes the whole clipboard text into the single selected cell instead of
	 * spreading it over rows and columns.
	 */
	private void paste(final boolean to1Cell) {
		if (isSwingMode()) {
			swing(new Runnable() {
				public void run() {
					fSimaTable.paste(to1Cell);
				}
			});
		} else if (to1Cell) {
			fViewer.pasteTo1Cell();
		} else {
			fViewer.paste();
		}
	}
}
