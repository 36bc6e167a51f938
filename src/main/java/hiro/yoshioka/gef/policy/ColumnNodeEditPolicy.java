/*
 * Builds join connections between columns in two GEF steps. The start step puts the host column as
 * source into a ConnectionCommand kept on the request. The complete step adds the host column as
 * target, unless joins finds that the target's table already reaches the source's table.
 * Reconnecting an existing end is refused. The command attaches the connection to both columns,
 * and undo detaches it.
 */
package hiro.yoshioka.gef.policy;

import hiro.yoshioka.gef.model.AbstractConnectionModel;
import hiro.yoshioka.gef.model.Column;
import hiro.yoshioka.gef.model.Table;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

/**
 * カラムからカラムへ結合のコネクションを引くポリシー。同じテーブルの中や、結合が循環するようには結べない。
 */
public class ColumnNodeEditPolicy extends GraphicalNodeEditPolicy {

	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
		if (!(request.getNewObject() instanceof AbstractConnectionModel)) {
			return null;
		}
		ConnectionCommand command = new ConnectionCommand((AbstractConnectionModel) request.getNewObject());
		command.fSource = (Column) getHost().getModel();
		// The complete step reads this command back from the request to fill in the target.
		request.setStartCommand(command);
		return command;
	}

	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
		ConnectionCommand command = (ConnectionCommand) request.getStartCommand();
		Column target = (Column) getHost().getModel();
		// Example: A.x is already joined to B.y. Dragging from a B column to an A column calls
		// joins(A, B), which reaches B through A.x and returns true, so no command is made. The
		// same table at both ends also returns true at once.
		if (command == null || joins(target.getParent(), command.fSource.getParent())) {
			return null;
		}
		command.fTarget = target;
		return command;
	}

	/**
	 * fromから結合をたどってtoに着くか(from==toを含む)。着くなら結ぶと結合が循環する
	 */
	private boolean joins(Table from, Table to) {
		// Breadth-first walk over the tables; seen stops visited tables from being queued again,
		// so the walk ends even when joins form a loop.
		List<Table> seen = new ArrayList<Table>();
		List<Table> next = new ArrayList<Table>();
		next.add(from);
		while (!next.isEmpty()) {
			Table t = next.remove(0);
			if (t == to) {
				return true;
			}
			seen.add(t);
			for (Column c : t.getColumns()) {
				Column joined = c.getSConnectedResource();
				// Only each column's first join is followed, as getSConnectedResource gives it; FK
				// lines are not edges.
				if (joined != null && !seen.contains(joined.getParent())) {
					next.add(joined.getParent());
				}
			}
		}
		return false;
	}

	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		return null;
	}

	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		return null;
	}

	/**
	 * 結合元と結合先のカラムにコネクションを付ける
	 */
	static class ConnectionCommand extends Command {
		private final AbstractConnectionModel fModel;
		Column fSource;
		Column fTarget;

		ConnectionCommand(AbstractConnectionModel model) {
			fModel = model;
		}

		/**
		 * The command cannot run until the complete step has set the target.
		 */
		public boolean canExecute() {
			return fSource != null && fTarget != null;
		}

		public void execute() {
			fModel.setSource(fSource);
			fModel.setTarget(fTarget);
			fModel.attachSource();
			fModel.attachTarget();
		}

		public void undo() {
			fModel.detachSource();
			fModel.detachTarget();
		}
	}
}
