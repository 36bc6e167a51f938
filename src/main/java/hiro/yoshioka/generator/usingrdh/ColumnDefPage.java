/*
 * Wizard page that lists one column's generation formats as table rows and lets the user edit
 * them. createControl builds the table and wires the label and content providers. It loads rows
 * straight from the ColumnGenerateFormat, or, when the wizard holds an rdh, after calling resetRdh
 * with it. Double-clicking a row opens MyFormatterDialog. On OK, the chosen format string and
 * argument list are written into that row's GenerateFormatDef or into every one, and the table
 * input is set again.
 */
package hiro.yoshioka.generator.usingrdh;

import hiro.yoshioka.generator.formatter.ColumnGenerateFormat;
import hiro.yoshioka.generator.formatter.GenerateFormatDef;
import hiro.yoshioka.generator.formatter.IFormattersConstant;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

class ColumnDefPage extends WizardPage implements IFormattersConstant{

    /**
     * Used twice with the column name: once as the page name passed to WizardPage and once as the
     * visible title.
     */
    private static String FMT_TITLE = "Define [%s] Format";
    TableViewer tableViewer;
    ColumnGenerateFormat data;

    protected ColumnDefPage(ColumnGenerateFormat data) {
        super(String.format(FMT_TITLE, data.getColumn().getName()));
        this.data = data;
        this.setTitle(String.format(FMT_TITLE, data.getColumn().getName()));
        // Marked complete from the start, so the wizard never waits on edits made on this page.
        this.setPageComplete(true);
    }

    @Override
    public void createControl(Composite parent) {
        Composite c = new Composite(parent,SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        // The size hints give the table an initial 680 by 200 area, and FILL_BOTH lets it grow
        // beyond that.
        gridData.widthHint = 680;
        gridData.heightHint = 200;
        c.setLayoutData(gridData);
        c.setLayout(new FillLayout());

        Table table = new Table (c, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        table.setHeaderVisible (true);
        tableViewer = new TableViewer(table);
        // Headers and widths come from IFormattersConstant as parallel arrays, so
        // COLUMN_HEADERS_WIDTH needs at least as many entries as COLUMN_HEADERS.
        for (int i=0; i<COLUMN_HEADERS.length; i++) {
            TableColumn col = new TableColumn (table, SWT.NONE);
            col.setText (COLUMN_HEADERS[i]);
            col.setWidth(COLUMN_HEADERS_WIDTH[i]);
        }

        tableViewer.setLabelProvider(new MyLabelProvider());
        tableViewer.setContentProvider( new MyContentProvider());
        tableViewer.setColumnProperties(COLUMN_HEADERS);
        tableViewer.addDoubleClickListener(new IDoubleClickListener(){

            @Override
            public void doubleClick(DoubleClickEvent event) {
                // The table's selection index is used directly on getGenerateFormatDefs, which
                // relies on the content provider returning rows in the same order as those
                // definitions.
                int idx = tableViewer.getTable().getSelectionIndex();
                GenerateFormatDef def = data.getGenerateFormatDefs()[idx];
                // The dialog gets the current format, the initial format that its Restore Default
                // button puts back, and the column size, which sizes its counter and random
                // presets.
                MyFormatterDialog dialog = new MyFormatterDialog(
                        Display.getDefault().getActiveShell(),
                        def.getFormat(),
                        def.getInitiaFormat(),
                        data.getColumn().getSize(),
                        def.getFmtArgTypeList());
                if(dialog.open() == IDialogConstants.OK_ID){
                    // With All rows chosen, every definition gets the same format string and the
                    // very same list object from the dialog, so that one list is then shared by
                    // all rows.
                    if(!dialog.isThisLineOnly()){
                        for(GenerateFormatDef formatDef : data.getGenerateFormatDefs()){
                            formatDef.setFormat(dialog.getInitialFormatString());
                            formatDef.setFormatArgList(dialog.getArgList());
                        }
                    }else{
                        GenerateFormatDef formatDef = data.getGenerateFormatDefs()[idx];
                        formatDef.setFormat(dialog.getInitialFormatString());
                        formatDef.setFormatArgList(dialog.getArgList());
                    }

                    // Passing false only sets the input again, so the label provider rebuilds each
                    // row's text from the updated definitions without calling resetRdh.
                    refreshTable(false);
                }
            }

        });
        tableViewer.getTable().setLinesVisible(true);

        RDHCustomizedWizard wiz = (RDHCustomizedWizard)this.getWizard();
        // Without an rdh, the rows come from data as it stands; with one, refreshTable(true) first
        // resets data from it.
        if(wiz.rdh == null)
            tableViewer.setInput(data);
        else
            refreshTable(true);

        this.setControl(c);
    }

    /**
     * @param initializeWithRdh if true, ColumnGenerateFormat's reset methods are called
     */
    public void refreshTable(boolean initializeWithRdh){

        // A failure in resetRdh is printed and otherwise ignored, so the table still loads
        // whatever data holds.
        if(initializeWithRdh){
            try {
                RDHCustomizedWizard wiz = (RDHCustomizedWizard)this.getWizard();
                data.resetRdh(wiz.rdh);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The viewer exists only after createControl, so an earlier call with true only resets
        // data.
        if(tableViewer != null)
            tableViewer.setInput(data);
    }

    /**
     * Expects each row element to be a FormatInfRow and shows its string array by column index.
     */
    private class MyLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider{

        @Override
        public String getColumnText(Object element, int columnIndex) {
            // Any failure, such as a different element type or a column index past the array,
            // prints the stack trace and shows a filler string in that cell.
            try {
                FormatInfRow row = (FormatInfRow)element;
                return row.getElements()[columnIndex];
            } catch (Exception e) {
                e.printStackTrace();
                return "xxxxxxxxxxxxx";
            }
        }

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        @Override
        public Color getForeground(Object element, int columnIndex) {
            // Columns 0 to 2 hold the name, size and format (see FormatInfRow.getElements) and are
            // drawn dark blue; null leaves the table's default color for the rest.
            if(columnIndex <= 2){
                return ColorConstants.darkBlue;
            }
            return null;
        }

        @Override
        public Color getBackground(Object element, int columnIndex) {
            return null;
        }

    }

    private class MyContentProvider implements IStructuredContentProvider{
        @Override
        public Object[] getElements(Object inputElement) {
            // Any input other than a ColumnGenerateFormat yields an empty table rather than an
            // exception.
            if(inputElement instanceof ColumnGenerateFormat){
                return ((ColumnGenerateFormat)inputElement).getElements();
            }else{
                return new Object[0];
            }
        }

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

        }
    }

}
