/*
 * Lets the user pick .xls definition workbooks, say where table and column names sit in them,
 * preview each sheet, and pass those settings back as an ExcelDefData. Picking files, selecting
 * one, or editing a watched field each lead to refresh. refresh re-reads the selected file through
 * the inner ReadExcel and rebuilds one preview tab per sheet. ReadExcel.parse also turns the typed
 * cell references into the shared pc, lc, ptRow, ptCol, ltRow and ltCol fields, which drive the
 * preview colors and refrButtons. Pressing a button copies the field texts and the chosen mode
 * into a new ExcelDefData, read later through getExcelDefData.
 */
package hiro.yoshioka.preferences;

import hiro.yoshioka.job.AbsBasicPoiWriter;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The dialog is its own ModifyListener for the spinner and the four name fields, so each of their
 * edits goes to modifyText.
 */
public class ReadExcelDefinitionDialog extends Dialog implements
ModifyListener {

	protected Log fLogger = LogFactory.getLog(getClass());
	/**
	 * Button id for create-table; buttonPressed tells it apart from id 0 (create comment) and id
	 * 12 (Close).
	 */
	static final int CREATE_DDL = 400;

	// cell address such as A1 or BB20: column letters, then row number
	static final Pattern AC = Pattern.compile("([a-zA-Z]+)([0-9]+)");

	/**
	 * Mode list entries; an entry's index is the stored mode, so index 0 is MODE_ONE and index 1
	 * is MODE_ALL.
	 */
	static String[] MODE = { Messages.ReadExcelDefinitionDialog_ONE_TABLE_ONE_SHEET, Messages.ReadExcelDefinitionDialog_ALL_TABLE_ONE_SHEET };
	Button btOpenExcel;
	/**
	 * Bare names from the last file dialog, joined with dir to form paths; it starts empty, so the
	 * list and buttonPressed see zero files before any pick.
	 */
	String[] files = new String[0];
	String dir;

	List fileList;
	private int selectedMode = 0;

	public static int MODE_ONE = 0;
	public static int MODE_ALL = 1;

	Spinner fStartLine;

	Text fPhysicalTableName;
	Text fLogicalTableName;
	Text fPhysicalColumnName;
	Text fLogicalColumnName;
	Text fDataType;

	CTabFolder tab;

	/**
	 * Created only in buttonPressed.
	 */
	ExcelDefData data;

	public ReadExcelDefinitionDialog(final Shell shell) {
		super(shell);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(780, 620);
	}

	private void refrButtons() {
		if (fileList.getItemCount() > 0) {
			fStartLine.setEnabled(true);
			fPhysicalTableName.setEnabled(true);
			fLogicalTableName.setEnabled(true);
			fPhysicalColumnName.setEnabled(true);
			fLogicalColumnName.setEnabled(true);
			fDataType.setEnabled(true);
			// Each check needs a value above zero; parse leaves -1 when a field does not match its
			// pattern, so any unmatched field makes the flag false.
			boolean btnFlg = pc > 0;
			btnFlg &= lc > 0;
			btnFlg &= (ptCol > 0 && ptRow > 0);
			btnFlg &= (ltCol > 0 && ltRow > 0);
			getButton(0).setEnabled(btnFlg);
		} else {
			fStartLine.setEnabled(false);
			fPhysicalTableName.setEnabled(false);
			fLogicalTableName.setEnabled(false);
			fPhysicalColumnName.setEnabled(false);
			fLogicalColumnName.setEnabled(false);
			fDataType.setEnabled(false);
			getButton(0).setEnabled(false);
		}
		getButton(0).setEnabled(true);

	}
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// Id 0 is the create-comment button, which buttonPressed tests for.
		createButton(parent, 0, Messages.ReadExcelDefinitionDialog_CREATE_COMMENT, false);
		createButton(parent, CREATE_DDL, Messages.ReadExcelDefinitionDialog_CREATE_TABLE, false);
		createButton(parent, 12, IDialogConstants.CLOSE_LABEL, false);
	}

	public int getSelection() {
		return selectedMode;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		final ScrolledForm root = toolkit.createScrolledForm(parent);
		root.setText(Messages.ReadExcelDefinitionDialog_Import_DBResource_Definition_From_Excel_Document);
		root.setLayout(new GridLayout());
		root.setLayoutData(new GridData(GridData.FILL_BOTH));
		root.getBody().setLayout(new GridLayout(2, false));
		root.getBody().setLayoutData(new GridData(GridData.FILL_BOTH));
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;

		final Section section = toolkit.createSection(root.getBody(), Section.TITLE_BAR | Section.EXPANDED);
		section.setText(Messages.ReadExcelDefinitionDialog_Document_Condition);

		final Section section2 = toolkit.createSection(root.getBody(), Section.TITLE_BAR | Section.EXPANDED);
		section2.setText(Messages.ReadExcelDefinitionDialog_Definition_Document);

		final Section section3 = toolkit.createSection(root.getBody(), Section.TITLE_BAR | Section.EXPANDED);
		section3.setText(Messages.ReadExcelDefinitionDialog_Preview);
		section3.setLayoutData(gd);

		final Composite inner = toolkit.createComposite(section);
		final GridLayout layout = new GridLayout();
		inner.setLayout(layout);
		layout.numColumns = 2;
		final List list = new List(inner, SWT.BORDER | SWT.SINGLE);
		for (int i = 0; i < MODE.length; i++) {
			list.add(MODE[i]);
		}
		selectedMode = 0;
		list.setSelection(0);
		list.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Only stores the index; the preview is not rebuilt until the next refresh.
				selectedMode = list.getSelectionIndex();
			}
		});
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		list.setLayoutData(gd);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		CLabel lb = new CLabel(inner, SWT.RESIZE);
		lb.setText(Messages.ReadExcelDefinitionDialog_Start_Continuous_RowNum);
		lb.setForeground(ColorConstants.lightBlue);
		fStartLine = new Spinner(inner, SWT.WRAP);
		// setValues(selection, min, max, digits, increment, pageIncrement): start at row 5, allow
		// 1 to 50, no decimals, step 1.
		fStartLine.setValues(5, 1, 50, 0, 1, 1);
		fStartLine.setSelection(5);
		fStartLine.setLayoutData(gd);
		fStartLine.addModifyListener(this);

		lb = new CLabel(inner, SWT.RESIZE);
		lb.setText(Messages.ReadExcelDefinitionDialog_PhysicalTableName);
		lb.setForeground(ColorConstants.green);
		fPhysicalTableName = new Text(inner, SWT.BORDER | SWT.SINGLE);
		// The hint shows the column-letters-then-row form that parse matches against AC.
		fPhysicalTableName.setMessage("ex. A1, BB20"); //$NON-NLS-1$
		fPhysicalTableName.setLayoutData(gd);
		fPhysicalTableName.addModifyListener(this);

		lb = new CLabel(inner, SWT.RESIZE);
		lb.setText(Messages.ReadExcelDefinitionDialog_LogicalTableName);
		lb.setForeground(ColorConstants.darkGreen);
		fLogicalTableName = new Text(inner, SWT.BORDER | SWT.SINGLE);
		fLogicalTableName.setLayoutData(gd);
		fLogicalTableName.addModifyListener(this);

		lb = new CLabel(inner, SWT.RESIZE);
		lb.setText(Messages.ReadExcelDefinitionDialog_PhysicalColumnName);
		lb.setForeground(ColorConstants.gray);
		fPhysicalColumnName = new Text(inner, SWT.BORDER | SWT.SINGLE);
		fPhysicalColumnName.setLayoutData(gd);
		// Two characters are allowed here, but parse accepts only a single letter, so an entry
		// such as "AB" leaves pc at -1.
		fPhysicalColumnName.setTextLimit(2);
		fPhysicalColumnName.addModifyListener(this);

		lb = new CLabel(inner, SWT.RESIZE);
		lb.setText(Messages.ReadExcelDefinitionDialog_LogicalColumnName);
		lb.setForeground(ColorConstants.lightGray);
		fLogicalColumnName = new Text(inner, SWT.BORDER | SWT.SINGLE);
		fLogicalColumnName.setLayoutData(gd);
		fLogicalColumnName.setTextLimit(2);
		fLogicalColumnName.addModifyListener(this);

		lb = new CLabel(inner, SWT.RESIZE);
		lb.setText(Messages.ReadExcelDefinitionDialog_DataType);
		// Not watched by a listener, so editing it neither refreshes the preview nor rechecks
		// buttons; buttonPressed is the only place that reads it.
		fDataType = new Text(inner, SWT.BORDER | SWT.SINGLE);
		fDataType.setLayoutData(gd);

		section.setClient(inner);
		section.setLayoutData(new GridData(GridData.FILL_BOTH));

		final Composite inner2 = toolkit.createComposite(section2);
		final GridLayout layout2 = new GridLayout();
		inner2.setLayout(layout2);
		layout2.numColumns = 1;

		btOpenExcel = new Button(inner2, SWT.BORDER);
		btOpenExcel.setText(Messages.ReadExcelDefinitionDialog_SelectExcel);
		fileList = new List(inner2, SWT.BORDER | SWT.SINGLE);
		fileList.setItems(files);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		fileList.setLayoutData(gd);

		gd = new GridData(GridData.FILL_BOTH);
		fileList.setLayoutData(gd);
		fileList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				refresh();
			}
		});

		btOpenExcel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The folder and names are read once open returns; refresh runs only when at least
				// one name came back, with the first one selected.
				final FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
				dialog.setFilterExtensions(new String[] { "*.xls" });
				dialog.open();
				dir = dialog.getFilterPath();
				files = dialog.getFileNames();
				fileList.setItems(files);
				if (fileList.getItemCount() > 0) {
					fileList.setSelection(0);
					refresh();
				}
			}
		});
		section2.setClient(inner2);
		section2.setLayoutData(new GridData(GridData.FILL_BOTH));
		tab = new CTabFolder(section3, SWT.BORDER);
		section3.setClient(tab);
		return root;
	}

	/**
	 * Rebuilds the preview for the selected file. It returns early when nothing is selected or the
	 * index is outside files, and it skips files that do not exist. Any exception from reading or
	 * parsing is logged as a warning.
	 */
	private void refresh() {
		final int index = fileList.getSelectionIndex();
		if (index < 0 || index >= files.length) {
			return;
		}
		final File f = new File(dir, files[index]);
		fLogger.info(new StringBuilder("Refresh[").append(f).append("]").toString());
		if (f.exists()) {
			try {
				final ReadExcel excel = new ReadExcel(f);
				if (selectedMode == MODE_ONE) {
					excel.parse();
				} else {
					excel.parse();
				}
			} catch (final Exception e) {
				fLogger.warn(e);
			}
		}
	}

	/**
	 * Column headers for the preview. Index 0 is the row number, so cell index j goes in column j
	 * + 1. The letters run from A to P in order, matching the real sheet columns.
	 */
	static final String[] HEADER = { "ROW", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P" }; //$NON-NLS-10$

	/**
	 * Opens one workbook through AbsBasicPoiWriter and draws its preview into the dialog's tab
	 * folder; as an inner class it writes the dialog's pc, lc and cell fields directly.
	 */
	class ReadExcel extends AbsBasicPoiWriter {

		public ReadExcel(final File f) {
			super(f);
			init();
		}

		public void parse() {
			final CTabItem[] items = tab.getItems();

			// Disposing a CTabItem does not dispose its control, so each old Table is disposed
			// first to keep repeated refreshes from piling up widgets.
			for (int i = 0; i < items.length; i++) {
				if (items[i].getControl() != null) {
					items[i].getControl().dispose();
				}
				items[i].dispose();
			}
			// Reset to -1 so a field that no longer matches stops highlighting and fails the
			// checks in refrButtons.
			pc = -1;
			lc = -1;
			ptRow = -1;
			ptCol = -1;
			ltRow = -1;
			ltCol = -1;
			// Only a single letter counts; its converted index is painted in table column pc + 1.
			if (fPhysicalColumnName.getText().matches("[a-zA-Z]")) {
				pc = getIndexByColAlphName(fPhysicalColumnName.getText());
			}
			if (fLogicalColumnName.getText().matches("[a-zA-Z]")) {
				lc = getIndexByColAlphName(fLogicalColumnName.getText());
			}

			// AC must match the whole text: "B3" gives row 3 and letters "B", while "3B" or "B3x"
			// leave both at -1. A row too large for int throws NumberFormatException, which
			// refresh logs.
			Matcher m = AC.matcher(fPhysicalTableName.getText());
			if (m.matches()) {
				ptRow = Integer.parseInt(m.group(2));
				ptCol = getIndexByColAlphName(m.group(1));
			}
			m = AC.matcher(fLogicalTableName.getText());
			if (m.matches()) {
				ltRow = Integer.parseInt(m.group(2));
				ltCol = getIndexByColAlphName(m.group(1));
			}

			for (int i = 0; i < fHSSFWorkbook.getNumberOfSheets(); i++) {
				final CTabItem item = new CTabItem(tab, SWT.NONE);
				item.setText(fHSSFWorkbook.getSheetName(i));
				final HSSFSheet sheet = fHSSFWorkbook.getSheetAt(i);
				final Table t = new Table(tab, SWT.BORDER);
				item.setControl(t);
				t.setHeaderVisible(true);
				t.setLinesVisible(true);
				for (int j = 0; j < HEADER.length; j++) {
					final TableColumn col = new TableColumn(t, SWT.NONE);
					col.setText(HEADER[j]);
					col.setWidth(50);
				}
				// irow is used as a row index and capped by both the stored-row count and 30; for
				// example, 12 stored rows give indexes 0 to 11.
				for (int irow = 0; irow < sheet.getPhysicalNumberOfRows() && irow < 30; irow++) {
					final TableItem ti = new TableItem(t, SWT.NONE);
					// The offset of one skips the ROW column: a pc of 2 colors table column 3,
					// under header C.
					if ((pc > 1 && pc < HEADER.length)) {
						ti.setBackground(pc + 1, ColorConstants.gray);
					}
					if ((lc > 1 && lc < HEADER.length)) {
						ti.setBackground(lc + 1, ColorConstants.lightGray);
					}
					// ptRow is the 1-based row as typed, so "B3" colors a cell in the item for row
					// index 2.
					if (ptRow == (irow + 1)) {
						ti.setBackground(ptCol + 1, ColorConstants.green);
					}
					if (ltRow == (irow + 1)) {
						ti.setBackground(ltCol + 1, ColorConstants.darkGreen);
					}
					// The whole item is colored for the spinner's start row; SWT gives cell colors
					// precedence over item colors, so the column highlights still show on that
					// row.
					if ((irow + 1) == fStartLine.getSelection()) {
						ti.setBackground(ColorConstants.lightBlue);
					}
					// Cell 0 holds the 1-based row number, and the rest start empty so short or
					// missing rows still fill all 17 columns.
					final String[] def = new String[HEADER.length];
					def[0] = new StringBuilder().append(irow + 1).toString();
					for (int j = 1; j < def.length; j++) {
						def[j] = ""; //$NON-NLS-1$
					}
					final HSSFRow row = sheet.getRow(irow);
					if (row == null) {
						ti.setText(def);
						continue;
					}
					// getLastCellNum is one past the last cell, and j < 16 keeps j + 1 inside def,
					// so cells to the right of column P are not shown.
					for (int j = row.getFirstCellNum(); j < row.getLastCellNum() && j < def.length - 1; j++) {
						final HSSFCell cell = row.getCell(j);
						if (cell != null) {
							def[j + 1] = getCellString(cell);
						}
					}
					ti.setText(def);
				}
			}
			// Selects the first sheet so the preview is visible without a click.
			if (tab.getItemCount() > 0) {
				tab.setSelection(0);
			}
		}
	}

	public ExcelDefData getExcelDefData() {
		return data;
	}

	/**
	 * Results of the last parse, -1 when unset. pc and lc are cell indexes of the column-name
	 * columns. The other four are the 1-based row and the cell index of each table-name cell.
	 */
	int pc = -1;
	int lc = -1;

	int ptRow = -1;
	int ptCol = -1;
	int ltRow = -1;
	int ltCol = -1;

	/**
	 * Every button id reaches this code, so Close also stores a fresh ExcelDefData, with neither
	 * flag set, before closing. The create flags are set only for ids 0 and CREATE_DDL. Paths are
	 * built from dir and every listed name, not just the selected one.
	 */
	@Override
	protected void buttonPressed(final int buttonId) {

		final File ret[] = new File[files.length];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = new File(dir, files[i]);
		}
		try {
			data = new ExcelDefData();
			if(buttonId == 0){
				data.is_create_comment_ddl = true;
			}else if(buttonId == CREATE_DDL){
				data.is_create_table_ddl = true;
			}
			data.files = ret;
			data.selectedMode = this.selectedMode;
			data.fStartLine = fStartLine.getSelection();
			data.fPhysicalTableName = fPhysicalTableName.getText();
			data.fLogicalTableName = fLogicalTableName.getText();
			data.fPhysicalColumnName = fPhysicalColumnName.getText();
			data.fLogicalColumnName  = fLogicalColumnName.getText();
			data.fDataType = fDataType.getText();
			close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if (buttonId == 12) {
			close();
		}

	}

	/**
	 * Fires on each keystroke or spinner step, so every edit rechecks the buttons and re-reads the
	 * whole selected workbook.
	 */
	@Override
	public void modifyText(final ModifyEvent event) {
		System.out.println(event.data+ "/" + event.getSource() + "/"  + event.getClass());
		refrButtons();
		refresh();
	}


}
