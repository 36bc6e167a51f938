/*
 * Builds the layout for the table list perspective around the editor area, with the property sheet
 * open at the bottom and result views joining it through id:* placeholders. It reuses the default
 * perspective's Show View list, adds the layout viewer to it, and links back to the default
 * perspective by its id.
 */
package hiro.yoshioka.wolfdbmanager;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * テーブル一覧(LST)エディタ用のパースペクティブ(TableListPerspectiveID)。<br>
 * 左にエクスプローラ、中央に図のエディタ、下にプロパティ(条件の編集)と結果、右にアウトラインと自動レイアウトを置く。
 */
public class TableListPerspectiveFactory implements IPerspectiveFactory {

	public static final String ID = "TableListPerspectiveID"; //$NON-NLS-1$

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(true);

		IFolderLayout left = layout.createFolder("left", IPageLayout.LEFT, 0.2f, editorArea); //$NON-NLS-1$
		left.addView("ExplorerID"); //$NON-NLS-1$

		IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.65f, editorArea); //$NON-NLS-1$
		bottom.addView(IPageLayout.ID_PROP_SHEET);
		bottom.addPlaceholder("MultiResultSetViewID:*"); //$NON-NLS-1$
		bottom.addPlaceholder("DiffResultSetViewID:*"); //$NON-NLS-1$
		bottom.addPlaceholder("ResultSetViewID:*"); //$NON-NLS-1$
		bottom.addPlaceholder(IPageLayout.ID_PROGRESS_VIEW);

		IFolderLayout right = layout.createFolder("right", IPageLayout.RIGHT, 0.75f, editorArea); //$NON-NLS-1$
		right.addView(IPageLayout.ID_OUTLINE);
		// Only the :* pattern is registered, so layout viewer instances opened with a secondary id
		// join the right folder.
		right.addPlaceholder("TableListLayoutViewerID:*"); //$NON-NLS-1$

		for (String id : PerspectiveFactory.SHORTCUTS) {
			layout.addShowViewShortcut(id);
		}
		layout.addShowViewShortcut("TableListLayoutViewerID"); //$NON-NLS-1$
		layout.addPerspectiveShortcut("wolfdbmanager.perspective"); //$NON-NLS-1$
	}
}
