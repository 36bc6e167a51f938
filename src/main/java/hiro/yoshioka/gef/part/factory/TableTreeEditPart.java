/*
 * Outline tree node for one Table. Its label is the table name with its comment, refreshed when
 * the table fires a "NAME" change, and it carries the TableEditPolicy so the tree can act on the
 * table.
 */
package hiro.yoshioka.gef.part.factory;

import hiro.yoshioka.gef.model.PropertyAwareObject;
import hiro.yoshioka.gef.model.Table;
import hiro.yoshioka.gef.policy.TableEditPolicy;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.gef.editparts.AbstractTreeEditPart;

public class TableTreeEditPart extends AbstractTreeEditPart implements
		PropertyChangeListener {

	/*
	 * (非 Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#activate()
	 */
	public void activate() {
		// The listener is registered after super.activate and removed before super.deactivate, in
		// the same way as the schema node.
		super.activate();
		((PropertyAwareObject) getModel()).addPropertyChangeListener(this);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#deactivate()
	 */
	public void deactivate() {
		((PropertyAwareObject) getModel()).removePropertyChangeListener(this);
		super.deactivate();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#refreshVisuals()
	 */
	protected void refreshVisuals() {
		Table model = (Table) getModel();
		setWidgetText(model.getNameWithComment());
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Other property changes leave the label as it is.
		if (evt.getPropertyName().equals("NAME")) {
			refreshVisuals();
		}

	}

	protected void createEditPolicies() {
		installEditPolicy("ComponentEditPolicy", new TableEditPolicy());

	}

}
