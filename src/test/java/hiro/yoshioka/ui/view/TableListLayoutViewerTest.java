/*
 * Gives TableListLayoutViewer a view site made of dynamic proxies. By return type, they answer
 * with the action bars, a tool bar manager or the shell, and with null for everything else. The
 * view then runs in a real SWT shell. The first test presses the view's first tool bar action four
 * times and collects the layout names shown. The second test sets the same two-table schema twice
 * and counts the figures drawn.
 */
package hiro.yoshioka.ui.view;

import static org.junit.Assert.assertEquals;

import hiro.yoshioka.gef.model.Schema;
import hiro.yoshioka.gef.model.Table;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.xml.DBTableValue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.junit.Test;

/**
 * The table-layout view as its site shows it: the tool bar entry walks through its layouts.
 */
public class TableListLayoutViewerTest {

	@Test
	public void toolBarCyclesThroughTheFourLayouts() throws Exception {
		final ToolBarManager toolBar = new ToolBarManager();
		// Every call returning IToolBarManager gets the one shared toolBar, so the actions the
		// view contributes land where the test can run them.
		final IActionBars bars = (IActionBars) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IActionBars.class }, (proxy, m, args) -> m.getReturnType() == IToolBarManager.class ? toolBar : null);
		IViewSite site = (IViewSite) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IViewSite.class },
				(proxy, m, args) -> m.getReturnType() == IActionBars.class ? bars : null);
		Shell shell = new Shell();
		try {
			TableListLayoutViewer view = new TableListLayoutViewer();
			view.init(site);
			view.createPartControl(shell);
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < 4; i++) {
				((ActionContributionItem) toolBar.getItems()[0]).getAction().run();
				// Strips everything up to the last dot, keeping the simple class name.
				names.add(view.layoutName.getText().replaceAll(".*\\.", ""));
			}
			// The starting layout is not asserted, so the names are sorted. Four distinct names
			// after four presses show that each layout is visited once.
			names.sort(null);
			assertEquals("[GridLayoutAlgorithm, RadialLayoutAlgorithm, SpringLayoutAlgorithm, TreeLayoutAlgorithm]",
					names.toString());
		} finally {
			// Disposing the display also disposes the shell and its widgets.
			shell.getDisplay().dispose();
		}
	}

	@Test
	public void runningTheLayoutAgainKeepsOneNodePerTable() throws Exception {
		final Shell shell = new Shell();
		final IActionBars bars = (IActionBars) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IActionBars.class }, (proxy, m, args) -> m.getReturnType() == IToolBarManager.class ? new ToolBarManager() : null);
		IViewSite site = (IViewSite) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IViewSite.class },
				(proxy, m, args) -> m.getReturnType() == IActionBars.class ? bars : m.getReturnType() == Shell.class ? shell : null);
		try {
			Schema schema = new Schema();
			for (String name : new String[] { "EMP", "DEPT" }) {
				// Each table gets its own schema; only its name and type matter to the graph.
				DBTable t = new DBTable(new DBSchema(null));
				t.setName(name);
				t.setTableType("TABLE");
				schema.addTable(new Table(new DBTableValue(t), schema));
			}
			TableListLayoutViewer view = new TableListLayoutViewer();
			view.init(site);
			view.createPartControl(shell);
			// The first child that createPartControl puts into the shell is the graph canvas.
			FigureCanvas graph = (FigureCanvas) shell.getChildren()[0];
			// LayoutAction fills the view it reuses again on each run
			for (int i = 0; i < 2; i++) {
				view.setInput(schema);
				view.reset(new Point(400, 300));
			}
			// Two runs over two tables leave two figures, not four.
			assertEquals(2, graph.getContents().getChildren().size());
		} finally {
			shell.getDisplay().dispose();
		}
	}
}
