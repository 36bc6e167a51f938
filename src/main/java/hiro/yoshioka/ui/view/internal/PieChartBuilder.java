/*
 * Builds a BIRT pie chart from a PieChartInfo. The constructor reads every row into parallel label
 * and value arrays. buildXSeries adds the labels as the base category series and keeps its
 * definition in fBase. buildYSeries then adds the value series under fBase, which needs
 * buildXSeries to run first.
 */
package hiro.yoshioka.ui.view.internal;

import hiro.yoshioka.chart.PieChartInfo;
import hiro.yoshioka.sdh.StringRecordData;

import org.eclipse.birt.chart.model.ChartWithoutAxes;
import org.eclipse.birt.chart.model.attribute.LegendItemType;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.component.impl.SeriesImpl;
import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.birt.chart.model.data.impl.NumberDataSetImpl;
import org.eclipse.birt.chart.model.data.impl.SeriesDefinitionImpl;
import org.eclipse.birt.chart.model.data.impl.TextDataSetImpl;
import org.eclipse.birt.chart.model.impl.ChartWithoutAxesImpl;
import org.eclipse.birt.chart.model.type.PieSeries;
import org.eclipse.birt.chart.model.type.impl.PieSeriesImpl;

/**
 * 円グラフを組み立てます。項目名の列を項目、値の列(数値でない値は 0)を大きさにします。
 */
public class PieChartBuilder extends AbstractChartBuilder {

	/**
	 * Parallel to fValues: index i holds row i of the holder.
	 */
	private final String[] fLabels;

	private final double[] fValues;

	/**
	 * Set by buildXSeries and read by buildYSeries, so the value series only works after the
	 * category series exists.
	 */
	private SeriesDefinition fBase;

	public PieChartBuilder(PieChartInfo chartInfo) {
		super(chartInfo);
		// The rows are copied once when the builder is created; later changes to the holder are
		// not seen.
		int rows = chartInfo.rdh.getRowCount();
		fLabels = new String[rows];
		fValues = new double[rows];
		for (int i = 0; i < rows; i++) {
			StringRecordData[] row = chartInfo.rdh.getStringRecordRow(i);
			fLabels[i] = row[chartInfo.labelIndex].getString();
			try {
				// The value is trimmed before parsing, so " 12.5 " gives 12.5. Text such as "abc"
				// or an empty string fails to parse and gives 0.
				fValues[i] = Double.parseDouble(row[chartInfo.valueIndex].getString().trim());
			} catch (NumberFormatException e) {
				fValues[i] = 0;
			}
		}
	}

	@Override
	protected void createChart() {
		chart = ChartWithoutAxesImpl.create();
	}

	@Override
	protected void buildLegend() {
		// Legend items are the categories, so each slice label appears in the legend.
		chart.getLegend().setItemType(LegendItemType.CATEGORIES_LITERAL);
		chart.getLegend().setVisible(true);
	}

	@Override
	protected void buildXSeries() {
		Series categories = SeriesImpl.create();
		categories.setDataSet(TextDataSetImpl.create(fLabels));
		fBase = SeriesDefinitionImpl.create();
		fBase.getSeriesPalette().shift(0);
		fBase.getSeries().add(categories);
		((ChartWithoutAxes) chart).getSeriesDefinitions().add(fBase);
	}

	@Override
	protected void buildYSeries() {
		PieChartInfo info = (PieChartInfo) chartInfo;
		PieSeries pie = (PieSeries) PieSeriesImpl.create();
		// The series is named after the value column's key.
		pie.setSeriesIdentifier(info.rdh.getKey()[info.valueIndex]);
		pie.setDataSet(NumberDataSetImpl.create(fValues));
		pie.getLabel().setVisible(true);
		SeriesDefinition values = SeriesDefinitionImpl.create();
		values.getSeries().add(pie);
		// The value definition is nested under the category definition, which is how a chart
		// without axes links slices to labels.
		fBase.getSeriesDefinitions().add(values);
	}
}
