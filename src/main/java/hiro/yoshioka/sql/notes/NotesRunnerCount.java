/*
 * Callable that counts a table's rows over a fresh Notes session: entries of the same-named view
 * for views, otherwise documents found by a Form formula. The session is recycled when done.
 */
package hiro.yoshioka.sql.notes;

import hiro.yoshioka.classmanager.ClassManager;
import hiro.yoshioka.sql.notes.reflect.WolfDatabase;
import hiro.yoshioka.sql.notes.reflect.WolfView;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBTable;

import java.util.concurrent.Callable;

/**
 * テーブル(フォーム)のドキュメント数、またはビューのエントリ数を数えます
 */
public class NotesRunnerCount extends AbsNotesRunner implements Callable<Integer> {

	IDBTable table;

	public NotesRunnerCount(ClassManager classManager, ConnectionProperties properties, IDBTable table) {
		super(classManager, properties);
		this.table = table;
	}

	@Override
	public Integer call() throws Exception {
		initClass();
		createSession();
		try {
			if (table.isView()) {
				WolfView view = getView(table);
				// A view that cannot be found counts as 0 rather than failing.
				return view == null ? 0 : view.getEntryCount();
			}
			WolfDatabase database = getDatabaseByTable(table);
			if (!database.isOpen()) {
				database.open();
			}
			// フォームの別名があれば別名で検索する(NotesRunnerSelectionと同じ)
			String q = String.format("Form=\"%s\"", table.hasAlias() ? table.getAlias() : table.getName());
			return database.search(q, 0).getCount();
		} finally {
			// Reached on every path after the session was created, including failures.
			wolf_session.recycle();
		}
	}
}
