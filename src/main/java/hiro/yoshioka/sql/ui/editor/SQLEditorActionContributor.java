/*
 * One ExecuteSQLAction instance serves every SQL editor: it sits on the toolbar, is retargeted to
 * whichever SQLEditor becomes active, and is registered in that editor under ExecuteSQLAction.ID
 * so the command binding finds it.
 */
package hiro.yoshioka.sql.ui.editor;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.editors.text.TextEditorActionContributor;

/**
 * SQLエディタのツールバーに実行アクションを置き、アクティブなSQLエディタに向ける。<br>
 * アクションをエディタに登録するので、コマンド(ExecuteSQLAction.COMMAND_ID)のキーバインドでも実行できる。
 */
public class SQLEditorActionContributor extends TextEditorActionContributor {

	private ExecuteSQLAction fExecuteAction = new ExecuteSQLAction(null);

	@Override
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		super.contributeToToolBar(toolBarManager);
		toolBarManager.add(fExecuteAction);
	}

	@Override
	public void setActiveEditor(IEditorPart part) {
		super.setActiveEditor(part);
		if (part instanceof SQLEditor) {
			SQLEditor editor = (SQLEditor) part;
			fExecuteAction.setEditor(editor);
			editor.addUpdateListener(fExecuteAction);
			// Registered only once per editor, so an action already there is not replaced.
			if (editor.getAction(ExecuteSQLAction.ID) == null) {
				editor.setAction(ExecuteSQLAction.ID, fExecuteAction);
			}
			// Refreshes enablement at once for the newly active editor's connection.
			fExecuteAction.update();
		}
	}
}
