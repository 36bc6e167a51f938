package hiro.yoshioka.ui.view;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.junit.Test;

/**
 * The table-layout view (J39) as its site shows it: the tool bar entry walks through its layouts.
 */
public class TableListLayoutViewerTest {

	@Test
	public void toolBarCyclesThroughTheFourLayouts() throws Exception {
		final ToolBarManager toolBar = new ToolBarManager();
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
				names.add(view.layoutName.getText().replaceAll(".*\\.", ""));
			}
			names.sort(null);
			assertEquals("[GridLayoutAlgorithm, RadialLayoutAlgorithm, SpringLayoutAlgorithm, TreeLayoutAlgorithm]",
					names.toString());
		} finally {
			shell.getDisplay().dispose();
		}
	}
}
