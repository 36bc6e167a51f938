/*
 * Root node of the outline tree: it shows a Schema and lists the schema's tables as its children.
 * It rebuilds that list whenever the schema reports a "CHILD" property change.
 */
package hiro.yoshioka.gef.part.factory;

import hiro.yoshioka.gef.model.PropertyAwareObject;
import hiro.yoshioka.gef.model.Schema;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.gef.editparts.AbstractTreeEditPart;

/**
 * SchemaがRootになるようにTreeEditPartの最上位TreeEditPartです。
 * 
 * 
 */
public class SchemaTreeEditPart extends AbstractTreeEditPart implements
		PropertyChangeListener {

	/*
	 * (非 Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#activate()
	 */
	public void activate() {
		// Listening starts only after the part is active, and deactivate stops it before the part
		// goes inactive, so change events reach the part only while it is live.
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
	 * @see
	 * java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent
	 * )
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("CHILD")) {
			refreshChildren();
		}

	}

	protected List getModelChildren() {
		// The viewer's factory turns each Table in this list into a TableTreeEditPart.
		return ((Schema) getModel()).getTables();
	}

}
