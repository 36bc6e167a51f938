/*
 * Shows a read-only summary of the first selected model in a tabbed property section.
 * createControls builds a four-column grid with name and comment fields and a line-numbered SQL
 * viewer, then calls refresh. refresh fills those widgets from a Table model's name, comment and
 * generated select statement. refresh dereferences all three widgets, so it can only run after
 * createControls has built them.
 */
package hiro.yoshioka.gef.tabbedview;

import hiro.yoshioka.gef.model.Table;
import hiro.yoshioka.wolfdbmanager.Application;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class LabelSection extends AbsBaseSection {
	private Text nameText;
	private Text commentText;
	SourceViewer viewer;
	
	private ModifyListener listener = new ModifyListener() {
		public void modifyText(ModifyEvent event) {
		}
	};

	/**
	 * Stretches the parent's layout data to fill both directions before the base class builds its
	 * controls. The cast assumes the parent carries GridData, and any exception here, including a
	 * failed cast, is logged and leaves the section partly built.
	 */
	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		try {
			GridData layoutData =  (GridData) parent.getLayoutData();
			layoutData.horizontalAlignment = GridData.FILL;
			layoutData.verticalAlignment = GridData.FILL;
			layoutData.grabExcessHorizontalSpace = true;
			layoutData.grabExcessVerticalSpace = true;

			super.createControls(parent, aTabbedPropertySheetPage);
	
			// Four columns let Name and Comment share the first row as label/field pairs; only the
			// comment field takes the fill-horizontal data, so it absorbs the spare width.
			GridLayout gl = new GridLayout(4,false);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(gl);
	
			new CLabel(composite,SWT.NONE).setText("Name:");
			nameText = new Text(composite, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
			nameText.setBackground(ColorConstants.white);
	
			new CLabel(composite,SWT.NONE).setText("Comment:");
			commentText = new Text(composite, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
			commentText.setLayoutData(gd);
			commentText.setBackground(ColorConstants.white);
			
			new CLabel(composite,SWT.NONE).setText("dumpSQL:");
			CompositeRuler ruler = new CompositeRuler();
			ruler.addDecorator(0, new LineNumberRulerColumn());
			viewer = new SourceViewer(composite, ruler, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
			Document document = new Document();
			viewer.setDocument(document);
			// The viewer spans the three columns after its label and fills both ways, taking the
			// rest of the section.
			GridData gdMax = new GridData(GridData.FILL_BOTH);
		    gdMax.horizontalSpan = 3;
			viewer.getControl().setLayoutData(gdMax);
			
	
			refresh();
			
		} catch (Exception e) {
			fLogger.error(e);
		}
	}

	/**
	 * Only the first model is shown. A non-Table model clears the fields, while a null or empty
	 * models array leaves whatever was shown before.
	 */
	public void refresh() {
		if (models != null && models.length > 0) {
			if( models[0] instanceof Table ) {
				Table tbl = (Table)models[0];
				nameText.setText(tbl.getName());
				commentText.setText(tbl.getComment());
				// The SQL shown depends on the database type of the active schema diagram, so the
				// same table can produce different text.
				viewer.getDocument().set(tbl.getSelectStatement(Application.getActiveSchemaDiagramDatabaseType()));
			}
			else {
				nameText.setText("                       ");
				commentText.setText("");
				viewer.getDocument().set("");
			}
		}
	}
}
