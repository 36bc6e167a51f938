/*
 * Shows two sets of query results side by side for comparison. A horizontal sash holds a left and
 * a right tab folder, and each tab wraps one SimaPureViewer for one result set. The public
 * setInput splits each DiffToResultSetDataHolder into a left holder, a right holder and a diff
 * message; the private overload then disposes the old tabs and rebuilds both folders through
 * resetView. Selecting a tab in either folder selects the same index in the other and shows that
 * index's diff message. createPartControl must run before setInput or setFocus, because both use
 * the folders.
 */
package hiro.yoshioka.ui.view;

import hiro.yoshioka.preferences.PreferenceUtil;
import hiro.yoshioka.sdh.diff.DiffToResultSetDataHolder;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.ui.view.internal.SimaPureViewer;
import hiro.yoshioka.vaction.SelectAndDiffExecuteAction;
import hiro.yoshioka.wolfdbmanager.Application;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class DiffResultSetView extends ViewPart implements
	hiro.yoshioka.ui.view.IResultSetView {

	/** ロガー */
	transient protected Log fLogger = LogFactory.getLog(getClass());
	/**
	 * ビューのID
	 */
	public static final String ID = "DiffResultSetViewID";

	/** フォルダ１ */
	private CTabFolder fFolder1;
	/** フォルダ２ */
	private CTabFolder fFolder2;

	/** ステータスバー */
	CLabel statusLine;

	/** 親SQLストリングを保持 */
	String[] fSQLStatements;

	/** 対応テーブルを保持 */
	int[][] fMatchingPos;

	/** 差分メッセージ */
	String[] diffMessages;

	/** ResultSetDataHolder1 */
	private ResultSetDataHolder2[] fResultSetDataHolder1;
	/** ResultSetDataHolder2 */
	private ResultSetDataHolder2[] fResultSetDataHolder2;

	/**
	 * The last array passed to the public setInput; the two holder arrays and diffMessages are
	 * built from it, one entry per index.
	 */
	private DiffToResultSetDataHolder[] drhs;

	/**
	 * Viewers in the order their tabs were created; setInput clears and refills both lists.
	 */
	ArrayList<SimaPureViewer> fViewerList1 = new ArrayList<SimaPureViewer>();
	ArrayList<SimaPureViewer> fViewerList2 = new ArrayList<SimaPureViewer>();

	private String connectionDisplayString;
	private String targetConnectionDisplayString;

	/**
	 * Prefix shown before " :: " and the diff message in the status label; it starts empty so the
	 * label never begins with "null".
	 */
	private String message = "";

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return drhs を戻します。
	 */
	public DiffToResultSetDataHolder[] getDrhs() {
		return drhs;
	}

	/**
	 * 次の差分を無効にする.
	 */
	public void disableNextDiff() {
		// find returns no item when the action is absent from the toolbar; the instanceof check
		// then skips the disable.
		IContributionItem item = getViewSite().getActionBars()
			.getToolBarManager().find(SelectAndDiffExecuteAction.ID);

		if (item instanceof ActionContributionItem) {
			ActionContributionItem cItem = (ActionContributionItem) item;
			cItem.getAction().setEnabled(false);
		}
	}

	public void createPartControl(Composite parent) {
		// （１）メイン
		// （２）ステータスバー
		// （３）結果
		// 　　３－１）対象側
		// ３－２）比較側
		Composite main = new Composite(parent, SWT.NONE);
		// One column with zero margins and spacing, so the status label sits directly on top of
		// the sash.
		GridLayout gl = new GridLayout(1, false);
		gl.verticalSpacing = 0;
		gl.marginBottom = 0;
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		main.setLayout(gl);

		// ステータス
		statusLine = new CLabel(main, SWT.NONE);
		statusLine.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// 対象
		SashForm sash = new SashForm(main, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 対象側
		fFolder1 = createTab(sash);
		// 比較側
		fFolder2 = createTab(sash);

		// タブの同期を取る
		// TabFolderの選択イベントを取得
		fFolder1.addSelectionListener(new MySelection(fFolder1, fFolder2));
		// Each folder mirrors its selection onto the other. A selection set from code raises no
		// SWT selection event, so the two listeners do not trigger each other.
		fFolder2.addSelectionListener(new MySelection(fFolder2, fFolder1));

		// Relative weights: the left folder gets about 30% of the width and the right folder about
		// 70%.
		sash.setWeights(new int[] { 3, 7 });
	}

	private CTabFolder createTab(Composite parent) {
		CTabFolder ctab = new CTabFolder(parent, SWT.BORDER);
		// カーブ
		ctab.setSimple(false);
		// 下側指定
		ctab.setTabPosition(SWT.BOTTOM);

		// Vertical gradient (last argument true) for the selected tab, from the title background
		// colour to its gradient colour at 70% of the height.
		ctab.setSelectionBackground(new Color[] {
			getViewSite().getShell().getDisplay()
				.getSystemColor(SWT.COLOR_TITLE_BACKGROUND),
			getViewSite().getShell().getDisplay()
				.getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT), },
			new int[] { 70 }, true);
		ctab.setSelectionForeground(getViewSite().getShell().getDisplay()
			.getSystemColor(SWT.COLOR_WHITE));

		return ctab;
	}

	@Override
	public void setPartName(String partName) {
		super.setPartName(partName);
	}

	private void resetView(CTabFolder folder, ResultSetDataHolder2[] holders,
		ArrayList<SimaPureViewer> viewers, boolean isVirtual, boolean isHeader) {
		// 結果セットの数分ループ
		for (int i = 0; i < holders.length; i++) {
			// An exception for one holder is logged, and the loop carries on with the next holder.
			try {
				fLogger.debug("LOOP [" + i + "/" + holders.length + "]");
				// タブを作成
				CTabItem tabItem = new CTabItem(folder, SWT.NULL);
				// タブテキストの取得
				String tabName = holders[i].getTableNameE();

				// A table name that is not blank after trimming overrides getTableNameE. If both
				// names are empty, the fourth holder (i = 3) gets the tab text "T_3".
				if (holders[i].getTableName().trim().length() > 0) {
					tabName = holders[i].getTableName();
				}

				if (tabName.length() == 0) {
					tabName = "T_" + i;
				}

				fLogger.debug(" tabName3[" + tabName + "]");

				tabItem.setText(tabName);

				SimaPureViewer viewer = new SimaPureViewer(folder,
					PreferenceUtil.getBoolean("BOOLEAN_VIEWER_SWING"),
					isVirtual, true);

				viewer.setInput(holders[i], isHeader);

				tabItem.setControl(viewer.getControl());

				viewers.add(viewer);

			} catch (Exception e) {
				fLogger.warn("", e);
			}
		}

		// Selects the first tab, unless the holders array was empty and no tab exists.
		if (folder.getItemCount() > 0) {
			folder.setSelection(0);
		}
	}

	/**
	 * インプット
	 * 
	 * @param drhs
	 *            差分結果
	 */
	public void setInput(DiffToResultSetDataHolder[] drhs, boolean isVirtual) {
		this.drhs = drhs;

		// Arrays are sized to drhs. An empty drhs leaves both folders empty, and setFocus then
		// skips the status update.
		fResultSetDataHolder1 = new ResultSetDataHolder2[drhs.length];
		fResultSetDataHolder2 = new ResultSetDataHolder2[drhs.length];

		diffMessages = new String[drhs.length];

		for (int i = 0; i < drhs.length; i++) {
			// The casts throw ClassCastException unless both targets are ResultSetDataHolder2
			// instances.
			fResultSetDataHolder1[i] = (ResultSetDataHolder2) drhs[i]
				.getLeftTarget();
			fResultSetDataHolder2[i] = (ResultSetDataHolder2) drhs[i]
				.getRightTarget();

			diffMessages[i] = drhs[i].getDiffInfomation();
		}

		setInput(fResultSetDataHolder1, fResultSetDataHolder2, diffMessages,
			isVirtual);
	}

	/**
	 * インプット
	 * 
	 * @param resultSetDataHolder1
	 * @param resultSetDataHolder2
	 */
	private void setInput(ResultSetDataHolder2[] resultSetDataHolder1,
		ResultSetDataHolder2[] resultSetDataHolder2, String[] diffMessages,
		boolean isVirtual) {

		// Each tab's control is disposed before the tab itself, because disposing a CTabItem
		// leaves its control alive.
		fViewerList1.clear();
		CTabItem[] items = fFolder1.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getControl() != null) {
				items[i].getControl().dispose();
			}
			items[i].dispose();
		}

		fViewerList2.clear();
		items = fFolder2.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getControl() != null) {
				items[i].getControl().dispose();
			}
			items[i].dispose();
		}

		this.diffMessages = diffMessages;

		resetView(fFolder1, resultSetDataHolder1, fViewerList1, isVirtual,
			false);
		resetView(fFolder2, resultSetDataHolder2, fViewerList2, isVirtual,
			false);

		// These arrays are stored only after the rebuild; getInput and getResultSetDataHolders
		// return them.
		fResultSetDataHolder1 = resultSetDataHolder1;
		fResultSetDataHolder2 = resultSetDataHolder2;

		setFocus();
	}

	/**
	 * Index 0 holds the left-side holders and index 1 the right-side ones.
	 */
	public ResultSetDataHolder2[][] getInput() {
		return new ResultSetDataHolder2[][] { fResultSetDataHolder1,
			fResultSetDataHolder2 };
	}

	/**
	 * フォーカス
	 */
	public void setFocus() {
		// Focus goes to the right-side viewer of the selected tab. Index -1 (no tab selected) or
		// an index beyond the list is only logged.
		int selIdx = fFolder2.getSelectionIndex();
		if (fViewerList2.size() > selIdx && selIdx >= 0) {
			fViewerList2.get(selIdx).setFocus();
		} else {
			fLogger.debug("fFolder2.getSelectionIndex["
				+ selIdx + "] fViewerList2#size["
				+ fViewerList2.size() + "]");
		}

		// Always shows diff message 0, which matches the first tab that resetView selects. With
		// message "A" and diff "B", the label reads "A :: B".
		if (diffMessages != null && diffMessages.length > 0) {
			statusLine.setText(message + " :: " + diffMessages[0]);
			Application.setStatus(diffMessages[0]);
		}
	}

	/**
	 * タブ選択リスナ.
	 */
	class MySelection extends SelectionAdapter {
		CTabFolder me;
		CTabFolder you;

		public MySelection(CTabFolder me, CTabFolder you) {
			this.me = me;
			this.you = you;
		}

		public void widgetSelected(SelectionEvent e) {
			try {
				you.setSelection(me.getSelectionIndex());

				// The selected index is checked against the length of diffMessages before use; any
				// exception in this handler is swallowed.
				if (diffMessages != null && diffMessages.length > 0
					&& me.getSelectionIndex() < diffMessages.length) {
					statusLine.setText(message + " :: "
						+ diffMessages[me.getSelectionIndex()]);
					Application.setStatus(diffMessages[me.getSelectionIndex()]);
				}

			} catch (Exception exception) {
				// 何もしない.
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public ResultSetDataHolder2[] getResultSetDataHolders() {
		// TODO 戻り値要考慮！？
		return fResultSetDataHolder2;
	}

	public void setSQLStatements(String[] strings) {
		this.fSQLStatements = strings;
	}

	/** {@inheritDoc} */
	@Override
	public String[] getSQLStatements() {
		return fSQLStatements;
	}

	public void setMatchingPos(int[][] pos) {
		this.fMatchingPos = pos;
	}

	/** {@inheritDoc} */
	@Override
	public int[][] getMatchingPos() {
		return this.fMatchingPos;
	}

	/** {@inheritDoc} */
	@Override
	public void adjustDatum() {
		try {
			System.out.println("adjustDatum");
			// Works on the right folder's selected viewer; a bad index throws, and the Throwable
			// is caught and printed.
			fViewerList2.get(fFolder2.getSelectionIndex()).adjustDatum();
		} catch (Throwable e) {
			// Throwable なので 注意コメント出しとく。
			e.printStackTrace();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void selectAll() {
		// There is no catch here: with no tab selected the index is -1, and ArrayList.get throws
		// IndexOutOfBoundsException to the caller.
		fViewerList2.get(fFolder2.getSelectionIndex()).selectAll();
	}

	/** {@inheritDoc} */
	@Override
	public void adjustHeader() {
		try {
			fViewerList2.get(fFolder2.getSelectionIndex()).adjustHeader();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void adjustArea() {
		try {
			fViewerList2.get(fFolder2.getSelectionIndex()).adjustArea();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** {@inheritDoc} */
	@Override
	public String getConnectionPropertiesDisplay() {
		return connectionDisplayString;
	}

	/** {@inheritDoc} */
	@Override
	public void setConnectionPropertiesDisplay(String connectionDisplayString) {
		this.connectionDisplayString = connectionDisplayString;
	}

	/**
	 * The target connection string is kept apart from connectionDisplayString and is only read and
	 * written through these two methods.
	 */
	public String getTargetConnectionDisplayString() {
		return targetConnectionDisplayString;
	}

	/**
	 * @param displayString
	 *            接続先情報文字列
	 */
	public void setTargetConnectionPropertiesDisplay(String displayString) {
		targetConnectionDisplayString = displayString;
	}

}
