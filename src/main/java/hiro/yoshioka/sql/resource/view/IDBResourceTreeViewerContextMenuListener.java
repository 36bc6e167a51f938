/*
 * Callbacks through which an implementer fills the resource tree viewer's context menu, with
 * variants for the editor, a connection and a selection of database resources. Each receives the
 * menu manager to add items to, plus the database type and connection where relevant.
 */
package hiro.yoshioka.sql.resource.view;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.params.ConnectionProperties;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Shell;

public interface IDBResourceTreeViewerContextMenuListener {
	///
	///コンテキストメニューを利用できるか否か
	boolean hasEditorMenu();
	///
	///コンテキストメニューを作成する
	void createEditorContextMenuShow(IMenuManager manager);
	///
	///コンテキストメニューを作成する(接続に対するもの)
	void createConnectionMenuShow(IMenuManager manager, DatabaseType databaseProductName, ConnectionProperties con);
	///
	///コンテキストメニューを作成する(DB資源に対するもの)
	void createResourceOfDBMenuShow(Shell shell, IMenuManager manager,
			DatabaseType databaseProductName, ConnectionProperties con,
			DBResourceTreeSelection selection);
}
