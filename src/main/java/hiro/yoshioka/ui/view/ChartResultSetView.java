/*
 * Result-set view that shows a table viewer on the left of a horizontal sash and, when the comment
 * info lists charts, one chart canvas per entry on the right. createPartControl must run before
 * setInput. setInput builds the charts, configures the viewer from the comment info, pads
 * updatable holders with blank rows and then hands the holder to the viewer. The adjust methods
 * pass the same holder to the viewer again in different sizing modes.
 */
package hiro.yoshioka.ui.view;

import hiro.yoshioka.chart.ChartInfo;
import hiro.yoshioka.chart.PieChartInfo;
import hiro.yoshioka.chart.TimeChartInfo;
import hiro.yoshioka.sdh.RDHTableViewer;
import hiro.yoshioka.sdh.StringRecordData;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.util.CommentInfo;
import hiro.yoshioka.ui.view.internal.AbstractChartBuilder;
import hiro.yoshioka.ui.view.internal.ChartCanvas;
import hiro.yoshioka.ui.view.internal.DateTimeChartBuilder;
import hiro.yoshioka.ui.view.internal.PieChartBuilder;
import hiro.yoshioka.wolfdbmanager.Application;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.birt.chart.model.Chart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ChartResultSetView extends SingleResultSetView {
	protected RDHTableViewer fViewer;

	public static final String ID = "ChartResultSetViewID"; //$NON-NLS-1$

	private Composite fChartComposite;

	Calendar c = Calendar.getInstance();

	SashForm sash;

	/** 一番最初のビューだったかどうか*/
	private boolean isFirstView = true;

	@Override
	public int[] getSelectionIndices() {
		return fViewer.getTable().getSelectionIndices();
	}

	@Override
	public void dispose() {
		resetResultSetLists();

		super.dispose();
	}

	@Override
	public void createPartControl(Composite parent) {
		// The sash's children are the table viewer first and the chart composite second. The
		// two-element weight arrays in setInput refer to them in that order.
		sash = new SashForm(parent, SWT.HORIZONTAL);
		fViewer = new RDHTableViewer(sash, SWT.VIRTUAL | SWT.HIDE_SELECTION
				| SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.MULTI);

		fChartComposite = new Composite(sash, SWT.BORDER);
		// The vertical FillLayout stacks several chart canvases from top to bottom.
		fChartComposite.setLayout(new FillLayout(SWT.VERTICAL));
	}

	/**
	 * Holds the chart canvases created by setInput. A later call that has charts disposes these
	 * before adding new ones.
	 */
	ArrayList<Composite> gList = new ArrayList<Composite>();

	public void setInput(ResultSetDataHolder2 holder, CommentInfo comInfo) {
		this.comInfo = comInfo;

		// Hyperlink support is cleared first so that an on-click action from earlier input does
		// not stay on when the new comment info has none.
		fViewer.setSupportHyperLink(null);
		// comInfo must be non-null here, because its chart list is read before any null check.
		List<ChartInfo> chartList = comInfo.getChartList();

		if (chartList.size() != 0) {
			// Charts start hidden, with weight 100 for the table and 0 for the charts. The timer
			// below changes this to 60/40, which gives the charts 40 percent of the width.
			sash.setWeights(new int[] { 100, 0 });

			// --- 優先的に既存のチャートをクリアします
			for (int i = 0; i < gList.size(); i++) {
				gList.get(i).dispose();
			}

			for (ChartInfo ci : chartList) {
				// Each chart reads its data from the new holder, so rdh is set before the chart is
				// built.
				ci.rdh = holder;
				Chart chart = createChart(ci);

				final ChartCanvas canvas = new ChartCanvas(fChartComposite, SWT.NONE);
				canvas.setChart(chart);

				// キャンバスの大きさを指定(この値を参照してピクセル→pointの変換率を計算する)
				canvas.setSize(800, 600);

				gList.add(canvas);//TODO 使い終わった情報の削除
			}
			// Display.getCurrent() requires this method to run on the UI thread. timerExec applies
			// the new weights after 500 ms, and any Throwable there is printed rather than thrown.
			Display.getCurrent().timerExec(500, new Runnable() {
				public void run() {
					try {
						sash.setWeights(new int[] { 60, 40 });
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
		} else {//--- チャートが無い場合は一覧のみ表示します
			sash.setWeights(new int[] { 100, 0 });
		}

		fViewer.setSupportChart(false);
		if(comInfo != null) {
			fViewer.setSupportChart(comInfo.supportBarGraph);
			fViewer.setMaxMultiLine(comInfo.supportMultiLine);

			//--- on click を指定された場合、クリックSQLを実行する操作を監視します。
			if(comInfo.hasOnClickEvent()) {
				fViewer.setSupportHyperLink(comInfo.createHyperLinkToProgramLaunchAction());
			}
		}

		this.fResultSetDataHolder = holder;

		// A null holder clears the viewer and returns before row padding, action enabling and the
		// status update.
		if (holder == null) {
			fViewer.setInput(null);
			return;
		}

		if(fResultSetDataHolder.isForUpdate()) {
			// An updatable result gets 50 blank rows appended, from 10 passes of 5 null rows each.
			for(int i=0;i<10;i++) {
				fResultSetDataHolder.addRow((StringRecordData[])null);
				fResultSetDataHolder.addRow((StringRecordData[])null);
				fResultSetDataHolder.addRow((StringRecordData[])null);
				fResultSetDataHolder.addRow((StringRecordData[])null);
				fResultSetDataHolder.addRow((StringRecordData[])null);
			}
		}

		// The reflect action is enabled or disabled only for the first input this view receives.
		// Later inputs leave it as it was set.
		if(isFirstView) {
			isFirstView = false;
			Application.setEnableAction(this, "ResultSetReflectActionID", fResultSetDataHolder.isForUpdate()); //$NON-NLS-1$
		}

		//---------------------------------------------------------------
		// RDHを処理させます。
		//---------------------------------------------------------------
		fViewer.setInputAdjustDatum(fResultSetDataHolder);

		// Insert-script export is enabled only when the holder has result-set metadata.
		Application.setEnableAction(this, "ResultSet2InsertScriptID", fResultSetDataHolder.hasResultSetMetaData()); //$NON-NLS-1$
		Application.setStatus( "estimatedTime[" + fResultSetDataHolder.getFormattedWrapTime() + "sec]" );

		resetResultSetLists();
	}

	private Chart createChart(ChartInfo chartInfo) {
		AbstractChartBuilder builder = null;

		// Any ChartInfo that is not a PieChartInfo is cast to TimeChartInfo. Any other subtype
		// fails here with a ClassCastException.
		if (chartInfo instanceof PieChartInfo) {
			builder = new PieChartBuilder((PieChartInfo) chartInfo);
		} else {
			builder = new DateTimeChartBuilder((TimeChartInfo) chartInfo);
		}
		builder.build();

		return builder.getChart();
	}

	@Override
	public void setFocus() {
		fChartComposite.setFocus();
		// The table gets focus last, so it ends up holding keyboard focus.
		fViewer.getTable().setFocus();
	}

	@Override
	public void selectAll() {
		// 全選択操作
		fViewer.doOperation(6);
	}

	@Override
	public void adjustDatum() {
		fViewer.setInputAdjustDatum(fResultSetDataHolder);
	}

	@Override
	public void adjustHeader() {
		fViewer.setInputAdjustHeader(fResultSetDataHolder);
	}

	@Override
	public void adjustArea() {
		fViewer.setInputAdjustArea(fResultSetDataHolder);
	}

	/**
	 * There is no cell editor to commit, so reflect() goes straight to building statements.
	 */
	@Override
	void lostFocus() {
		//--- ここでは未実装です
	}

}
