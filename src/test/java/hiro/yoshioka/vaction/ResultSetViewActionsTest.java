package hiro.yoshioka.vaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.util.LocalDatabases;
import hiro.yoshioka.sql.util.LocalDatabases.Db;
import hiro.yoshioka.ui.view.ResultSetView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The result views' tool-bar actions, run the way their buttons run them (a
 * button runs its action only while enabled). The view's query and write-back are counted, not run.
 */
public class ResultSetViewActionsTest {

	/**
	 * An array, so the anonymous view can count refresh calls on a final field.
	 */
	private final int[] fRefreshed = new int[1];

	private final ResultSetView fView = new ResultSetView() {
		@Override
		public void refresh() {
			fRefreshed[0]++;
		}

		@Override
		public boolean reflect() {
			return true;
		}
	};

	/** Refresh stays enabled, so a second change in the database can be shown too. */
	@Test
	public void refreshRunsAgain() {
		ResultSetRefreshAction refresh = new ResultSetRefreshAction();
		refresh.init(fView);
		Action button = new Action() {
		};
		// Two presses, each checking enabled first as a button does, so a refresh that disabled
		// itself would count only once.
		for (int i = 0; i < 2; i++) {
			if (button.isEnabled()) {
				refresh.run(button);
			}
		}
		assertEquals(2, fRefreshed[0]);
	}

	/** Under auto-commit the view is read again after the "Auto commited." notice. */
	@Test
	public void autoCommitWriteBackRefreshesTheView() throws Exception {
		LocalDatabases.startServer();
		// A unique name keeps this definition from clashing with ones registered by earlier runs.
		ConnectionProperties p = LocalDatabases.newDefinition(Db.SQLITE, LocalDatabases.uniqueName("E_AC"), true);
		LocalDatabases.register(p);
		fView.setConnectionPropertiesDisplay(p.getDisplayString());
		ResultSetReflectAction reflect = new ResultSetReflectAction();
		reflect.init(fView);
		final Display display = new Display();
		try {
			// closes the notice
			display.timerExec(500, new Runnable() {
				public void run() {
					for (Shell s : display.getShells()) {
						s.close();
					}
				}
			});
			reflect.run(new Action() {
			});
		} finally {
			display.dispose();
		}
		assertEquals(1, fRefreshed[0]);
	}

	/** Compare is enabled only while exactly two results are selected. */
	@Test
	public void compareNeedsTwoResults() {
		ResultSetCompareAction compare = new ResultSetCompareAction();
		Action button = new Action() {
		};
		// A single selected result must leave the button disabled.
		compare.selectionChanged(button, new StructuredSelection("A"));
		assertFalse(button.isEnabled());
		compare.selectionChanged(button, new StructuredSelection(new Object[] { "A", "B" }));
		assertTrue(button.isEnabled());
	}
}
