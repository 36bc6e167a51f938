/*
 * Callbacks the tree viewer invokes on double click and on selection change, passing the
 * connection together with the chosen object.
 */
package hiro.yoshioka.sql.resource.view;

import hiro.yoshioka.sql.params.ConnectionProperties;

public interface IDBResourceTreeViewerListener {
	///
	///ダブルクリック時の振る舞い
	void fireDoubleClick(ConnectionProperties conn, Object result);
	///
	///選択時の振る舞い
	void fireSelectionChanged(ConnectionProperties conn, Object result);
}
