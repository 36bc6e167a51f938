package hiro.yoshioka.ui.view;

import hiro.yoshioka.wolfdbmanager.Application;

public abstract class SingleResultSetView extends AbsResultSetView {

	/**
	 * Indices of the rows currently selected in the view.
	 */
	public abstract int[] getSelectionIndices();

	/**
	 * Reset the ResultSet list when a viewer is added or removed.
	 */
	protected final void resetResultSetLists() {

		// The refresh is handed to Application.exec. It does nothing when no ResultListsView is
		// open.
		Application.exec(new Runnable() {
			@Override
			public void run() {
				ResultListsView navi;
				navi = (ResultListsView) Application
						.findActiveView(ResultListsView.ID);
				if (navi != null) {
					navi.resetResultSet();
				}
			}

		});

	}
}
