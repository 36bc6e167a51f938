/*
 * Sets up and tears down the main window. Before it opens, the window size is read from
 * preferences and the recent-editor history is read from an XML file; on close, both are written
 * back. After it opens, the status line's message label is taken by reflection, and the static
 * setters then colour it. Restored bounds are tracked on resize, action sets are adjusted, and a
 * deferred task shows views and the project explorer. The status line manager stored in
 * createActionBarAdvisor is shared with that deferred label lookup.
 */
package hiro.yoshioka.wolfdbmanager;

import hiro.yoshioka.preferences.PreferenceUtil;
import hiro.yoshioka.sql.ui.editor.SQLColorProvider;
import hiro.yoshioka.wolfdbmanager.resource.ImageManager;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Dictionary;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.EditorHistory;
import org.eclipse.ui.internal.EditorHistoryItem;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * ワークベンチウィンドウの設定やコントロールを表すっぽい
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	/**
	 * コンストラクタ
	 * 
	 * @param configurer
	 */
	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	/**
	 * アクションバーのアドバイザを作成して返す
	 * 
	 * @param configurer
	 *            ActionBarConfigurer
	 * @return ActionBarAdvisor
	 */
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		// sm is static and read later by the async runnable in postWindowOpen; the workbench
		// creates the action bar advisor while it builds the window, so this runs first.
		sm = (StatusLineManager) configurer.getStatusLineManager();
		return new ApplicationActionBarAdvisor(configurer);
	}

	/**
	 * ウインドウを開く前の設定 <br>
	 * ウィンドウサイズの設定<br>
	 * 前回開いたファイルの設定<br>
	 * をする
	 */
	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();

		{
			// These keys are the ones postWindowClose writes, so the window reopens at its last
			// restored size.
			int width = PreferenceUtil.getInt("WINDOW_WIDTH");
			int height = PreferenceUtil.getInt("WINDOW_HEIGHT");
			configurer.setInitialSize(new Point(width, height));
		}

		// ウィンドウの表示設定
		configurer.setShowCoolBar(true);
		configurer.setShowStatusLine(true);
		configurer.setShowPerspectiveBar(true);
		configurer.setTitle(TITLE);
		configurer.setShowProgressIndicator(true);

		{
			IPreferenceStore apiStore = PlatformUI.getPreferenceStore();
			apiStore.setValue("DOCK_PERSPECTIVE_BAR", "TOP_LEFT");
		}

		IPerspectiveRegistry reg = WorkbenchPlugin.getDefault().getPerspectiveRegistry();

		reg.getPerspectives();

		FileReader reader = null;
		try {
			// 前回開いたファイルの設定
			reader = new FileReader(RECENTLY_OPEND_FILE);
			XMLMemento memento = XMLMemento.createReadRoot(reader);
			EditorHistory history = ((Workbench) getWindowConfigurer().getWindow().getWorkbench()).getEditorHistory();
			history.restoreState(memento);

		} catch (FileNotFoundException e) {
			fLogger.warn(e.getMessage());
		} catch (Exception e) {
			fLogger.warn("", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					fLogger.warn("", e);
				}
			}
		}
	}

	/**
	 * 窓作成
	 */
	public void postWindowCreate() {
		super.postWindowCreate();
		IWorkbenchPage page = Application.getWorkbenchPage();
		// テーブル一覧のパースペクティブを一度開いてから既定のパースペクティブに戻す
		page.setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId("TableListPerspectiveID"));

		// The id matches ApplicationWorkbenchAdvisor's initial perspective, so the window ends on
		// its startup perspective.
		page.setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId("wolfdbmanager.perspective"));
	}

	/**
	 * ビューとエディタのクローズ <BR>
	 * ウィンドが閉まる前に実行
	 * 
	 */
	public boolean preWindowShellClose() {
		// Editors and views are closed before delegating, and super's result still decides whether
		// the shell may close.
		Application.closeAllEditors();
		Application.closeAllViews();
		return super.preWindowShellClose();
	}

	/** 最大化・最小化していない時の最新のシェルの大きさ */
	Rectangle latestShellRectangle;

	/**
	 * 後処理<br>
	 * ウィンドウサイズの保存<br>
	 * <br>
	 * 最後に開いたファイルの一覧をセットしてファイルに保存<br>
	 */
	public void postWindowClose() {
		SQLColorProvider.getInstance().dispose();
		// Stays null if the shell was never resized while restored, and then the stored size is
		// left as it was.
		if (latestShellRectangle != null) {
			PreferenceUtil.setInt("WINDOW_WIDTH", latestShellRectangle.width);
			PreferenceUtil.setInt("WINDOW_HEIGHT", latestShellRectangle.height);
		}

		ResourceMarker.deleteZeroFiles();

		// 以前に開いたファイルのセット
		XMLMemento memento = XMLMemento.createWriteRoot("hogeeee");
		EditorHistory history = ((Workbench) getWindowConfigurer().getWindow().getWorkbench()).getEditorHistory();

		EditorHistoryItem[] items = history.getItems();
		for (int i = 0; i < items.length; i++) {
			// History entries whose name starts with "s__" are removed before saving, so they are
			// not restored at the next launch.
			if (items[i].getName().startsWith("s__")) {
				history.remove(items[i]);
			}
		}
		history.saveState(memento);

		PrintWriter out = null;
		try {
			// Overwrites the file read in preWindowOpen; a write failure is only logged, and
			// closing goes on to super.postWindowClose.
			out = new PrintWriter(new FileWriter(RECENTLY_OPEND_FILE));
			memento.save(out);
		} catch (IOException e) {
			fLogger.warn("", e);
		} finally {
			if (out != null) {
				out.close();
			}
		}
		super.postWindowClose();
	}

	private static final String RECENTLY_OPEND_FILE = "recentlyOpend.xml";

	/**
	 * Defaults only: the static block below runs after these initializers and replaces all three.
	 */
	public static String VER = "ver 1.0";
	public static String NAME = "Wolf";
	public static String TITLE = NAME + " DB Manager2 " + VER;

	/** ステータスバーのmanager */
	private static StatusLineManager sm;

	/**
	 * ステータスバーにグラデーションの背景をセット
	 * 
	 * @param colors
	 * @param percents
	 */
	public static void setStatusImage(Color[] colors, int[] percents) {
		try {
			// label stays null until the lookup in postWindowOpen succeeds, so calls before then
			// do nothing; any error from the widget, such as a disposed label, is printed and
			// swallowed.
			if (label != null) {
				label.setBackground(colors, percents);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * ステータスバーに色をセット
	 * 
	 * @param color
	 */
	public static void setStatusBackground(Color color) {
		try {
			if (label != null) {
				label.setBackground(color);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * ステータスバーにイメージをセット
	 * 
	 * @param img
	 */
	public static void setStatusImage(Image img) {
		try {
			if (label != null) {
				label.setBackground(img);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/*
	 * Get status image control in status manager
	 */

	static CLabel label;

	/** ロガー */
	protected static Log fLogger = LogFactory.getLog(ApplicationWorkbenchWindowAdvisor.class.getClass());

	static {
		// Reads the defining bundle's manifest headers once, at class load. For example,
		// Bundle-Name Wolf and Bundle-Version 1.2.0 give the title "Wolf ver1.2.0 [Alpha
		// Release]". preWindowOpen reads TITLE, so this value is set by then.
		IProduct product = Platform.getProduct();
		Dictionary dic = product.getDefiningBundle().getHeaders();
		VER = "ver" + dic.get("Bundle-Version");
		NAME = dic.get("Bundle-Name") + "";
		TITLE = NAME + " " + VER + " [Alpha Release]";
	}

	/**
	 * open後の処理<br>
	 * ステータスイメージの設定<br>
	 * リスナーの設定<br>
	 * アクションセットの表示非表示<br>
	 * ビューやResourceNavigatorの設定<br>
	 */
	public void postWindowOpen() {

		// On 4.x the status line control is created after the window opens, so its label is taken
		// once the events pending now have run.
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				// The message label is a private field of the status line control, reached by
				// reflection. If the field is missing or the cast fails, the error is logged, the
				// log colour is not reset, and the status image call below does nothing while
				// label is null.
				Control con = sm.getControl();
				try {
					// ステータスバーのメッセージラベルをリフレクションで取得
					Field field = con.getClass().getDeclaredField("fMessageLabel");
					field.setAccessible(true);
					label = (CLabel) field.get(con);
					Application.resetLogColor();
				} catch (Throwable e) {
					fLogger.warn("", e);
				}
				setStatusImage(ImageManager.getStatusImage());
			}
		});

		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		ImageManager.setShellImages(getWindowConfigurer().getWindow().getShell());
		Shell shell = configurer.getWindow().getShell();

		Application.setDefaultShell(shell);

		shell.addControlListener(new ControlAdapter() {
			// Only bounds from a shell that is neither maximized nor minimized are kept, so the
			// size saved at close is the restored size.
			public void controlResized(ControlEvent e) {
				Shell me = e.display.getActiveShell();
				if (!me.getMaximized() && !me.getMinimized()) {
					latestShellRectangle = me.getBounds();
				}
			}
		});

		IWorkbenchPage page = Application.getWorkbenchPage();

		// アクションセットの非表示
		page.hideActionSet("org.eclipse.ui.edit.text.actionSet.annotationNavigation");
		page.hideActionSet("org.eclipse.ui.edit.text.actionSet.navigation");
		page.hideActionSet("org.eclipse.ui.edit.text.actionSet.convertLineDelimitersTo");
		page.hideActionSet("org.eclipse.ui.actionSet.openFiles");

		// アクションセットの表示
		page.showActionSet("org.eclipse.ui.edit.text.actionSet.presentation");
		// The remaining view setup is deferred through Application.timer_exec with 800; inside it,
		// any exception is logged and skips the steps after it.
		Application.timer_exec(800, new Runnable() {
			public void run() {
				try {
					IWorkbenchPage page = Application.getWorkbenchPage();
					page.showView(org.eclipse.ui.IPageLayout.ID_PROP_SHEET);
					page.showView(org.eclipse.ui.IPageLayout.ID_PROBLEM_VIEW);
					ResourceMarker.createResource();
					// Reuses an open Project Explorer if there is one, otherwise opens it. The
					// project from ResourceMarker.getMyProject is then expanded and the selection
					// is cleared.
					CommonNavigator navi = (CommonNavigator) Application.findActiveView(org.eclipse.ui.IPageLayout.ID_PROJECT_EXPLORER);
					if (navi == null) {
						navi = (CommonNavigator) page.showView(org.eclipse.ui.IPageLayout.ID_PROJECT_EXPLORER);
					}
					Object[] p = new Object[1];
					p[0] = ResourceMarker.getMyProject();
					navi.getCommonViewer().setExpandedElements(p);
					navi.getCommonViewer().setSelection(new StructuredSelection());
				} catch (Throwable e) {
					fLogger.warn("", e);
				}
			}
		});
	}
}
