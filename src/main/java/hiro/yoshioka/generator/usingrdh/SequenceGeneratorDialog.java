/*
 * Shows a dialog for a sequence generator's start value and zero-filled flag. Both are kept in
 * public fields that follow the widgets as they change.
 */
package hiro.yoshioka.generator.usingrdh;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * 連続値発生器を作成するダイアログ
 *
 */
public class SequenceGeneratorDialog extends Dialog {

	public int startValue;
	public boolean zeroFilled;
	/**
	 * Initial spinner value, 0 by default. The spinner never writes back to it, so the chosen
	 * value must be read from startValue.
	 */
	public int selectionValue;

	public SequenceGeneratorDialog(Shell parent) {
		super(parent);
		this.selectionValue = 0;
	}
	/**
	 * Preloads the spinner with the given start value.
	 */
	public SequenceGeneratorDialog(Shell parent,int selectionValue) {
		super(parent);
		this.selectionValue = selectionValue;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.getString("SequenceWizard.TITLE")); //$NON-NLS-1$
		try{
			Composite c = new Composite(parent, SWT.NULL);
			GridData data = new GridData(GridData.FILL_BOTH);
			c.setLayoutData(data);
			c.setLayout(new GridLayout(2, false));

			// Replaces the two-column layout set above with one whose margins and spacing come
			// from dialog units.
			GridLayout layout = new GridLayout();
			layout.numColumns = 2;
			layout.makeColumnsEqualWidth = false;
			layout.marginWidth =
				convertHorizontalDLUsToPixels(
						IDialogConstants.HORIZONTAL_MARGIN);
			layout.marginHeight =
				convertVerticalDLUsToPixels(
						IDialogConstants.VERTICAL_MARGIN);
			layout.horizontalSpacing =
				convertHorizontalDLUsToPixels(
						IDialogConstants.HORIZONTAL_SPACING);
			layout.verticalSpacing =
				convertVerticalDLUsToPixels(
						IDialogConstants.VERTICAL_SPACING);
			c.setLayout(layout);

			Label l = new Label(c, SWT.NONE);
			l.setText(Messages.getString("SequenceWizard.Initial_Parameter")); //$NON-NLS-1$
			final Spinner spin = new Spinner(c, SWT.NONE);
			spin.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Starts at selectionValue and allows the whole int range, in steps of 1 and pages of
			// 100, with no decimals. A given value of 10 shows 10, and one click up gives 11.
			spin.setValues(selectionValue, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 1, 100);
			startValue = spin.getSelection();
			spin.addModifyListener(new ModifyListener(){
				public void modifyText(ModifyEvent e) {
					// startValue starts at the shown spinner value and follows each
					// modification of the spinner.
					startValue = spin.getSelection();
				}});

			l = new Label(c, SWT.NONE);
			l.setText(Messages.getString("SequenceWizard.Zero_Filled")); //$NON-NLS-1$
			// The box starts unchecked, so zeroFilled is false until the box is toggled.
			final Button btnCheck = new Button(c, SWT.CHECK);
			btnCheck.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			btnCheck.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					zeroFilled = btnCheck.getSelection();
				}});
		}catch( RuntimeException e){
			// Runtime failures while building the widgets are printed, and the parent is returned
			// either way.
			e.printStackTrace();
		}
		return parent;
	}
}
