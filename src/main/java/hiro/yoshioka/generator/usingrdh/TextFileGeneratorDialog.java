/*
 * Lets the user pick a text file and two read options, and shows a preview of what `TextFormatter`
 * makes of it. `createDialogArea` builds the controls, and each control's listener stores its
 * value in a public field and then calls `refresh`. `refresh` reads `filePath`, `sequencial` and
 * `splitted` into a new `TextFormatter` and shows the preview. It enables OK only when that
 * preview is non-empty. The caller reads the public fields once the dialog closes.
 */
package hiro.yoshioka.generator.usingrdh;

import hiro.yoshioka.generator.TextFormatter;
import hiro.yoshioka.util.StringUtil;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TextFileGeneratorDialog extends Dialog {
  /**
   * File-dialog filter patterns: the first entry matches .csv and .txt files together, and the
   * second matches every file.
   */
  static final String[] EXTENSIONS = new String[] { "*.csv;*.txt", "*.*" };
  public boolean sequencial;
  /**
   * Starts true so that the checkbox built in `createDialogArea` opens checked and the formatter
   * gets `splitted` even if the user never touches it.
   */
  public boolean splitted = true;
  public String filePath;
  private Text textArea;
  public TextFileGeneratorDialog(Shell parent) {
    super(parent);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    // Sets the shell title here because the shell exists by the time the dialog area is built.
    getShell().setText(Messages.getString("TextFileGeneratorDialog.TITLE")); //$NON-NLS-1$
    try {
      Composite c = new Composite(parent, SWT.NONE);
      GridData data = new GridData(GridData.FILL_BOTH);
      c.setLayoutData(data);
      c.setLayout(new GridLayout(2, false));


      // This layout replaces the two-column `GridLayout` set just above; it keeps two columns and
      // adds the standard dialog margins and spacing, converted from dialog units to pixels.
      GridLayout layout = new GridLayout();
      layout.numColumns = 2;
      layout.makeColumnsEqualWidth = false;
      layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
      layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
      layout.horizontalSpacing =
          convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
      layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);

      c.setLayout(layout);

      new Label(c, SWT.NONE).setText(Messages.getString("TextFileGeneratorDialog.SequencialRead")); //$NON-NLS-1$
      final Button btSequencail = new Button(c, SWT.CHECK);
      btSequencail.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          // Every option change rebuilds the preview straight away, so the text area and the OK
          // button always match the current settings.
          sequencial = btSequencail.getSelection();
          refresh();
        }
      });

      new Label(c, SWT.NONE).setText(Messages
          .getString("TextFileGeneratorDialog.SpaceSeparateName")); //$NON-NLS-1$
      final Button btnSeparated = new Button(c, SWT.CHECK);
      btnSeparated.setSelection(splitted);
      btnSeparated.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          splitted = btnSeparated.getSelection();
          refresh();
        }
      });

      new Label(c, SWT.NONE).setText(Messages.getString("TextFileGeneratorDialog.TextFile")); //$NON-NLS-1$ 
      final Button btnOpen = new Button(c, SWT.PUSH);
      btnOpen.setText(Messages.getString("TextFileGeneratorDialog.Open")); //$NON-NLS-1$

      btnOpen.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          FileDialog dialog = new FileDialog(getShell());
          dialog.setFilterExtensions(EXTENSIONS);
          // `open()` returns null when the user cancels, which leaves `filePath` null, and
          // `refresh` then takes its empty-path branch.
          filePath = dialog.open();
          refresh();
        }
      });
      final Label lbPrev = new Label(c, SWT.NONE);
      lbPrev.setText(Messages.getString("TextFileGeneratorDialog.Preview")); //$NON-NLS-1$
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.horizontalSpan = 2;
      lbPrev.setLayoutData(gd);
      // Read-only multi-line area that shows the preview; `refresh` writes into it, so it must
      // exist before any listener fires.
      textArea = new Text(c, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL);
      GridData gd2 = new GridData(GridData.FILL_BOTH);
      gd2.horizontalSpan = 2;
      gd2.minimumHeight = 240;
      textArea.setLayoutData(gd2);
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
    // Returns the parent composite rather than the inner one.
    return parent;
  }
  /**
   * Runs only from the listeners, after the dialog is open, so the OK button from `getButton`
   * exists. A missing path, a path that is not a regular file, or a file of length 0 all clear the
   * preview and disable OK.
   */
  private void refresh() {
    try {
      if (StringUtil.isEmpty(filePath)) {
        textArea.setText("");
        getButton(IDialogConstants.OK_ID).setEnabled(false);
        return;
      }
      File f = new File(filePath);
      if (!f.isFile() || f.length() <= 0) {
        textArea.setText("");
        getButton(IDialogConstants.OK_ID).setEnabled(false);
        return;
      }

      TextFormatter fmt = new TextFormatter();
      fmt.setFilePath(filePath);
      fmt.setSequencial(sequencial);
      fmt.setSplitted(splitted);
      // An exception from the formatter skips the `setText` calls below and is printed, so the old
      // preview and OK state stay as they were.
      String str = fmt.getPreviewText();

      textArea.setText(str);
      if (StringUtil.isEmpty(str))
        getButton(IDialogConstants.OK_ID).setEnabled(false);
      else
        getButton(IDialogConstants.OK_ID).setEnabled(true);
      textArea.redraw();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
