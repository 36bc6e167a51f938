/*
 * Adds a condition model to a schema, and undo removes that same instance. Both setters must run
 * before execute, and they cast their Object arguments, so other types throw ClassCastException.
 */
package hiro.yoshioka.gef.command;

import hiro.yoshioka.gef.model.CommonConditionModel;
import hiro.yoshioka.gef.model.Schema;

import org.eclipse.gef.commands.Command;

public class CreateConditionCommand extends Command {

	private Schema fSchema;
	private CommonConditionModel fCommonConditionModel;


	public void execute() {

		fSchema.addCommonConditionModel( fCommonConditionModel );
	}

	public void setSchemaModel( Object object ) {

		fSchema = (Schema)object;
	}



	public void setCommonConditionModel( Object object ) {

		fCommonConditionModel = (CommonConditionModel)object;
	}



	public void undo() {

		fSchema.removeCommonConditionModel( fCommonConditionModel );
	}

}
