/*
 * Lets the user choose one of the `XXXMode.MODES` values from a read-only drop-down and shows that
 * mode's example text next to it. The chosen value is kept in the public `mode` field for the
 * caller to read after the dialog closes.
 */
package hiro.yoshioka.generator.usingrdh;

import hiro.yoshioka.generator.XXXMode;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class XXXGeneratorDialog extends Dialog {

  public XXXMode mode;


  public XXXGeneratorDialog(Shell parent) {
    super(parent);
    // With no mode given, the dialog starts with `BAR_X` selected.
    mode = XXXMode.BAR_X;
  }

  public XXXGeneratorDialog(Shell parent, XXXMode mode) {
    super(parent);
    this.mode = mode;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    getShell().setText(Messages.getString("XXXGeneratorDialog.TITLE")); //$NON-NLS-1$
    try {
      Composite c = new Composite(parent, SWT.NONE);
      GridData data = new GridData(GridData.FILL_BOTH);
      c.setLayoutData(data);
      c.setLayout(new GridLayout(2, false));


      GridLayout layout = new GridLayout();
      layout.numColumns = 2;
      layout.makeColumnsEqualWidth = false;
      layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
      layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
      layout.horizontalSpacing =
          convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
      layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);

      c.setLayout(layout);

      new Label(c, SWT.NONE).setText(Messages.getString("XXXGeneratorDialog.Mode")); //$NON-NLS-1$

      final Combo comb = new Combo(c, SWT.DROP_DOWN | SWT.READ_ONLY);
      new Label(c, SWT.NONE).setText(Messages.getString("XXXGeneratorDialog.example")); //$NON-NLS-1$
      final Label exampleLabel = new Label(c, SWT.NONE);
      exampleLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      // Combo items are added in `MODES` order, so combo index i always maps back to `MODES[i]`.
      // If `mode` matches no entry, nothing is selected and the example label stays blank.
      for (int i = 0; i < XXXMode.MODES.length; i++) {
        comb.add(XXXMode.MODES[i].getText());
        if (XXXMode.MODES[i] == mode) {
          comb.select(i);
          exampleLabel.setText(XXXMode.MODES[i].getExample());          
        }
      }
      comb.addModifyListener(new ModifyListener() {
        public void modifyText(ModifyEvent e) {
          // An index of -1 means no item is selected; returning early avoids indexing `MODES` with
          // it.
          if (comb.getSelectionIndex() < 0) return;
          mode = XXXMode.MODES[comb.getSelectionIndex()];
          exampleLabel.setText(XXXMode.MODES[comb.getSelectionIndex()].getExample());          
        }
      });
    } catch (RuntimeException e) {
      // Errors while building are printed, and the dialog shows whatever was built before them.
      e.printStackTrace();
    }

    return parent;
  }

}
