/*
 * Preference page for editing SQL templates, built on the workbench TemplatePreferencePage. The
 * no-argument constructor sets the titles and calls ini. ini loads the template store from
 * PreferenceUtil and registers one context type per TEMPLATE_CONTEXT_TYPES entry, so the base page
 * works against that store and registry. The preview viewer is read-only, and the formatter
 * setting is hidden.
 */
package hiro.yoshioka.preferences;

import hiro.yoshioka.sql.ui.editor.ISQLTemplateContext;

import java.io.IOException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.texteditor.templates.TemplatePreferencePage;

public class SQLTemplatePreferencePage extends TemplatePreferencePage implements ISQLTemplateContext, IWorkbenchPreferencePage {

	public SQLTemplatePreferencePage() {
		System.out.println("SQLTemplatePreferencePage()"); //$NON-NLS-1$
		setTitle("Template Assist for SQL Statement");
		setMessage("SQL Template Assist Page");
		setDescription("TemplatePage Description--");
		try {
			ini();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This constructor only sets the preference store. It does not call ini, so no template store
	 * or context registry is set up here.
	 */
	public SQLTemplatePreferencePage(IPreferenceStore store) {
		try {
			setPreferenceStore(store);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	public void ini() {
		TemplateStore aa = PreferenceUtil.getTemplateStore();

		try {
			// If loading throws IOException, the trace is printed and the store is still installed
			// below with whatever it holds.
			aa.load();
			aa.getTemplates();
		} catch (IOException e) {
			e.printStackTrace();
		}
		setTemplateStore(aa);

		ContextTypeRegistry reg = new ContextTypeRegistry();
		// Each ID gets a plain TemplateContextType with that ID, e.g. two IDs give two registered
		// context types.
		for (int i = 0; i < TEMPLATE_CONTEXT_TYPES.length; i++) {
			reg
					.addContextType(new TemplateContextType(
							TEMPLATE_CONTEXT_TYPES[i]));
		}
		setContextTypeRegistry(reg);
	}

	protected SourceViewer createViewer(Composite parent) {
		System.out.println("createViewer(" + parent + ")"); //$NON-NLS-1$
		// Passing null for both rulers gives a plain text area. Editing is then turned off, so the
		// viewer only displays text.
		SourceViewer viewer = new SourceViewer(parent, null, null, false,
				SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		IDocument document = new Document();
		viewer.setDocument(document);
		viewer.setEditable(false);
		return viewer;
	}

	public boolean performOk() {
		// The base result is ignored and true is returned, so the dialog closes even when the base
		// method reports false.
		super.performOk();
		return true;
	}

	protected boolean isShowFormatterSetting() {
		return false;
	}

	public void init(IWorkbench workbench) {
		System.out.println("init(" + workbench + ")");
	}
}
