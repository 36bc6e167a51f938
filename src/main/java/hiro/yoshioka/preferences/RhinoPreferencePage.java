/*
 * Builds a preference page where the user keeps a list of external JAR file paths. createContents
 * fills the list from the stored "RHINO_EXTERNAL_JARS" string, split on the platform path
 * separator, and the add and delete buttons edit it. performApply, which performOk also calls,
 * joins the items back with the same separator through flatFiles and stores the result. The
 * fJarList field links the UI built in createContents to this save path, so saving needs the page
 * contents to exist first.
 */
package hiro.yoshioka.preferences;

import java.io.File;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class RhinoPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	public static final String	ID	= "RhinoPreferencePage";
	/**
	 * Holds one path per item. It is created in createContents and read by listFiles when saving,
	 * so it is null until the page contents have been built.
	 */
	List				fJarList;

	
	protected Control createContents(Composite parent) {
		try {
			FormToolkit toolkit = new FormToolkit(parent.getDisplay());
			ScrolledForm root = toolkit.createScrolledForm(parent);
			root.setText("Rhino Settings");
			root.getBody().setLayout(new GridLayout());
			Section section = toolkit.createSection(root.getBody(),
					Section.TITLE_BAR | Section.EXPANDED);
			section.setText("External JAR FILES");
			Composite inner = toolkit.createComposite(section);
			TableWrapLayout layout = new TableWrapLayout();
			inner.setLayout(layout);
			// Three columns: the list spans two of them (colspan below) and the buttons take the
			// third.
			layout.numColumns = 3;

			fJarList = new List(inner, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
			TableWrapData td = new TableWrapData(256);
			td.colspan = 2;
			td.rowspan = 2;
			// The hint is three item rows high, e.g. 3 × 15 = 45 pixels when a row is 15 pixels
			// tall. The rowspan of 2 lets the two buttons stack beside the list.
			td.heightHint = fJarList.getItemHeight() * 3;
			fJarList.setLayoutData(td);

			// One dialog is created up front and reused by every click of the add button. Its open
			// method returns the chosen path, or null when the dialog is cancelled.
			final FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
			Button addButton = toolkit.createButton(inner, "ADD File", 0);
			addButton.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					String openFile = dialog.open();
					if (openFile != null) {
						String[] items = fJarList.getItems();
						// An exact string match against an existing item turns the click into a
						// no-op, so each path is listed once.
						for (int i = 0; i < items.length; i++) {
							if (items[i].equals(openFile)) {
								return;
							}
						}
						fJarList.add(openFile);
					}
				}
			});
			Button delButton = toolkit.createButton(inner, "Del File", 0);
			delButton.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					// getSelectionIndex returns -1 when nothing is selected, so this guard keeps
					// remove from getting an invalid index.
					if (fJarList.getSelectionIndex() >= 0) {
						fJarList.remove(fJarList.getSelectionIndex());
					}
				}
			});

			// initial List
			String[] pathes = PreferenceUtil.getString(
					"RHINO_EXTERNAL_JARS").split(
					File.pathSeparator);
			// Splitting yields empty parts for an empty stored string or for adjacent separators,
			// e.g. "a.jar::b.jar" on ':' gives three parts, of which only the two non-blank ones
			// are added. Items are added untrimmed.
			for (int i = 0; i < pathes.length; i++) {
				if (pathes[i].trim().length() > 0) fJarList.add(pathes[i]);
			}

			section.setClient(inner);
			section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			return root;
		} catch (RuntimeException e) {
			// Any runtime failure while building the page is printed, and null is returned in
			// place of the control.
			e.printStackTrace();
			return null;
		}
	}

	protected void performApply() {
		try {
			// Only NumberFormatException is caught here, so other runtime exceptions reach the
			// caller.
			PreferenceUtil.setString("RHINO_EXTERNAL_JARS",
					flatFiles());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public boolean performOk() {
		// Always reports success, so the dialog closes whatever performApply did.
		performApply();
		return true;
	}

	public void init(IWorkbench workbench) {}

	/**
	 * Puts a separator only between items, so the result is the inverse of the split in
	 * createContents, e.g. a.jar and b.jar give "a.jar:b.jar" on a ':' platform. An empty list
	 * gives an empty string.
	 */
	public String flatFiles() {
		final StringBuffer buf = new StringBuffer();
		final String[] list = listFiles();
		for (int i = 0; i < list.length; i++) {
			if (i > 0) buf.append(File.pathSeparatorChar);
			buf.append(list[i]);
		}
		return buf.toString();
	}
	
	public String[] listFiles(){
		// Returns the items in display order, which is the order flatFiles writes them.
		return fJarList.getItems();
	}

}
