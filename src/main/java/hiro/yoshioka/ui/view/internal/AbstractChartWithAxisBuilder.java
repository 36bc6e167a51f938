/*
 * Base for chart builders that need axes. It keeps axis titles and axis objects for subclasses,
 * and its createChart fills the inherited chart field with a new chart that has axes.
 */
package hiro.yoshioka.ui.view.internal;

import hiro.yoshioka.chart.ChartInfo;

import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.chart.model.impl.ChartWithAxesImpl;

/**
 * 軸付きチャートの抽象クラスです。
 */
public abstract class AbstractChartWithAxisBuilder extends
		AbstractChartBuilder {

	protected String xTitle = null;

	protected String yTitle = null;

	protected Axis xAxis = null;

	protected Axis yAxis = null;

	/**
	 * コンストラクタです。
	 * 
	 * @param dataSet
	 */
	public AbstractChartWithAxisBuilder(ChartInfo dataSet) {

		super(dataSet);

	}

	@Override
	protected void createChart(){
		chart = ChartWithAxesImpl.create();	
	}
}
