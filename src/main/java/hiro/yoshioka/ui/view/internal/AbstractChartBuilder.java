/*
 * Base for chart builders: subclasses create the BIRT chart and add its series, and build calls
 * those steps in a fixed order.
 */
package hiro.yoshioka.ui.view.internal;

import hiro.yoshioka.chart.ChartInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.attribute.ChartDimension;

/**
 * ChartInfo から BIRT のチャートのモデルを組み立てる抽象クラスです。build() がチャートの作成、
 * 描画域・凡例・横軸の系列・縦軸の系列の順に組み立てます。
 */
public abstract class AbstractChartBuilder {

	/**
	 * getClass() names the logger after the concrete subclass.
	 */
	protected Log log = LogFactory.getLog(getClass());

	protected ChartInfo chartInfo;

	protected Chart chart;

	public AbstractChartBuilder(ChartInfo chartInfo) {
		this.chartInfo = chartInfo;
	}

	/**
	 * チャートを組み立てます。
	 */
	public void build() {
		// createChart must assign chart, because the next lines use it straight away and would
		// fail on null.
		createChart();
		chart.setDimension(ChartDimension.TWO_DIMENSIONAL_LITERAL);
		chart.getTitle().setVisible(false);
		buildPlot();
		buildLegend();
		// Categories are built before values, so subclasses can have buildYSeries use objects that
		// buildXSeries created.
		buildXSeries();
		buildYSeries();
	}

	public Chart getChart() {
		return chart;
	}

	/** chart を作ります。 */
	protected abstract void createChart();

	/**
	 * The plot and legend steps are optional and do nothing unless a subclass overrides them.
	 */
	protected void buildPlot() {
	}

	protected void buildLegend() {
	}

	protected abstract void buildXSeries();

	protected abstract void buildYSeries();
}
