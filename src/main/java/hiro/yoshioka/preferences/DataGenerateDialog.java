/*
 * Lets the user set up a test-data generator for each column of one database table, preview
 * generated rows, and then save the settings, insert the rows directly, or build an INSERT script.
 * The constructor loads a saved `.gen` bean for the table or starts every column in SEQUENCE mode,
 * and the resulting `GenerateManager` is the single model shared by every part of the dialog.
 * `createDialogArea` builds a settings table whose rows come from the manager, two record-count
 * spinners, and a preview table. Spinner edits and double-clicks on the generate-type column both
 * end in `refresh()`, which asks the manager to regenerate the preview. The buttons hand
 * `previewTable` back to the manager to build their output, so they must run before the dialog
 * closes.
 */
package hiro.yoshioka.preferences;

import hiro.yoshioka.generator.GenerateManager;
import hiro.yoshioka.generator.bean.GenerateManagerBean;
import hiro.yoshioka.generator.usingrdh.RDHCustomizedWizard;
import hiro.yoshioka.generator.usingrdh.RandomGeneratorDialog;
import hiro.yoshioka.generator.usingrdh.SequenceGeneratorDialog;
import hiro.yoshioka.generator.usingrdh.TextFileGeneratorDialog;
import hiro.yoshioka.generator.usingrdh.XXXGeneratorDialog;
import hiro.yoshioka.job.DataInsertFromGeneratorsJob;
import hiro.yoshioka.sdh.BindObject;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.xml.DBTableValue;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class DataGenerateDialog extends Dialog implements ModifyListener{
  /**
   * Paired by index with `COLUMN_HEADERS_WIDTH`; the column-building loop reads a width for every
   * header, so both arrays must keep the same length. The headers also serve as the viewer's
   * column properties.
   */
  public static final String[] COLUMN_HEADERS = {Messages.DataGenerateDialog_TH_Column,
    Messages.DataGenerateDialog_TH_Size,
    Messages.DataGenerateDialog_TH_GenerateType,
    Messages.DataGenerateDialog_TH_Format,
    Messages.DataGenerateDialog_TH_ExtFormat};
  public static final int[] COLUMN_HEADERS_WIDTH = {130, 45, 110, 160, 160};
  /**
   * Custom button id handled in `buttonPressed`; it only needs to differ from the JFace OK and
   * Cancel ids.
   */
  private final static int BTN_ID_SAVE = 3400;
  /** ボタン ： インサート */
  private final static int BTN_ID_INSERT = 3890;

  /**
   * Enabled only outside SELECTED_ROWS mode; in that mode `refresh()` overwrites it with a
   * computed value.
   */
  Spinner fSpinTotalRecords;
  /**
   * Drives the preview only in SELECTED_ROWS mode; otherwise it is disabled.
   */
  Spinner fSpinGroupRecords;
  /**
   * Shared model: input of the settings viewer, source of the preview rows, and builder of the
   * insert values and script.
   */
  GenerateManager manager;
  Table previewTable;
  TableViewer tableViewer;
  /**
   * Passed to the direct-insert job and to the selected-rows wizard for the whole table.
   */
  private ConnectionProperties connectionProperties;
  // OKボタンで作成したインサート文
  String insertScript;

  /**
   * Only builds the model; no widgets exist until `createDialogArea` runs.
   */
  public DataGenerateDialog(Shell shell, DBTableValue dbTable, ConnectionProperties connectionProperties) {
    super(shell);
    // A table whose settings were saved starts from its .gen; others start in SEQUENCE mode.
    File gen = ResourceMarker.cnvFile(ResourceMarker.getFolder(null, ResourceMarker.genFolder).getFile(dbTable.getName() + ".gen")); //$NON-NLS-1$
    // This is the same folder and `<table>.gen` name that the SAVE button writes, so saved
    // settings round-trip.
    if (gen.exists()) {
      // Assumes the file holds a `GenerateManagerBean`; any other content fails at this cast.
      manager = new GenerateManager((GenerateManagerBean) PreferenceUtil.readObjectXML(gen));
    } else {
      manager = new GenerateManager(dbTable);
      manager.setGenerator(GenerateType.SEQUENCE);
    }
    this.connectionProperties = connectionProperties;
  }
 
  @Override
  protected boolean isResizable() {
    return true;
  }
  
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // These two buttons are created before the superclass adds OK and Cancel, so they come first
    // in the button bar.
    super.createButton(parent, BTN_ID_INSERT, "Direct Insert", false); //$NON-NLS-1$
    super.createButton(parent, BTN_ID_SAVE, Messages.DataGenerateDialog_BtnSAVE, false); // SAVE
    super.createButtonsForButtonBar(parent);
  }

  @Override
  protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
    // The superclass creates OK through this override, which is how OK gets its
    // generate-insert-statement label.
    if (id == IDialogConstants.OK_ID) {
      label = Messages.DataGenerateDialog_Btn_GenerateInsertStatement;
    }
    return super.createButton(parent, id, label, defaultButton);
  }
  
  @Override
  protected void buttonPressed(int buttonId) {
    // Only the OK case returns early; SAVE and INSERT fall through to `super.buttonPressed`, which
    // acts only on the standard OK and Cancel ids.
    switch (buttonId) {
      case BTN_ID_SAVE:
        try {
          // Writes the current bean as XML to the path the constructor reads. Errors are only
          // printed, and the dialog stays open either way.
          String name = manager.getBean().getDbTable().getName() + ".gen"; //$NON-NLS-1$
          IFolder folder = ResourceMarker.getFolder(null, ResourceMarker.genFolder);
          IFile file = ResourceMarker.createFile(folder, name);
          PreferenceUtil.saveXML(file.getLocation().toFile(), manager.getBean());
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      case BTN_ID_INSERT:
        // The insert values are read from `previewTable` before `close()`, because closing
        // disposes the widgets.
        List<Map<String, BindObject>> insertMapList = manager.createInsertValuesMap(previewTable);
        String tableName = manager.getBean().getDbTable().getName();
        DataInsertFromGeneratorsJob job = new DataInsertFromGeneratorsJob(
          insertMapList, tableName, connectionProperties);
        // Makes the caller's `open()` return `BTN_ID_INSERT` instead of OK or Cancel.
        setReturnCode(BTN_ID_INSERT);
        this.close();
        // The job is scheduled after the dialog closes and works only on the captured map list.
        // `setUser(true)` shows its progress to the user.
        job.setUser(true);
        job.schedule();
        break;
      case IDialogConstants.OK_ID:
        // The script is also built from the preview before closing. Returning here keeps
        // `super.buttonPressed` from handling OK a second time.
        insertScript =manager.createScript(previewTable);
        this.close();
        return;
    }
    super.buttonPressed(buttonId);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    FormToolkit toolkit = new FormToolkit(parent.getDisplay());
    
    ScrolledForm root = toolkit.createScrolledForm(parent);
    root.setText(Messages.DataGenerateDialog_LbGenerator);
    root.setLayout(new GridLayout());
    root.setLayoutData(new GridData(GridData.FILL_BOTH));
    root.getBody().setLayout(new GridLayout());
    root.getBody().setLayoutData(new GridData(GridData.FILL_BOTH));
    
    // --------------------------------------------
    // Column Generator
    // --------------------------------------------
    Section section = toolkit.createSection(root.getBody(), Section.TITLE_BAR | Section.DESCRIPTION
      | Section.EXPANDED);
    section.setText(Messages.DataGenerateDialog_LbGenerateMode);
    section.setDescription(Messages.DataGenerateDialog_MessageOfDoubleClick);
    //Section global config area. 
    GridData layoutData2 = new GridData(GridData.FILL_HORIZONTAL);
    layoutData2.widthHint = 680;
    layoutData2.heightHint = 180;
    section.setLayoutData(layoutData2);
    
    // The settings table has one row per viewer element, and row 0 is the row for all columns (see
    // `doubleClicked`).
    Table generatorSettingTable = new Table(section, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    generatorSettingTable.setHeaderVisible(true);
    tableViewer = new TableViewer(generatorSettingTable);
    // Creates one column per header, each with the width at the same index.
    for(int i=0; i<COLUMN_HEADERS.length; i++) {
      TableColumn col = new TableColumn(generatorSettingTable, SWT.NONE);
      col.setText(COLUMN_HEADERS[i]);
      col.setWidth(COLUMN_HEADERS_WIDTH[i]);
    }
    tableViewer.setLabelProvider(new MyLabelProvider());
    tableViewer.setContentProvider(new MyContentProvider());
    tableViewer.setColumnProperties(COLUMN_HEADERS);
    // Double-clicks are mapped to a row and column index by `MyClicker` and then passed to
    // `doubleClicked`.
    tableViewer.getTable().addMouseListener(new MyClicker());
    // Setting the manager as input makes `MyContentProvider` pull its elements and
    // `MyLabelProvider` render them.
    tableViewer.setInput(manager);
    tableViewer.getTable().setLinesVisible(true);
    section.setClient(generatorSettingTable);
    // --------------------------------------------
    // Dynamic Panel
    // --------------------------------------------

    Section recordsCountSection = toolkit.createSection(root.getBody(), Section.EXPANDED | Section.TITLE_BAR);
    recordsCountSection.setText(Messages.DataGenerateDialog_GenerateRecordsCounter);
    recordsCountSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    Composite recordsCountInner = toolkit.createComposite(recordsCountSection);
    recordsCountSection.setClient(recordsCountInner);
    recordsCountInner.setLayout(new GridLayout(4, false));
    toolkit.createLabel(recordsCountInner, Messages.DataGenerateDialog_NumOfGroupCount, SWT.BORDER);
    fSpinGroupRecords = new Spinner(recordsCountInner, SWT.BORDER);
    fSpinGroupRecords.setToolTipText(""); //$NON-NLS-1$
    // The group count ranges from 1 to 500, with a default of 3; it is used only in SELECTED_ROWS
    // mode.
    fSpinGroupRecords.setMinimum(1);
    fSpinGroupRecords.setMaximum(500);
    fSpinGroupRecords.setSelection(3);
    fSpinGroupRecords.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // Every change to either spinner calls `modifyText`, which regenerates the preview.
    fSpinGroupRecords.addModifyListener(this);
    toolkit.createLabel(recordsCountInner, Messages.DataGenerateDialog_NumOfTotalCount, SWT.BORDER);
    fSpinTotalRecords = new Spinner(recordsCountInner, SWT.BORDER);
    fSpinTotalRecords.setToolTipText(""); //$NON-NLS-1$
    // The total count ranges from 1 to 100000, with a default of 100; it is used outside
    // SELECTED_ROWS mode.
    fSpinTotalRecords.setMinimum(1);
    fSpinTotalRecords.setMaximum(100000);
    fSpinTotalRecords.setSelection(100);
    fSpinTotalRecords.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    fSpinTotalRecords.addModifyListener(this);
    
    // --------------------------------------------
    // Preview Generate Records
    // --------------------------------------------
    Section section2 = toolkit.createSection(root.getBody(), Section.EXPANDED | Section.TITLE_BAR);
    section2.setText(Messages.DataGenerateDialog_GENERATE_RECOREDS);
    GridData layoutData = new GridData(GridData.FILL_BOTH);
    layoutData.widthHint = 680;
    layoutData.heightHint = 230;
    section2.setLayoutData(layoutData);

    // The preview table is virtual and its rows are filled by the manager's refresh methods.
    previewTable = toolkit.createTable(section2, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
    previewTable.setHeaderVisible(true);
    section2.setClient(previewTable);
    
    // Must run after both spinners and `previewTable` exist, because `refresh()` reads all three.
    refresh();
    return root;
  }
  
  private void refresh() {
    // The generation mode for the whole table picks which spinner drives the preview.
    if (manager.getBean().getAllType() == GenerateType.SELECTED_ROWS) {
      fSpinTotalRecords.setEnabled(false);
      fSpinGroupRecords.setEnabled(true);
      manager.refreshPreviewOfGroup(previewTable, fSpinGroupRecords.getSelection());
      try {
        // The total is the group count times the number of formats of the first group-generated
        // column. For example, a group count of 3 with 4 formats sets the total to 12.
        int value = fSpinGroupRecords.getSelection()
            * manager.getBean().getGrpGenOfCols()[0].getGeneratorBean().getFormatterList().size();
        // The spinner is updated only when the value differs, so an unchanged total is not set
        // again.
        if (fSpinTotalRecords.getSelection() != value) {
          fSpinTotalRecords.setSelection(value);
        }
      } catch (Exception ignore) {
      }

    } else {
      fSpinTotalRecords.setEnabled(true);
      fSpinGroupRecords.setEnabled(false);
      // In simple mode the preview shows exactly the total-spinner count of rows.
      manager.refreshPreviewSimple(previewTable, fSpinTotalRecords.getSelection());
    }
    previewTable.redraw();
  }

  private void doubleClicked(final int rowIdx, final int colIdx) {
    // Column 0 and negative row indexes are ignored, and further down only column 2, the generate
    // type, reacts.
    if (colIdx == 0 || rowIdx < 0)
      return;
    //First row
    if (rowIdx == 0) {
      if (colIdx != 2)
        return;
      //All Type
      String[] generatorTypeButtons = new String[] {
        GenerateType.SEQUENCE.getMessage(), 
        GenerateType.XXX.getMessage(),
        GenerateType.RANDOM.getMessage(), 
        GenerateType.SELECTED_ROWS.getMessage(),
        Messages.DataGenerateDialog_CANSEL };
      // The default button is index 2, which is RANDOM.
      MessageDialog dlg = new MessageDialog(
        getShell(), 
        Messages.DataGenerateDialog_ChangeGenerateType, 
        null, 
        Messages.DataGenerateDialog_ChangeGenerateType, 
        MessageDialog.INFORMATION, 
        generatorTypeButtons, 
        2);
      // The result is the index of the pressed button, or `SWT.DEFAULT` when the dialog is closed
      // without one. The case numbers below follow the order of `generatorTypeButtons`.
      final int button = dlg.open();
      switch (button) {
        case SWT.DEFAULT:
          return;
        case 0:
          SequenceGeneratorDialog sdialog = new SequenceGeneratorDialog(getShell());
          sdialog.setBlockOnOpen(true);
          if (IDialogConstants.CANCEL_ID != sdialog.open()) {
            manager.setAllSeqGenerator(sdialog.startValue, sdialog.zeroFilled);
          }
          break;
        case 1:
          XXXGeneratorDialog xdialog = new XXXGeneratorDialog(getShell());
          xdialog.setBlockOnOpen(true);
          if (IDialogConstants.CANCEL_ID != xdialog.open()) {
            manager.setAllXxxGenerator(xdialog.mode);
            // After switching all columns to XXX, the total record count is reset to 1.
            fSpinTotalRecords.setSelection(1);
          }
          break;
        case 2:
          RandomGeneratorDialog rdialog = new RandomGeneratorDialog(getShell());
          rdialog.setBlockOnOpen(true);
          if (IDialogConstants.CANCEL_ID != rdialog.open()) {
            manager.setAllRandomGenerator(rdialog.mode,
              rdialog.zeroFilled);
          }
          break;
        case 3:
          RDHCustomizedWizard wizard = new RDHCustomizedWizard(manager.getBean().getDbTable(), connectionProperties);
          WizardDialog dialog = new WizardDialog(getShell(), wizard);
          if (IDialogConstants.CANCEL_ID != dialog.open()) {
            // Uses the formats the wizard collected for the table through the connection.
            manager.setGenerator(GenerateType.SELECTED_ROWS, wizard.getFormats());
          }
          break;
        case 4:
          return;
      }
      // Re-reads the settings rows, then regenerates the preview with the new generators.
      tableViewer.refresh();
      refresh();
    } else {
      //Column row
      if (colIdx != 2)
        return;
      //Real Type
      String[] rowButtonsWithSelected = new String[] {
      GenerateType.SEQUENCE.getMessage(), 
      GenerateType.XXX.getMessage(),
      GenerateType.RANDOM.getMessage(), 
      GenerateType.TEXT_FILE.getMessage(), 
      GenerateType.SELECTED_ROWS.getMessage(), 
      Messages.DataGenerateDialog_CANSEL };
      String[] rowButtonsWithoutSelected = new String[] {
          GenerateType.SEQUENCE.getMessage(), 
          GenerateType.XXX.getMessage(),
          GenerateType.RANDOM.getMessage(), 
          GenerateType.TEXT_FILE.getMessage(), 
          Messages.DataGenerateDialog_CANSEL };
      // Setting rows start at 1, so `rowIdx - 1` is the column index in the bean.
      GenerateType type = manager.getBean().getGenerateTypeAt(rowIdx - 1);
      // The SELECTED_ROWS button is offered only for a column that is already SELECTED_ROWS. In
      // the shorter array, index 4 is Cancel.
      String[] buttons = rowButtonsWithSelected;
      if (type != GenerateType.SELECTED_ROWS)
        buttons = rowButtonsWithoutSelected;
      MessageDialog dlg = null;
      dlg = new MessageDialog(
        getShell(), 
        Messages.DataGenerateDialog_ChangeGenerateType, 
        null, 
        Messages.DataGenerateDialog_ChangeGenerateType, 
        MessageDialog.INFORMATION, 
        buttons, 
        2);
      // Button indexes follow whichever array was shown, so case 4 means SELECTED_ROWS only with
      // the longer array and case 5 exists only there.
      final int button = dlg.open();
      switch (button) {
        case SWT.DEFAULT:
          return;
        case 0:
          // Seeds the sequence dialog with the column's current start value.
          int stValue = manager.getPartOfStartValue(rowIdx - 1);
          SequenceGeneratorDialog sdialog = new SequenceGeneratorDialog(getShell(), stValue);
          sdialog.setBlockOnOpen(true);
          if (IDialogConstants.CANCEL_ID != sdialog.open()) {
            manager.setPartOfSeqGenerator(sdialog.startValue, sdialog.zeroFilled, rowIdx - 1);
          }
          break;
        case 1:
          XXXGeneratorDialog xdialog = new XXXGeneratorDialog(getShell());
          xdialog.setBlockOnOpen(true);
          if (IDialogConstants.CANCEL_ID != xdialog.open()) {
            manager.setPartOfXxxGenerator(xdialog.mode, rowIdx - 1);
          }
          break;
        case 2:
          RandomGeneratorDialog rdialog = new RandomGeneratorDialog(getShell());
          rdialog.setBlockOnOpen(true);
          if (IDialogConstants.CANCEL_ID != rdialog.open()) {
            manager.setPartOfRandomGenerator(rdialog.mode, rdialog.zeroFilled, rowIdx - 1);
          }
          break;
        case 3:
          TextFileGeneratorDialog tdialog = new TextFileGeneratorDialog(getShell());
          tdialog.setBlockOnOpen(true);
          if (IDialogConstants.CANCEL_ID != tdialog.open()) {
            manager.setPartOfTextGenerator(tdialog.sequencial, tdialog.splitted, tdialog.filePath, rowIdx - 1);
          }
          break;
        case 4:
          // Without this check, index 4 would be Cancel from the shorter array; in that case
          // nothing changes, but the views are still refreshed.
          if (type == GenerateType.SELECTED_ROWS) {
            RDHCustomizedWizard wizard = new RDHCustomizedWizard(
              manager.getBean().getDbTable(),
              manager.getColumnGenerateFormat(rowIdx - 1)
              );
            WizardDialog dialog = new WizardDialog(getShell(), wizard);
            if (IDialogConstants.CANCEL_ID != dialog.open()) {
              // Replaces only this column's format with the one edited in the wizard.
              manager.setPartGenerator(GenerateType.SELECTED_ROWS, rowIdx-1, wizard.fColumnGenerateFormat);
            }
          }
          break;
        case 5:
          return;
      }
      tableViewer.refresh();
      refresh();
    }
  }

  /**
   * Converts a mouse position into row and column indexes. The row is the item's position found by
   * identity, and the column is the first cell whose bounds contain the point. Clicks outside
   * every item or cell are ignored.
   */
  private class MyClicker extends MouseAdapter {
    @Override
    public void mouseDoubleClick(MouseEvent e) {
      Point p = new Point(e.x, e.y);
      Table tbl = tableViewer.getTable();
      TableItem item = tbl.getItem(p);
      if (item == null)
        return;
      TableItem[] items = tbl.getItems();
      int cols = tbl.getColumnCount();
      for (int i = 0; i < items.length; i++) {
        if (items[i] == item) {
          for (int coli = 0; coli < cols; coli++) {
            if (item.getBounds(coli).contains(p)) {
              int lastSelectedRow = i;
              int lastSelectedColumn = coli;
              doubleClicked(lastSelectedRow, lastSelectedColumn);
              break;
            }
          }
          break;
        }

      }
    }
  }

  /**
   * Each element is a `String[]` holding one entry per column, read by column index; no images are
   * shown.
   */
  private class MyLabelProvider extends LabelProvider implements ITableLabelProvider {
    public String getColumnText(Object element, int columnIndex) {
      String[] strings = (String[]) element;
      return strings[columnIndex];
    }

    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }
  }

  private class MyContentProvider implements IStructuredContentProvider {
    /**
     * Returns the manager's row arrays, or an empty array for any other input.
     */
    public Object[] getElements(Object inputElement) {
      if (inputElement instanceof GenerateManager)
        return ((GenerateManager) inputElement).getElements();
      return new Object[0];
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
  }

  /**
   * Called for both spinners, so every step or typed change regenerates the preview.
   */
  public void modifyText(ModifyEvent e) {
    refresh();
  }

  public void setDatabaseType(DatabaseType databaseType) {
    // Only forwards the type to the shared manager; it must be called after construction, since
    // the manager is created in the constructor.
    manager.setDatabaseType(databaseType);
  }
  
  public void setDatabaseVersion(double majorVersion) {
    manager.setDatabaseVersion(majorVersion);
  }
  
  /**
   * Stays null unless OK was pressed; read it after `open()` returns.
   */
  public String getInsertScript() {
    return this.insertScript;
  }
}
