package hiro.yoshioka.sql.util;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Cell editor for the File column of the bind dialog: its button opens a file dialog and the value
 * is the chosen file's path (null when the dialog is cancelled, which keeps the old value).
 */
public class FileDialogCellEditor extends DialogCellEditor {

	public FileDialogCellEditor(Composite parent) {
		super(parent);
	}

	@Override
	protected Object openDialogBox(Control cellEditorWindow) {
		FileDialog dialog = new FileDialog(cellEditorWindow.getShell(), SWT.OPEN);
		// The current value, converted with toString(), pre-fills the file name so the dialog
		// opens on the previous choice.
		if (getValue() != null) {
			dialog.setFileName(getValue().toString());
		}
		return dialog.open();
	}
}
