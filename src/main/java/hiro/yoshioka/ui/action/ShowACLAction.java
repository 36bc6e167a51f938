/*
 * Shows the access control list of one Domino database as a result table. The constructor fixes
 * the operation type and the schema. createRequest builds a request for that schema with no table.
 * When the request finishes, called_done turns the returned ACL into a four-column holder with one
 * row per entry and opens a result view titled with the database title.
 */
package hiro.yoshioka.ui.action;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.engine.DominoTransactionRequest;
import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.notes.ddl.ACL;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.ui.view.ExplorerView;
import hiro.yoshioka.ui.view.ResultSetView;
import hiro.yoshioka.wolfdbmanager.Application;

/**
 * Domino データベース(スキーマ)のACLをResultSetViewに表示するアクションです。
 */
public class ShowACLAction extends SQLAction {

	ExplorerView fView;

	IDBSchema fSchema;

	/**
	 * The schema is kept for createRequest, and its name is used in the action's description text.
	 */
	public ShowACLAction(ExplorerView view, ConnectionProperties connectionProperties, IDBSchema schema) {
		super(SQLOperationType.SHOW_ACL, AS_PUSH_BUTTON, connectionProperties);
		fView = view;
		fSchema = schema;
		configureAction("Show ACL", "Show the access control list of " + schema.getName(), null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected Request createRequest() {
		// The table argument is null because the request is aimed at the whole database, which
		// setSchema supplies.
		DominoTransactionRequest request = new DominoTransactionRequest(fOperation, connectionProperties, (IDBTable) null);
		request.setSchema(fSchema);
		return request;
	}

	@Override
	public void called_done(Request request, SQLOperationType type, final ConnectionProperties used, Object result) {
		// The base class handles the result first; any result that is not an ACL, including null,
		// then ends the method here.
		super.called_done(request, type, used, result);
		if (!(result instanceof ACL)) {
			return;
		}
		ACL acl = (ACL) result;
		// Level, user type and roles are stored through String.valueOf, so a null roles value
		// becomes the text "null".
		final ResultSetDataHolder2 rdh = new ResultSetDataHolder2(new String[] { "NAME", "LEVEL", "USER_TYPE", "ROLES" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				null, DatabaseType.DOMINO);
		for (ACL.Entry entry : acl.getEntries()) {
			rdh.addRow(new String[] { entry.getName(), String.valueOf(entry.getLevel()),
					String.valueOf(entry.getUserType()), String.valueOf(entry.getRoles()) });
		}
		rdh.setConnectionDisplayString(used.getDisplayString());
		final String title = "ACL " + acl.getDatabaseTitle(); //$NON-NLS-1$
		// The view lookup and setInput happen inside the Runnable given to Application.exec; rdh,
		// title and used are final so the anonymous class can capture them.
		Application.exec(new Runnable() {
			public void run() {
				ResultSetView view = Application.showAndCreateRstView(title);
				// When no view comes back, the rows are dropped without any message.
				if (view != null) {
					view.setInput(rdh, used);
					view.setPartName(title);
				}
			}
		});
	}
}
