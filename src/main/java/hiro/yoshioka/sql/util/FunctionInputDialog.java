/*
 * Shows one text field for each IN or INOUT parameter of a procedure or function, in the order
 * getColumns() returns them, and collects the entered text when OK is pressed. Callers read
 * getInputValues() after the dialog closes. Its entries line up index for index with the input
 * parameters.
 */
package hiro.yoshioka.sql.util;

import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * ファンクション・プロシージャの IN / INOUT 引数の値を、引数の順に入力するダイアログです。日付・時刻は
 * SQLUtil が読む形式で入力します。
 */
public class FunctionInputDialog extends TitleAreaDialog {

	private final IDBTable fProcedure;

	/**
	 * One field per input parameter, in parameter order; okPressed() reads them by this index.
	 */
	private final List<Text> fTexts = new ArrayList<Text>();

	/**
	 * Empty rather than null until OK is pressed, so a cancelled dialog yields a zero-length
	 * array.
	 */
	private String[] fInputValues = new String[0];

	public FunctionInputDialog(Shell parentShell, IDBTable procedure) {
		super(parentShell);
		fProcedure = procedure;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(fProcedure.getName());
		setMessage("Input the IN parameters.");
		getShell().setText(fProcedure.isFunction() ? "Execute Function" : "Execute Procedure");
		Composite c = new Composite(area, SWT.NONE);
		// Three columns per row: parameter name, type with direction, and input field.
		c.setLayout(new GridLayout(3, false));
		c.setLayoutData(new GridData(GridData.FILL_BOTH));
		for (IDBColumn col : fProcedure.getColumns()) {
			// OUT and other non-input columns get no row, so the value array leaves them out.
			if (!col.isColumnIn() && !col.isColumnInOut()) {
				continue;
			}
			new Label(c, SWT.NONE).setText(col.getName());
			new Label(c, SWT.NONE).setText(StringUtil.nvl(col.getDataTypeString()) + (col.isColumnInOut() ? " INOUT" : " IN"));
			Text t = new Text(c, SWT.BORDER);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.widthHint = 240;
			t.setLayoutData(gd);
			fTexts.add(t);
		}
		// With no input parameters a note is shown, and OK produces an empty array.
		if (fTexts.isEmpty()) {
			new Label(c, SWT.NONE).setText("(no input parameter)");
		}
		return area;
	}

	@Override
	protected void okPressed() {
		// Values are copied before super.okPressed() closes the dialog, because the Text widgets
		// cannot be read once they are disposed.
		fInputValues = new String[fTexts.size()];
		for (int i = 0; i < fInputValues.length; i++) {
			fInputValues[i] = fTexts.get(i).getText();
		}
		super.okPressed();
	}

	/**
	 * IN / INOUT 引数の入力値(引数の順)。
	 */
	public String[] getInputValues() {
		return fInputValues;
	}
}
