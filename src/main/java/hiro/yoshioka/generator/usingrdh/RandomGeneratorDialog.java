/*
 * Shows a dialog that picks a RandomMode from a read-only list and sets a zero-filled flag. Each
 * choice is written into a public field as soon as the widget changes.
 */
package hiro.yoshioka.generator.usingrdh;

import hiro.yoshioka.generator.RandomMode;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * ランダム発生器を作成するダイアログ
 */
public class RandomGeneratorDialog extends Dialog {

	public int startValue;
	public boolean zeroFilled;
	/**
	 * The selected mode. It is DIGITAL unless the constructor is given one, and it is updated on
	 * each combo selection.
	 */
	public RandomMode mode;


	public RandomGeneratorDialog(Shell parent) {
		super(parent);
		mode = RandomMode.DIGITAL;
	}
	public RandomGeneratorDialog(Shell parent,RandomMode mode) {
		super(parent);
		this.mode = mode;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.getString("RandomGeneratorDialog.Title")); //$NON-NLS-1$
		try{

			Composite c = new Composite(parent, SWT.NULL);
			GridData data = new GridData(GridData.FILL_BOTH);
			c.setLayoutData(data);
			c.setLayout(new GridLayout(2, false));

			// This layout replaces the two-column one set just above and adds margins and spacing
			// converted from dialog units.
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
			l.setText(Messages.getString("RandomGeneratorDialog.Mode")); //$NON-NLS-1$
			final Combo comb = new Combo(c,SWT.DROP_DOWN|SWT.READ_ONLY);
			// Entries follow MODES order, so combo index i maps back to MODES[i]. When no entry
			// equals the given mode, nothing is preselected and mode keeps its value.
			for(int i=0;i<RandomMode.MODES.length;i++){
				comb.add(RandomMode.MODES[i].getText());
				if(RandomMode.MODES[i]==this.mode){
					comb.select(i);
				}
			}
			comb.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					// A negative index means nothing is selected, so mode is left unchanged.
					if(comb.getSelectionIndex()>=0){
						mode = RandomMode.MODES[comb.getSelectionIndex()];
					}
				}

			});

			l = new Label(c, SWT.NONE);
			l.setText(Messages.getString("RandomGeneratorDialog.ZeroFilled")); //$NON-NLS-1$
			// The box starts unchecked, so zeroFilled stays false until the box is toggled.
			final Button btnCheck = new Button(c, SWT.CHECK);
			btnCheck.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			btnCheck.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					zeroFilled = btnCheck.getSelection();
				}});

			return parent;
		}catch( RuntimeException e){
			// A runtime failure while building the widgets is printed, and the parent is still
			// returned.
			e.printStackTrace();
		}

		return parent;
	}
}
