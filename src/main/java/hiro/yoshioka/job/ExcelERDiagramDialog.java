/*
 * Builds a form-styled dialog with two expanded sections, one for the external ExERD tool and one
 * for the internal ER diagram output, each holding a checkbox that selects that type. reset keeps
 * the two checkboxes mutually exclusive and records the choice in the public useExternal field,
 * which a caller reads after the dialog closes. The external section also carries two hyperlinks
 * that open web pages in the system browser.
 */
package hiro.yoshioka.job;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Lets the user choose between the external ExERD tool and the internal ER
 * diagram output.
 */
public class ExcelERDiagramDialog  extends Dialog{
	/**
	 * Read by the caller after the dialog closes. It starts true to match btExternal being checked
	 * at creation, and only reset changes it.
	 */
	public boolean useExternal = true;
	/**
	 * Check buttons created in createDialogArea. reset compares against them by identity, so both
	 * must exist before either listener fires.
	 */
	Button btExternal,btInternal;

	public ExcelERDiagramDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

        final FormToolkit toolkit = new FormToolkit(parent.getDisplay());
        ScrolledForm root = toolkit.createScrolledForm(parent);
        root.setText(Messages.getString("ExcelERDiagramDialogString.ChooseERDiagramType")); //$NON-NLS-1$
        root.setLayoutData(new GridData(GridData.FILL_BOTH));
        root.getBody().setLayout(new GridLayout());

        Section sExternalTool = toolkit.createSection(root.getBody(),
                Section.DESCRIPTION | ExpandableComposite.EXPANDED | ExpandableComposite.TITLE_BAR);
        sExternalTool.setText(Messages.getString("ExcelERDiagramDialogString.ExternalTool")); //$NON-NLS-1$
        sExternalTool.setDescription(Messages.getString("ExcelERDiagramDialogString.ExternalToolDesc")); //$NON-NLS-1$

        Composite cExternalTool = toolkit.createComposite(sExternalTool);
        GridLayout layout = new GridLayout();
        cExternalTool.setLayout(layout);
        // Each row has three columns: a caption label, a colon label and the value widget. Every
        // row below therefore adds exactly three children.
        layout.numColumns = 3;

        toolkit.createLabel(cExternalTool, Messages.getString("ExcelERDiagramDialogString.ExERDDetail")); //$NON-NLS-1$
        toolkit.createLabel(cExternalTool, ":"); //$NON-NLS-1$
        Hyperlink link = toolkit.createHyperlink(cExternalTool, Messages.getString("ExcelERDiagramDialogString.SiteTop"),
                SWT.NULL); //$NON-NLS-1$
        // Program.launch hands the address to the operating system, which opens it in the default
        // browser.
        link.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
            	Program.launch("http://www.vector.co.jp/soft/winnt/business/se358397.html");
            }
        });
        link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        toolkit.createLabel(cExternalTool, "ExERD Download");; //$NON-NLS-1$
        toolkit.createLabel(cExternalTool, ":"); //$NON-NLS-1$
        link = toolkit.createHyperlink(cExternalTool, Messages.getString("ExcelERDiagramDialogString.8"),
                SWT.NULL); //$NON-NLS-1$
        link.addHyperlinkListener(new HyperlinkAdapter() {
            @Override
            public void linkActivated(HyperlinkEvent e) {
            	Program.launch("http://www.vector.co.jp/download/file/winnt/business/fh429236.html");
            }
        });
        link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // setClient makes this composite the section's body. The choose row created afterward
        // still lands in it because it is created with cExternalTool as parent.
        sExternalTool.setClient(cExternalTool);
        sExternalTool.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		toolkit.createLabel(cExternalTool, Messages.getString("ExcelERDiagramDialogString.Choose")); //$NON-NLS-1$
		toolkit.createLabel(cExternalTool, ":"); //$NON-NLS-1$
		btExternal = toolkit.createButton(cExternalTool, Messages.getString("ExcelERDiagramDialogString.ThisType"), SWT.CHECK); //$NON-NLS-1$
		// Checked at start so the initial state agrees with useExternal being true.
		btExternal.setSelection(true);
        // Any click, including one that unchecks the box, goes to reset, which forces this box
        // back to checked.
        btExternal.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
            	reset(btExternal);
            }
        });

        Section internalTool = toolkit.createSection(root.getBody(),
                Section.DESCRIPTION | ExpandableComposite.EXPANDED | ExpandableComposite.TITLE_BAR);
        internalTool.setText(Messages.getString("ExcelERDiagramDialogString.InternalTool")); //$NON-NLS-1$
        internalTool.setDescription(Messages.getString("ExcelERDiagramDialogString.InternalToolDesc")); //$NON-NLS-1$
        Composite iRight = toolkit.createComposite(internalTool);
        layout = new GridLayout();
        iRight.setLayout(layout);
        layout.numColumns = 3;

		toolkit.createLabel(iRight, Messages.getString("ExcelERDiagramDialogString.Choose")); //$NON-NLS-1$
		toolkit.createLabel(iRight, ":"); //$NON-NLS-1$
		btInternal = toolkit.createButton(iRight, Messages.getString("ExcelERDiagramDialogString.ThisType"), SWT.CHECK); //$NON-NLS-1$
        btInternal.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
            	reset(btInternal);
            }
        });
        internalTool.setClient(iRight);
        internalTool.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return root;
	}
	/**
	 * Makes the two checkboxes act like radio buttons: the clicked one ends checked and the other
	 * unchecked. For example, clicking btExternal while it is already checked unchecks it for a
	 * moment, then reset checks it again and useExternal stays true.
	 */
	private void reset(Button bt){
		if(bt == btInternal){
			btInternal.setSelection(true);
			btExternal.setSelection(false);
			useExternal = false;
		}else{
			btInternal.setSelection(false);
			btExternal.setSelection(true);
			useExternal = true;
		}
	}
    @Override
    protected void okPressed() {
    	// A RuntimeException from the default OK handling is printed and swallowed, so it does not
    	// reach the caller of open().
    	try{
    		super.okPressed();
    	}catch(RuntimeException e){
    		e.printStackTrace();
    	}
    }
}
