/*
 * Delete policy for a common condition. It hands DeleteConditionCommand the schema from the parent
 * edit part, the condition, and a copy of its bounds.
 */
package hiro.yoshioka.gef.policy;

import hiro.yoshioka.gef.command.DeleteConditionCommand;
import hiro.yoshioka.gef.model.CommonConditionModel;
import hiro.yoshioka.gef.model.Schema;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * 共通条件を図から消すポリシー
 */
public class ConditionEditPolicy extends ComponentEditPolicy {

	protected Command createDeleteCommand(GroupRequest deleteRequest) {
		CommonConditionModel model = (CommonConditionModel) getHost().getModel();
		DeleteConditionCommand command = new DeleteConditionCommand();
		// The cast requires the parent edit part's model to be a Schema.
		command.setSchema((Schema) getHost().getParent().getModel());
		command.setConditionModel(model);
		// A copy, so the recorded bounds stay as they are if the model's rectangle changes later.
		command.setOriginalBounds(model.getBounds().getCopy());
		return command;
	}
}
