/*
 * Builds a preference page with up to three sections: viewer options (a Swing checkbox and two
 * radio buttons for column fitting), date and timestamp format pickers, and a status-line image
 * table shown only when a thema/images directory exists. Each control is initialised from
 * PreferenceUtil keys. performApply, which performOk also calls, writes the values back and then
 * passes a status image to ApplicationWorkbenchWindowAdvisor. The widget fields link
 * createContents to performApply, so saving reads whatever the built controls currently hold.
 */
package hiro.yoshioka.preferences;

import hiro.yoshioka.wolfdbmanager.ApplicationWorkbenchWindowAdvisor;
import hiro.yoshioka.wolfdbmanager.resource.ImageManager;

import java.io.File;
import java.io.FilenameFilter;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

public class ViewPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	final static String		EMPTY			= "";													//$NON-NLS-1$
	final static String		CORON			= ":";													//$NON-NLS-1$

	Button					fDoSwing;
	Button					fDoFitColumn;
	Button					fDoFitDatum;
	Combo					dateList		= null;
	Combo					timeList		= null;
	Table					statusLineImageList;
	/**
	 * java.util.Formatter date patterns. %< reuses the previous argument, so "%tF %<tT" formats
	 * one value as the date followed by the time of day.
	 */
	static String[]			LIST			= new String[] {"%tF",
			"%tF %<tT", "%tF %<tT.%<tL"							};

	protected Control createContents(Composite parent) {
		try {
			FormToolkit toolkit = new FormToolkit(parent.getDisplay());
			ScrolledForm root = toolkit.createScrolledForm(parent);
			root.setText(Messages.ViewPreferencePage_ROOT_TITLE); //$NON-NLS-1$
			root.getBody().setLayout(new GridLayout());
			Section section = toolkit.createSection(root.getBody(),
					Section.DESCRIPTION | Section.TITLE_BAR | Section.EXPANDED);
			section.setText(Messages.ViewPreferencePage_RSV); //$NON-NLS-1$
			section.setDescription(Messages.ViewPreferencePage_RSV_DESC);
			Composite inner = toolkit.createComposite(section);
			GridLayout layout = new GridLayout();
			inner.setLayout(layout);
			// Title label, colon, control: each row gets exactly three widgets, which is why empty
			// labels pad the rows below.
			layout.numColumns = 3;

			// This label and colon are followed by the description label, which takes the third
			// cell of the row.
			toolkit.createLabel(inner, Messages.ViewPreferencePage_PURE_COMPOSITE);
			toolkit.createLabel(inner, CORON);

			toolkit.createLabel(inner, Messages.ViewPreferencePage_des1);
			toolkit.createLabel(inner, Messages.ViewPreferencePage_Swing);
			toolkit.createLabel(inner, CORON);
			toolkit.createLabel(inner, Messages.ViewPreferencePage_SwingDesc);

			toolkit.createLabel(inner, Messages.ViewPreferencePage_SwingJ);
			toolkit.createLabel(inner, CORON);
			fDoSwing = toolkit.createButton(inner, Messages.ViewPreferencePage_doCheck, SWT.CHECK);
			fDoSwing.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			fDoSwing.setSelection(PreferenceUtil
					.getBoolean("BOOLEAN_VIEWER_SWING"));

			// Three empty labels make one blank spacer row.
			toolkit.createLabel(inner, EMPTY);
			toolkit.createLabel(inner, EMPTY);
			toolkit.createLabel(inner, EMPTY);

			toolkit.createLabel(inner, Messages.ViewPreferencePage_AdjustColumn);
			toolkit.createLabel(inner, CORON);
			// The two radio buttons get their own composite, so SWT treats them as one group and
			// checking one unchecks the other.
			Composite c = toolkit.createComposite(inner);
			c.setLayout(new FillLayout());
			fDoFitColumn = toolkit.createButton(c, Messages.ViewPreferencePage_AdjustColumnBtn, SWT.RADIO);
			fDoFitDatum = toolkit.createButton(c, Messages.ViewPreferencePage_AdjustDatum, SWT.RADIO);
			c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Exactly one radio starts checked: column fitting when the key is true, datum fitting
			// otherwise.
			if (PreferenceUtil
					.getBoolean("BOOLEAN_DEFAULT_COLUMN_ADJUST_COLUMN")) {
				fDoFitColumn.setSelection(true);
			} else {
				fDoFitDatum.setSelection(true);
			}

			section.setClient(inner);
			section.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			Section section2 = toolkit.createSection(root.getBody(),
					Section.DESCRIPTION | Section.TITLE_BAR | Section.EXPANDED);
			section2
					.setDescription("%tF=YYYY-MM-DD  %tT=HH24:MI:SS  %tL=ffffff");
			section2.setText(Messages.ViewPreferencePage_DATE_FORMAT);
			Composite inner2 = toolkit.createComposite(section2);
			GridLayout layout2 = new GridLayout();
			inner2.setLayout(layout2);
			layout2.numColumns = 3;

			toolkit.createLabel(inner2, Messages.ViewPreferencePage_DF_LBL);
			toolkit.createLabel(inner2, CORON);
			dateList = new Combo(inner2, SWT.READ_ONLY);
			dateList.setItems(LIST);
			// Selects the entry equal to the stored pattern. If none matches, nothing is selected,
			// and the read-only combo's getText later returns an empty string.
			for (int i = 0; i < LIST.length; i++) {
				if (LIST[i].equals(PreferenceUtil
						.getString("FORMAT_DATE"))) {
					dateList.select(i);
					break;
				}
			}

			toolkit.createLabel(inner2, Messages.ViewPreferencePage_TIMESTAMP);
			toolkit.createLabel(inner2, CORON);
			// The timestamp combo offers the same three patterns as the date combo.
			timeList = new Combo(inner2, SWT.READ_ONLY);
			timeList.setItems(LIST);
			for (int i = 0; i < LIST.length; i++) {
				if (LIST[i].equals(PreferenceUtil
						.getString("FORMAT_TIMESTAMP"))) {
					timeList.select(i);
					break;
				}
			}

			section2.setClient(inner2);
			section2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			// theme
			File ff = new java.io.File("thema/images"); //$NON-NLS-1$
			String[] images = new String[0];
			if (ff.exists()) {
				Section section3 = toolkit.createSection(root.getBody(),
						Section.DESCRIPTION | Section.TITLE_BAR | Section.EXPANDED);
				section3.setText(Messages.ViewPreferencePage_THEMA);
				Composite inner3 = toolkit.createComposite(section3);
				GridLayout layout3 = new GridLayout();
				inner3.setLayout(layout3);
				layout3.numColumns = 3;

				toolkit.createLabel(inner3, Messages.ViewPreferencePage_STATUSBAR);
				toolkit.createLabel(inner3, CORON);
				statusLineImageList = new Table(inner3, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
				statusLineImageList.setLinesVisible(true);
				images = ff.list(new FilenameFilter() {

					public boolean accept(File dir, String name) {
						// Names are matched only on a case-sensitive ending of gif, jpg or bmp.
						if (name.endsWith("gif") || name.endsWith("jpg") || name.endsWith("bmp")) {
							return true;
						} else {
							return false;
						}
					}
				});
				TableItem item;
				for (int i = 0; i < images.length; i++) {
					item = new TableItem(statusLineImageList, SWT.NONE);
					item.setText(images[i]);
					item.setImage(ImageManager.getStatusImage(images[i]));
				}
				
				// The extra "-- nothing --" row comes after the images, so row i matches images[i]
				// and the extra row sits at images.length, e.g. index 3 for three images.
				item = new TableItem(statusLineImageList, SWT.NONE);
				item.setText("-- nothing --");

				// Preselects the row whose name equals the stored STATUS_IMAGE. Only image rows
				// are checked, so a stored "-- nothing --" or an unknown name leaves every row
				// unselected.
				for (int i = 0; i < images.length; i++) {
					if (PreferenceUtil.getString(
							"STATUS_IMAGE").equals(images[i])) {
						statusLineImageList.select(i);
						break;
					}
				}

				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				// A fixed 150-pixel height makes the table scroll rather than grow with the number
				// of images.
				gd.minimumHeight = 150;
				gd.heightHint = 150;
				statusLineImageList.setLayoutData(gd);

				section3.setClient(inner3);
				section3.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			}
			return root;
		} catch (Exception e) {
			// Any exception while building is printed, and null is returned in place of the
			// control.
			e.printStackTrace();
			return null;
		}
	}

	protected void performApply() {
		try {
			PreferenceUtil
					.setBoolean("BOOLEAN_VIEWER_SWING", fDoSwing
							.getSelection());
			PreferenceUtil.setString("FORMAT_DATE", dateList
					.getText());
			PreferenceUtil.setString("FORMAT_TIMESTAMP", timeList
					.getText());
			// Stores the selected row's text, which is an image file name or "-- nothing --". If
			// no row is selected, or the table was never built, this line throws and the catch
			// ends the apply. The three values above are already stored by then.
			PreferenceUtil.setString("STATUS_IMAGE",
					statusLineImageList.getSelection()[0].getText());
			// Reached only when every store above succeeded, so the status line is refreshed only
			// after a complete save.
			ApplicationWorkbenchWindowAdvisor.setStatusImage(ImageManager.getStatusImage());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean performOk() {
		// Always returns true, so the dialog closes even if performApply caught an exception.
		performApply();
		return true;
	}

	public void init(IWorkbench workbench) {
	}

}
