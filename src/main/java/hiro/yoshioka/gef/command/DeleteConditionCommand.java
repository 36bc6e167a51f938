/*
 * Removes a condition model from a schema. execute and redo both go through primExecute, so
 * overriding primExecute changes both. setSchema and setConditionModel must be called first.
 */
package hiro.yoshioka.gef.command;

import hiro.yoshioka.gef.model.CommonConditionModel;
import hiro.yoshioka.gef.model.Schema;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class DeleteConditionCommand extends Command {

	private CommonConditionModel conditionModel;
	private Schema schema;
	private int index = -1;
	private Rectangle bounds;


	public void execute() {

		primExecute();
	}

	protected void primExecute() {

		schema.removeCommonConditionModel( conditionModel );
	}

	public void redo() {

		primExecute();
	}

	public void setConditionModel( CommonConditionModel model ) {

		conditionModel = model;
	}

	public void setSchema( Schema schema ) {

		this.schema = schema;
	}

	/**
	 * The model stays out of the schema after undo, so an undone delete remains in effect.
	 */
	public void undo() {

		// Do nothing.
	}

	/**
	 * Sets the original bounds.
	 * 
	 * @param bounds
	 *            The original bounds to set
	 */
	public void setOriginalBounds( Rectangle bounds ) {

		this.bounds = bounds;
	}

}
