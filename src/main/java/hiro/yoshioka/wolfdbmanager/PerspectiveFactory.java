/*
 * Builds the default workbench layout around the editor area: a left folder for the explorers, a
 * bottom folder for the history and the result-type views, and a right folder for the outline and
 * lists. Apart from the explorers and the history view, every entry is a placeholder, so those
 * views show up in their folder only once they are opened. The SHORTCUTS list is shared with
 * TableListPerspectiveFactory, so both perspectives offer the same Show View entries.
 */
package hiro.yoshioka.wolfdbmanager;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * 既定のパースペクティブ(wolfdbmanager.perspective)。<br>
 * 左にエクスプローラ、中央にエディタ、下に結果・履歴・ログ、右にアウトラインと結果一覧を置く。
 */
public class PerspectiveFactory implements IPerspectiveFactory {

	/** 結果のビュー(二つ目のIDを付けて複数開く) */
	static final String[] RESULT_VIEWS = { "ResultSetViewID", "MultiResultSetViewID", "DiffResultSetViewID", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"ChartResultSetViewID", "FlashResultSetViewID", "SessionViewID", "CountReportViewID" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/** メニューの Show View に出すビュー */
	static final String[] SHORTCUTS = { "ExplorerID", "HistoryViewID", "ResultListsViewID", "ErrorViewID", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"RhinoViewID", "GuessNumberViewID", IPageLayout.ID_PROP_SHEET, IPageLayout.ID_PROBLEM_VIEW, //$NON-NLS-1$ //$NON-NLS-2$
			IPageLayout.ID_PROJECT_EXPLORER, IPageLayout.ID_OUTLINE, IPageLayout.ID_PROGRESS_VIEW };

	public void createInitialLayout(IPageLayout layout) {
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(true);

		// The ratio is the share given to the top or left part of the split. At 0.22 the explorer
		// folder gets 22% of the width, the editor keeps 62% above the bottom folder, and it keeps
		// 78% left of the right folder.
		IFolderLayout left = layout.createFolder("left", IPageLayout.LEFT, 0.22f, editorArea); //$NON-NLS-1$
		left.addView("ExplorerID"); //$NON-NLS-1$
		left.addView(IPageLayout.ID_PROJECT_EXPLORER);

		IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.62f, editorArea); //$NON-NLS-1$
		bottom.addView("HistoryViewID"); //$NON-NLS-1$
		// Each result view gets two placeholders: id:* catches every instance opened with a
		// secondary id, and the bare id catches the instance opened without one.
		for (String id : RESULT_VIEWS) {
			bottom.addPlaceholder(id + ":*"); //$NON-NLS-1$
			bottom.addPlaceholder(id);
		}
		bottom.addPlaceholder("ErrorViewID"); //$NON-NLS-1$
		bottom.addPlaceholder("RhinoViewID"); //$NON-NLS-1$
		bottom.addPlaceholder(IPageLayout.ID_PROP_SHEET);
		bottom.addPlaceholder(IPageLayout.ID_PROBLEM_VIEW);
		bottom.addPlaceholder(IPageLayout.ID_PROGRESS_VIEW);

		IFolderLayout right = layout.createFolder("right", IPageLayout.RIGHT, 0.78f, editorArea); //$NON-NLS-1$
		right.addPlaceholder(IPageLayout.ID_OUTLINE);
		right.addPlaceholder("ResultListsViewID"); //$NON-NLS-1$
		right.addPlaceholder("GuessNumberViewID"); //$NON-NLS-1$

		// Adds the Show View menu entries, and the perspective shortcut lets the user switch to
		// the table list perspective.
		for (String id : SHORTCUTS) {
			layout.addShowViewShortcut(id);
		}
		layout.addPerspectiveShortcut(TableListPerspectiveFactory.ID);
	}
}
