/*
 * Builds a preference page with two checkboxes: one turns content assist on, the other turns on
 * automatic assist. Both start from the stored booleans "BOOLEAN_CONTENT_ASSIST_ACTIVATION" and
 * "BOOLEAN_CONTENT_ASSIST_AUTO_ACTIVATION". performApply, which performOk also calls, writes the
 * current check states back under the same keys. A listener on the first box enables the second
 * when it is checked, and disables and unchecks it when it is cleared.
 */
package hiro.yoshioka.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class SQLEditorPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Both buttons are fields because the listener and performApply read them after createContents
	 * returns.
	 */
	Button	fDoAssist;
	Button	fDoAutoAssist;

	protected Control createContents(Composite parent) {
		try {
			FormToolkit toolkit = new FormToolkit(parent.getDisplay());
			ScrolledForm root = toolkit.createScrolledForm(parent);
			root.setText(Messages.SQLEditorPreferencePage_0); //$NON-NLS-1$
			root.getBody().setLayout(new GridLayout());
			Section section = toolkit.createSection(root.getBody(),
					Section.DESCRIPTION | Section.TITLE_BAR | Section.EXPANDED);
			section.setText(Messages.SQLEditorPreferencePage_1); //$NON-NLS-1$
			section.setDescription(Messages.SQLEditorPreferencePage_2); //$NON-NLS-1$
			Composite inner = toolkit.createComposite(section);
			GridLayout layout = new GridLayout();
			inner.setLayout(layout);
			// Each row holds a label, a colon label and a checkbox, so each setting fills exactly
			// one row.
			layout.numColumns = 3;

			toolkit.createLabel(inner, Messages.SQLEditorPreferencePage_3); //$NON-NLS-1$
			toolkit.createLabel(inner, ":"); //$NON-NLS-1$
			fDoAssist = toolkit.createButton(inner, Messages.SQLEditorPreferencePage_5, SWT.CHECK); //$NON-NLS-1$
			// The listener refers to fDoAutoAssist, which is only assigned further down. This
			// works because the listener runs on user clicks, after createContents has finished
			// and the field is set.
			fDoAssist.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (fDoAssist.getSelection()) {
						fDoAutoAssist.setEnabled(true);
					} else {
						fDoAutoAssist.setEnabled(false);
						fDoAutoAssist.setSelection(false);
					}
				}
			});
			fDoAssist.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Setting the selection from code does not fire a selection event in SWT, so loading
			// this value leaves the second box untouched.
			fDoAssist
					.setSelection(PreferenceUtil
							.getBoolean("BOOLEAN_CONTENT_ASSIST_ACTIVATION"));

			toolkit.createLabel(inner, Messages.SQLEditorPreferencePage_6); //$NON-NLS-1$
			toolkit.createLabel(inner, ":"); //$NON-NLS-1$
			fDoAutoAssist = toolkit.createButton(inner, Messages.SQLEditorPreferencePage_8, SWT.CHECK); //$NON-NLS-1$
			fDoAutoAssist
					.setSelection(PreferenceUtil
							.getBoolean("BOOLEAN_CONTENT_ASSIST_AUTO_ACTIVATION"));
			fDoAutoAssist.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			section.setClient(inner);
			section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			return root;
		} catch (RuntimeException e) {
			// A runtime failure during construction is printed, and null is returned instead of a
			// control.
			e.printStackTrace();
			return null;
		}
	}

	protected void performApply() {
		try {
			// Only NumberFormatException is caught, so any other failure while storing reaches the
			// caller. If it is thrown on the first write, the second key is not stored.
			PreferenceUtil
					.setBoolean("BOOLEAN_CONTENT_ASSIST_AUTO_ACTIVATION",
							fDoAutoAssist.getSelection());
			PreferenceUtil.setBoolean(
					"BOOLEAN_CONTENT_ASSIST_ACTIVATION",
					fDoAssist.getSelection());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public boolean performOk() {
		// Always returns true, so the dialog closes regardless of what performApply did.
		performApply();
		return true;
	}

	public void init(IWorkbench workbench) {

	}

}
