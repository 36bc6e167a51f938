/*
 * Delete policy for a connection: the command detaches it from both end columns, and undo attaches
 * it back to the same model.
 */
package hiro.yoshioka.gef.policy;

import hiro.yoshioka.gef.model.AbstractConnectionModel;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ConnectionEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * コネクションを消すポリシー。両端のカラムから外し、取り消すと付けなおす。
 */
public class MyConnectionEndpointEditPolicy extends ConnectionEditPolicy {

	protected Command getDeleteCommand(GroupRequest request) {
		// final so the anonymous command can capture it.
		final AbstractConnectionModel model = (AbstractConnectionModel) getHost().getModel();
		return new Command() {
			public void execute() {
				model.detachSource();
				model.detachTarget();
			}

			public void undo() {
				model.attachSource();
				model.attachTarget();
			}
		};
	}
}
