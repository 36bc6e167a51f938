/*
 * XY layout policy of the schema diagram. It turns a move of a child into a TableMoveCommand or a
 * ConditionMoveCommand, gives every child a NonResizableEditPolicy so only moves are offered, and
 * turns a palette drop of a CommonConditionModel into a CreateConditionCommand. Deleting
 * dependants through this policy yields no command. Both move commands hold the old bounds, taken
 * when the command is built, for undo.
 */
package hiro.yoshioka.gef.policy;

import hiro.yoshioka.gef.command.ConditionMoveCommand;
import hiro.yoshioka.gef.command.CreateConditionCommand;
import hiro.yoshioka.gef.model.CommonConditionModel;
import hiro.yoshioka.gef.model.Schema;
import hiro.yoshioka.gef.model.Table;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * 図の上のテーブルと共通条件を動かし、パレットから共通条件を置くレイアウトポリシー。
 * 図形の大きさは中身で決まるので、移動だけができる。
 */
public class SchemaXYLayoutPolicy extends XYLayoutEditPolicy {

	/**
	 * 図(Schema)の上でだけ要求を受ける
	 */
	public EditPart getTargetEditPart(Request request) {
		// Hosts with any other model decline to be the target, so this policy does not handle the
		// request.
		if (!(getHost().getModel() instanceof Schema)) {
			return null;
		}
		return super.getTargetEditPart(request);
	}

	protected EditPolicy createChildEditPolicy(EditPart child) {
		return new NonResizableEditPolicy();
	}

	protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
		// XYLayoutEditPolicy hands the new position as a Rectangle constraint.
		Rectangle newBounds = (Rectangle) constraint;
		if (child.getModel() instanceof Table) {
			return new TableMoveCommand((Table) child.getModel(), newBounds);
		} else if (child.getModel() instanceof CommonConditionModel) {
			CommonConditionModel cm = (CommonConditionModel) child.getModel();
			// The old bounds are copied before the move so that undo can restore them.
			return new ConditionMoveCommand(cm, cm.getBounds().getCopy(), newBounds);
		}
		// Children of any other model type get no move command.
		return null;
	}

	protected Command getCreateCommand(CreateRequest request) {
		Object newObject = request.getNewObject();
		if (!(newObject instanceof CommonConditionModel)) {
			return null;
		}
		Rectangle bounds = (Rectangle) getConstraintFor(request);
		((CommonConditionModel) newObject).setBounds(new Rectangle(bounds.x, bounds.y, -1, -1));
		CreateConditionCommand command = new CreateConditionCommand();
		command.setSchemaModel(getHost().getModel());
		command.setCommonConditionModel(newObject);
		return command;
	}

	protected Command getDeleteDependantCommand(Request request) {
		return null;
	}

	/**
	 * テーブルの移動。取り消すと元の位置に戻る
	 */
	static class TableMoveCommand extends Command {
		private final Table fTable;
		private final Rectangle fOldBounds;
		private final Rectangle fNewBounds;

		TableMoveCommand(Table table, Rectangle newBounds) {
			fTable = table;
			// Copied when the command is created, before execute changes the table.
			fOldBounds = table.getBounds().getCopy();
			fNewBounds = newBounds;
		}

		public void execute() {
			fTable.modifyBounds(fNewBounds);
		}

		public void undo() {
			fTable.modifyBounds(fOldBounds);
		}
	}
}
