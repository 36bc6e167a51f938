/*
 * Builds outline tree parts: a SchemaTreeEditPart for a Schema and a TableTreeEditPart for a
 * Table, with the model set on it. Any other model yields null, and no model is set.
 */
package hiro.yoshioka.gef.part.factory;

import hiro.yoshioka.gef.model.Schema;
import hiro.yoshioka.gef.model.Table;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.editparts.AbstractTreeEditPart;

public class TreeEditPartFactory implements EditPartFactory {

	public EditPart createEditPart(EditPart context, Object model) {
		AbstractTreeEditPart part = null;
		if (model instanceof Schema) {
			part = new SchemaTreeEditPart();
		}

		if (model instanceof Table) {
			part = new TableTreeEditPart();
		}
		if (part != null)
			part.setModel(model);
		return part;
	}

}
