/*
 * Base for property-sheet sections that turns the current selection into two parallel arrays: the
 * selected PropertyAwarePart objects and their models, at matching indexes. setInput rebuilds both
 * arrays on each selection change, and subclasses read them to show and update every selected
 * object at once.
 */
package hiro.yoshioka.gef.tabbedview;

import hiro.yoshioka.gef.model.PropertyAwareObject;
import hiro.yoshioka.gef.part.PropertyAwarePart;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;

/**
 * 
 * 各PropertySectionでは選択されたPropertyAwarePartと
 * そのモデル（PropertyAwareObject）を配列として保持する。
 * 
 * 基本的には複数選択で動作できるようにすること。
 * 
 */
public abstract class AbsBaseSection extends AbstractPropertySection {

	protected Log fLogger = LogFactory.getLog(getClass());

	/**
	 * Both arrays stay null until setInput first runs; after that they are never null, though they
	 * may be empty.
	 */
	protected PropertyAwareObject[] models;
	protected PropertyAwarePart[] parts;

	/*
	 * (非 Javadoc)
	 * 
	 * @seeorg.eclipse.ui.views.properties.tabbed.AbstractPropertySection#
	 * setInput(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
	 */
	public void setInput(IWorkbenchPart wpart, ISelection selection) {
		super.setInput(wpart, selection);

		Assert.isTrue(selection instanceof IStructuredSelection);

		ArrayList<PropertyAwareObject> list = new ArrayList<PropertyAwareObject>();
		ArrayList<PropertyAwarePart> plist = new ArrayList<PropertyAwarePart>();
		try {
			IStructuredSelection st = (IStructuredSelection) selection;

			Iterator ite = st.iterator();

			int i = 0;

			while (ite.hasNext()) {
				Object ob = ite.next();
				System.out.println("obj=" + ob);
				// Selected objects that are not PropertyAwarePart, and parts whose model is null,
				// are skipped, so models[k] is always the model of parts[k].
				if (ob instanceof PropertyAwarePart) {
					PropertyAwarePart part = (PropertyAwarePart) ob;
					PropertyAwareObject o = (PropertyAwareObject) part.getModel();
					if (fLogger.isTraceEnabled()) {
						fLogger.trace("model[" + i + "]=" + o);
					}

					if (o != null) {
						list.add(o);
						plist.add(part);
					}
				}
				// The counter also advances for skipped objects, so the traced index is the
				// position in the selection, not the position in models.
				i++;
			}
		} catch (Exception e) {
			// If a model is not a PropertyAwareObject the cast throws and the loop stops, so the
			// arrays keep only the objects gathered before that point.
			fLogger.error(e);
		}

		models = list.toArray(new PropertyAwareObject[list.size()]);
		parts = plist.toArray(new PropertyAwarePart[plist.size()]);

		if (fLogger.isTraceEnabled()) {
			fLogger.trace("models.length=" + models.length);
		}
	}

}
