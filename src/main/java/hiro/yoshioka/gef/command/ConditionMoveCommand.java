/*
 * An undoable move or resize of a condition model. execute applies the new bounds and undo
 * restores the old ones, both through modifyBounds; GEF's default redo calls execute again.
 */
package hiro.yoshioka.gef.command;

import hiro.yoshioka.gef.model.CommonConditionModel;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class ConditionMoveCommand extends Command {

	private CommonConditionModel cm;
	private Rectangle oldBounds, newBounds;


	/**
	 * Class Constructor
	 */
	public ConditionMoveCommand(	CommonConditionModel cm,
	        Rectangle oldBounds,
	        Rectangle newBounds ) {

		this.cm = cm;
		this.oldBounds = oldBounds;
		this.newBounds = newBounds;
	}

	public void execute() {

		cm.modifyBounds( newBounds );
	}

	public void undo() {

		cm.modifyBounds( oldBounds );
	}

}
