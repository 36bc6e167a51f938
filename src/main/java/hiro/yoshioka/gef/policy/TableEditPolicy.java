/*
 * Delete policy for a table. A table with no schema gets no command; otherwise DeleteTableCommand
 * removes it from the schema it had when the command was built. execute records the table's
 * connections before Schema.removeTable detaches them, and undo adds the table back and attaches
 * those connections again.
 */
package hiro.yoshioka.gef.policy;

import hiro.yoshioka.gef.model.AbstractConnectionModel;
import hiro.yoshioka.gef.model.Schema;
import hiro.yoshioka.gef.model.Table;

import java.util.List;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * テーブルを図から消すポリシー。テーブルのカラムに付いたコネクションも外す。
 */
public class TableEditPolicy extends ComponentEditPolicy {

	protected Command createDeleteCommand(GroupRequest deleteRequest) {
		Table table = (Table) getHost().getModel();
		// A null command tells GEF that the table cannot be deleted.
		if (table.getSchema() == null) {
			return null;
		}
		return new DeleteTableCommand(table);
	}

	static class DeleteTableCommand extends Command {
		private final Table fTable;
		private final Schema fSchema;
		private List<AbstractConnectionModel> fConnections;

		DeleteTableCommand(Table table) {
			fTable = table;
			fSchema = table.getSchema();
		}

		public void execute() {
			// Collected first, because removeTable detaches these same connections and undo needs
			// this list to attach them again.
			fConnections = fSchema.getConnections(fTable);
			fSchema.removeTable(fTable);
		}

		public void undo() {
			// The table returns to the schema before its connections are attached again.
			fSchema.addTable(fTable);
			for (AbstractConnectionModel m : fConnections) {
				m.attachSource();
				m.attachTarget();
			}
		}
	}
}
