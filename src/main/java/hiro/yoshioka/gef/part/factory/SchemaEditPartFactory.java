/*
 * Maps each diagram model object to the graphical EditPart that draws it, so GEF can get a part
 * for a schema, table, condition box, connection or column. The chosen part is given its model
 * before it is returned, so the caller receives a part already bound to the object it asked about.
 */
package hiro.yoshioka.gef.part.factory;

import hiro.yoshioka.gef.model.ArrowConnectionModel;
import hiro.yoshioka.gef.model.Column;
import hiro.yoshioka.gef.model.CommonConditionModel;
import hiro.yoshioka.gef.model.FkConnectionModel;
import hiro.yoshioka.gef.model.LineConnectionModel;
import hiro.yoshioka.gef.model.Schema;
import hiro.yoshioka.gef.model.Table;
import hiro.yoshioka.gef.part.ArrowConnectionEditPart;
import hiro.yoshioka.gef.part.ColumnPart;
import hiro.yoshioka.gef.part.CommonConditionPart;
import hiro.yoshioka.gef.part.FkConnectionEditPart;
import hiro.yoshioka.gef.part.LineConnectionEditPart;
import hiro.yoshioka.gef.part.SchemaDiagramPart;
import hiro.yoshioka.gef.part.TablePart;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * Creates the graphical EditParts of the schema diagram.
 * 
 */
public class SchemaEditPartFactory implements EditPartFactory {

	Log fLogger = LogFactory.getLog(getClass());

	public EditPart createEditPart(EditPart context, Object model) {
		EditPart part = null;

		// The type tests run in this order and the first match wins, so a model that passes more
		// than one test gets the part of the earliest branch.
		if (model instanceof Schema) {
			part = new SchemaDiagramPart();
		} else if (model instanceof Table) {
			part = new TablePart();
		} else if (model instanceof CommonConditionModel) {
			part = new CommonConditionPart();
		} else if (model instanceof LineConnectionModel) {
			part = new LineConnectionEditPart();
		} else if (model instanceof ArrowConnectionModel) {
			part = new ArrowConnectionEditPart();
		} else if (model instanceof FkConnectionModel) {
			part = new FkConnectionEditPart();
		} else if (model instanceof Column) {
			part = new ColumnPart();
		}

		part.setModel(model);

		return part;
	}

}
