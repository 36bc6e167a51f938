/*
 * Counts the records of the chosen tables and shows them in the count report view. run collects
 * the target tables, keeping only real tables. If there are none, it sets a status message and
 * stops; otherwise SQLAction queues a TransactionRequest built from them. called_done then shows
 * the returned table in CountReportView on the UI thread, together with the same table array.
 */
package hiro.yoshioka.ui.action;

import hiro.yoshioka.sql.engine.Request;
import hiro.yoshioka.sql.engine.SQLOperationType;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.ui.view.CountReportView;
import hiro.yoshioka.ui.view.ExplorerView;
import hiro.yoshioka.wolfdbmanager.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * テーブルの件数を数えて件数レポートビューに出すアクションです。<br>
 * 対象はテーブルならそのテーブル、スキーマならその全テーブル、null なら接続の全スキーマのテーブルです。
 */
public class CountReportAction extends SQLAction {

	ExplorerView fView;

	/**
	 * An IDBTable, an IDBSchema or null; any other resource type yields no tables.
	 */
	IDBResource fResource;

	/**
	 * Set by run before super.run, because createRequest reads it; calling createRequest first
	 * would pass null.
	 */
	IDBTable[] fTables;

	public CountReportAction(ExplorerView view, ConnectionProperties connectionProperties, IDBResource resource) {
		super(SQLOperationType.COUNTS, AS_PUSH_BUTTON, connectionProperties);
		fView = view;
		fResource = resource;
		configureAction("Count records", "Count the records of the tables", null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return 件数を数えるテーブル(ビュー・プロシージャ等は除く)
	 */
	IDBTable[] getTargetTables() {
		List<IDBTable> list = new ArrayList<IDBTable>();
		if (fResource instanceof IDBTable) {
			list.add((IDBTable) fResource);
		} else if (fResource instanceof IDBSchema) {
			addTables(list, (IDBSchema) fResource);
		} else if (fResource == null && connectionProperties.getDBRootResource() != null) {
			DBRoot root = connectionProperties.getDBRootResource();
			for (IDBSchema schema : root.getSchemas()) {
				addTables(list, schema);
			}
		}
		return list.toArray(new IDBTable[list.size()]);
	}

	private void addTables(List<IDBTable> list, IDBSchema schema) {
		// Views and other non-table entries are dropped by isTable.
		for (IDBTable table : schema.getTableOrViews()) {
			if (table.isTable()) {
				list.add(table);
			}
		}
	}

	@Override
	protected Request createRequest() {
		return new TransactionRequest(fOperation, connectionProperties, fTables);
	}

	@Override
	public void run() {
		fTables = getTargetTables();
		// With no tables, no request is sent and only the status line changes.
		if (fTables.length == 0) {
			Application.setStatus("No table to count"); //$NON-NLS-1$
			return;
		}
		super.run();
	}

	@Override
	public void called_done(final Request request, SQLOperationType type, final ConnectionProperties used,
			Object result) {
		super.called_done(request, type, used, result);
		// Without a result table (for example after an error) only the base status line and error
		// dialog happen.
		if (request.getRdh() == null) {
			return;
		}
		// Copied into a final local so the runnable, which runs later on the UI thread, can use
		// it.
		final IDBTable[] tables = fTables;
		Application.exec(new Runnable() {
			public void run() {
				CountReportView view = Application.showCountRecordView();
				if (view != null) {
					view.setInput(used.getDisplayString(), tables, request.getRdh());
				}
			}
		});
	}
}
