/*
 * Dialog that lets the user review and edit bind parameters, with one table row per BindInfo and
 * columns for position, target, type, value and file. Each column gets a DelegatingEditor that,
 * when a cell is edited, chooses a combo, text or file editor by column index. The cell modifier
 * decides which cells are editable from the row's type and writes edits back into the same
 * BindInfo objects passed to the constructor. A second section splits one comma-separated string
 * across the binds in order. Both paths change the caller's BindInfo array directly, so the caller
 * reads the results from it after the dialog closes.
 */
package hiro.yoshioka.sql.util;

import hiro.yoshioka.ast.sql.util.BindInfo;
import hiro.yoshioka.util.StringUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class BindDialog extends Dialog  implements SelectionListener {
    /**
     * Row wrappers built in createDialogArea, one per entry of fBindInfo and in the same order.
     */
    MyModel[] myModel;
    /**
     * CellEditor with no control of its own that forwards to one of three real editors chosen in
     * doSetValue; the viewer only ever talks to this wrapper.
     */
    public class DelegatingEditor extends CellEditor {
        /**
         * Re-fires the child editor's apply, cancel and change events as this wrapper's own, so
         * the viewer's editing logic receives them.
         */
        private class DelegatingListener implements ICellEditorListener {
            public void applyEditorValue() {
                fireApplyEditorValue();
            }
            public void cancelEditor() {
                fireCancelEditor();
            }
            public void editorValueChanged(boolean oldValidState, boolean newValidState) {
                fireEditorValueChanged(oldValidState, newValidState);
            }
        }
        private int colIdx;
        private StructuredViewer viewer;
        private CellEditor delegatingTextEditor;
        private CellEditor delegatingDropDownCompEditor;
        /**
         * The editor chosen by the latest doSetValue; it is null until then, and doGetValue,
         * doSetFocus and getControl rely on it being set.
         */
        private CellEditor activeEditor;
        private FileDialogCellEditor delegatingFileEditor;

        public DelegatingEditor(int colIdx, StructuredViewer viewer, Composite parent) {
            super(parent);
            try {
                fLogger.info("START ");
                this.colIdx = colIdx;
                this.viewer = viewer;
                DelegatingListener l = new DelegatingListener();
                delegatingTextEditor = new TextCellEditor(parent);
                delegatingTextEditor.addListener(l);
                // The combo lists BindInfo.TYPE_STRING, so its value is an index into that array,
                // matching getType and setType in the cell modifier.
                delegatingDropDownCompEditor = new ComboBoxCellEditor(parent, BindInfo.TYPE_STRING, SWT.READ_ONLY);
                delegatingDropDownCompEditor.addListener(l);
                delegatingFileEditor = new FileDialogCellEditor(parent);
                delegatingFileEditor.addListener(l);
            }
            catch (Exception e) {
                fLogger.fatal("", e);
            }
        }
        @Override
        protected Control createControl(Composite parent) {
            return null;
        }
        @Override
        protected Object doGetValue() {
            fLogger.info("doGetValue ");
            return activeEditor.getValue();
        }
        @Override
        protected void doSetFocus() {
            fLogger.info("doSetFocus ");
            activeEditor.setFocus();
        }
        @Override
        public void activate() {
            fLogger.info("activate ");
            if (activeEditor != null) {
                activeEditor.activate();
            }
        }
        @Override
        protected void doSetValue(Object value) {
            try {
                // pick the real editor that matches this column
                switch (colIdx) {
                // Only columns 2, 3 and 4 map to editors; columns 0 and 1 need none because
                // canModify returns false for them.
                case 2: {
                    activeEditor = delegatingDropDownCompEditor;
                    break;
                }
                case 3: {
                    activeEditor = delegatingTextEditor;
                    break;
                }
                case 4: {
                    activeEditor = delegatingFileEditor;
                    break;
                }
                }
                // The value comes from MyCellModifier.getValue: an Integer type index for the
                // combo, a non-null string for the text editor, and an empty string for the file
                // column.
                activeEditor.setValue(value);
            }
            catch (Exception e) {
                fLogger.fatal("", e);
            }
        }
        @Override
        public void deactivate() {
            // Hides the child control instead of disposing it, so the same child editors are
            // reused for the next edit in this column.
            if (activeEditor != null) {
                Control control = activeEditor.getControl();
                if (control != null && !control.isDisposed()) control.setVisible(false);
            }
        }
        @Override
        public void dispose() {
            
        }
        @Override
        public Control getControl() {
            return activeEditor.getControl();
        }
    }
    protected Log fLogger = LogFactory.getLog(getClass());
    /**
     * Also used as the viewer's column properties, so the cell modifier identifies a column by
     * comparing the property against these strings.
     */
    public static String[] HEADER = new String[] { "Num", "Target", "Types", "Value", "File" };
    /**
     * Widths in pixels, parallel to HEADER; both arrays must keep the same five entries.
     */
    final static int[] COL_SIZE = new int[] { 45, 150, 100, 430, 100 };
    /**
     * Set by the constructor and read by createDialogArea, which needs it non-null; edits are
     * written straight into these objects.
     */
    BindInfo[] fBindInfo;
    Text fSingleText;

    @Override
    protected Control createDialogArea(Composite parent) {
        getShell().setText("Bind Parameters");
        try {
            FormToolkit toolkit = new FormToolkit(parent.getDisplay());
            ScrolledForm root = toolkit.createScrolledForm(parent);
            root.setLayoutData(new GridData(GridData.FILL_BOTH));
            root.setText("Bind Parameters");
            root.getBody().setLayout(new GridLayout());
            final TableViewer v;
            {
                Section section = toolkit.createSection(root.getBody(), Section.TITLE_BAR | Section.EXPANDED);
                section.setText("Column conditions");
                section.setLayout(new GridLayout());
                Composite c = new Composite(section, SWT.BORDER);
                c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                TableWrapLayout tr = new TableWrapLayout();
                tr.numColumns = 1;
                c.setLayout(tr);
                final Table table = new Table(c, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
                MyCellModifier modifier = new MyCellModifier();
                v = new TableViewer(table);
                modifier.setViewer(v);
                {
                    table.setLinesVisible(true);
                    table.setHeaderVisible(true);
                    // One DelegatingEditor per column, indexed like HEADER, because the viewer
                    // picks the editor by column position.
                    final CellEditor[] cellEditor = new CellEditor[HEADER.length];
                    for (int i = 0; i < HEADER.length; i++) {
                        TableColumn column = new TableColumn(table, SWT.NULL);
                        column.setText(HEADER[i]);
                        column.setWidth(COL_SIZE[i]);
                        cellEditor[i] = new DelegatingEditor(i, v, v.getTable());
                    }
                    v.setLabelProvider(new MyLabelProvider());
                    v.setContentProvider(new MyContentProvider());
                    v.setCellModifier(modifier);
                    v.setColumnProperties(HEADER);
                    v.setCellEditors(cellEditor);
                    TableWrapData layoutData = new TableWrapData();
                    // Sizes the table to show about ten rows before it scrolls, capped at 500
                    // pixels.
                    layoutData.heightHint = table.getItemHeight() * 10;
                    layoutData.maxHeight = 500;
                    layoutData.grabHorizontal = true;
                    table.setLayoutData(layoutData);
                    myModel = new MyModel[fBindInfo.length];
                    for (int i = 0; i < fBindInfo.length; i++) {
                        // num is the zero-based position, so the first row shows 0 in the Num
                        // column.
                        myModel[i] = new MyModel(i, fBindInfo[i]);
                    }
                    v.setInput(myModel);
                }
                section.setClient(c);
            }
            {
                Section section2 = toolkit.createSection(root.getBody(), Section.TITLE_BAR | Section.EXPANDED);
                section2.setText("Split StringSeparatedByComma to Each Bind Value");
                section2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                Composite inner2 = toolkit.createComposite(section2);
                section2.setClient(inner2);
                inner2.setLayout(new GridLayout(2, false));
                Button btn = new Button(inner2, SWT.PUSH);
                fSingleText = new Text(inner2, SWT.BORDER | SWT.SINGLE);
                fSingleText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                btn.setText("split by comma");
                btn.addSelectionListener(new SelectionListener() {
                    public void widgetSelected(SelectionEvent e) {
                        // Pieces are trimmed and assigned in order. Pieces beyond the bind count
                        // are ignored, and binds without a piece keep their value, so "a, b" with
                        // three binds sets only the first two to a and b. String.split drops
                        // trailing empty pieces, so "a,," sets only the first bind.
                        String[] strs = fSingleText.getText().split(",");
                        for(int i = 0; i < strs.length && fBindInfo.length > i;i++){
                            fBindInfo[i].setValue(strs[i].trim());
                        }
                        // refresh redraws every row because the BindInfo objects were changed
                        // directly, not through the cell modifier.
                        v.refresh();
                    }
                    public void widgetDefaultSelected(SelectionEvent e) {
                    }
                    
                });
            }
            root.setSize(640, 480);
            return root;
        }
        catch (RuntimeException e) {
            e.printStackTrace();
            return parent;
        }
    }
    public BindDialog(Shell shell, BindInfo[] binds) {
        super(shell);
        fBindInfo = binds;
    }

    public void widgetDefaultSelected(SelectionEvent e) {
    }

    public void widgetSelected(SelectionEvent e) {
        System.out.println(e);
    }

    private class MyLabelProvider implements ITableLabelProvider {
        public void addListener(ILabelProviderListener listener) {
        }

        public void dispose() {
        }

        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        public void removeListener(ILabelProviderListener listener) {
        }

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        /**
         * Column 2 shows the type name by indexing TYPE_STRING with the stored type; column 4
         * shows a hint only for binary or blob binds, the same ones whose File cell is editable.
         */
        public String getColumnText(Object element, int columnIndex) {
            try {
                MyModel model = (MyModel) element;
                switch (columnIndex) {
                case 0:
                    return String.valueOf(model.num);
                case 1:
                    return model.info.getTarget();
                case 2:
                    return BindInfo.TYPE_STRING[model.info.getType()];
                case 3:
                    return model.info.getStringValue();
                case 4: {
                    if (model.info.isBinary() || model.info.isBlob()) {
                        return "[Click][FileDialog]";
                    }
                    else {
                        return "";
                    }
                }
                default:
                    return "";
                }
            }
            catch (Exception e) {
                fLogger.fatal("", e);
            }
            // Reached only when the cast or a lookup above throws.
            return "a";
        }
    }

    public class MyModel {
        int num;
        BindInfo info;

        public MyModel(int num, BindInfo info) {
            this.info = info;
            this.num = num;
        }
    }

    private class MyContentProvider implements IStructuredContentProvider {
        /**
         * The input set in createDialogArea is the MyModel array, so it is returned as the element
         * list unchanged.
         */
        public Object[] getElements(Object inputElement) {
            return (MyModel[]) inputElement;
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    private class MyCellModifier implements ICellModifier {
        private TableViewer viewer;

        public MyCellModifier() {
        }

        public void setViewer(TableViewer viewer) {
            this.viewer = viewer;
        }

        /**
         * Type is always editable; Value only for string, numeric, date, time and timestamp binds;
         * File only for blob or binary binds; Num and Target never.
         */
        public boolean canModify(Object element, String property) {
            MyModel model = (MyModel) element;
            if (BindDialog.HEADER[2].equals(property)) {
                return true;
            }
            else if (BindDialog.HEADER[3].equals(property)) {
                if (model.info.isString() || model.info.isNumeric() || model.info.isDate() || model.info.isTime() || model.info.isTimeStamp()) {
                    return true;
                }
                else return false;
            }
            else if (BindDialog.HEADER[4].equals(property)) {
                if (model.info.isBlob() || model.info.isBinary()) {
                    return true;
                }
                else return false;
            }
            return false;
        }

        /**
         * Each value is shaped for the editor doSetValue picks for that column: an int type index
         * for the combo, and nvl of the string value for the text editor so that it never receives
         * null.
         */
        public Object getValue(Object element, String property) {
            MyModel model = (MyModel) element;
            if (BindDialog.HEADER[0].equals(property)) {
                return String.valueOf(model.num);
            }
            else if (BindDialog.HEADER[1].equals(property)) {
                return model.info.getTarget();
            }
            else if (BindDialog.HEADER[2].equals(property)) {
                return model.info.getType();
            }
            else if (BindDialog.HEADER[3].equals(property)) {
                return StringUtil.nvl(model.info.getStringValue());
            }
            else if (BindDialog.HEADER[4].equals(property)) {
                return "";
            }
            return "";
        }

        public void modify(Object element, String property, Object value) {
            // The viewer passes the table item here rather than the model, so the MyModel is taken
            // from the item's data.
            TableItem item = (TableItem) element;
            MyModel model = (MyModel) item.getData();
            if (BindDialog.HEADER[2].equals(property)) {
                model.info.setType((Integer) value);
            }
            else if (BindDialog.HEADER[3].equals(property)) {
                model.info.setValue(StringUtil.nvl(value));
            }
            else {
                model.info.setValue(StringUtil.nvl(value));
            }
            // Passing null as the property list makes the viewer refresh every label of the edited
            // row.
            viewer.update(item.getData(), null);
        }
    }
}
