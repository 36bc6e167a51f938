/*
 * Builds a line chart with a date/time x axis from the rows of a TimeChartInfo's data holder. The
 * constructor reads every row once: it turns the date column into a Calendar and each selected
 * value column into a Double, then picks the axis label format for the mode. The overridden build
 * steps put these arrays into the chart. buildYSeries reads xAxisPrimary, which buildXSeries sets,
 * so the x series must be built first.
 */
package hiro.yoshioka.ui.view.internal;

import com.ibm.icu.util.Calendar;

import hiro.yoshioka.chart.TimeChartInfo;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.attribute.AxisType;
import org.eclipse.birt.chart.model.attribute.FormatSpecifier;
import org.eclipse.birt.chart.model.attribute.IntersectionType;
import org.eclipse.birt.chart.model.attribute.LineStyle;
import org.eclipse.birt.chart.model.attribute.MarkerType;
import org.eclipse.birt.chart.model.attribute.TickStyle;
import org.eclipse.birt.chart.model.attribute.impl.ColorDefinitionImpl;
import org.eclipse.birt.chart.model.attribute.impl.JavaDateFormatSpecifierImpl;
import org.eclipse.birt.chart.model.attribute.impl.LineAttributesImpl;
import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.component.impl.SeriesImpl;
import org.eclipse.birt.chart.model.data.DateTimeDataSet;
import org.eclipse.birt.chart.model.data.NumberDataSet;
import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.birt.chart.model.data.impl.DateTimeDataSetImpl;
import org.eclipse.birt.chart.model.data.impl.NumberDataSetImpl;
import org.eclipse.birt.chart.model.data.impl.SeriesDefinitionImpl;
import org.eclipse.birt.chart.model.impl.ChartWithAxesImpl;
import org.eclipse.birt.chart.model.layout.Legend;
import org.eclipse.birt.chart.model.layout.Plot;
import org.eclipse.birt.chart.model.type.LineSeries;
import org.eclipse.birt.chart.model.type.impl.LineSeriesImpl;

public class DateTimeChartBuilder extends AbstractChartBuilder {

	/**
	 * Used in place of any value cell that cannot be turned into a number.
	 */
	public static final Double ZERO = new Double(0);
	/**
	 * The dot matches any single character, so "/" and "-" separators both fit, and find() lets
	 * the match sit inside a longer string; FORMAT_DATE2 is the same with the four-digit year
	 * last.
	 */
	public static final Pattern FORMAT_DATE = Pattern.compile("(\\d\\d\\d\\d).(\\d\\d).(\\d\\d)");
	public static final Pattern FORMAT_DATE2 = Pattern.compile("(\\d\\d).(\\d\\d).(\\d\\d\\d\\d)");
	SeriesDefinition sdX = null;
	/**
	 * Holds one x value per row; yValues is indexed [series][row], with series in valueIndexes
	 * order.
	 */
	Calendar[] xValues;
	Double[][] yValues;
	String[] XTitles;
	Axis xAxisPrimary;
	/**
	 * Chosen in the constructor and read by buildXSeries; it stays null when the mode is neither
	 * -1 nor 0.
	 */
	FormatSpecifier formatSpecifier;

	public DateTimeChartBuilder(TimeChartInfo chartInfo) {
		super(chartInfo);
		if (log.isDebugEnabled()) {
			log.debug("info.valueIndexes.length[" + chartInfo.valueIndexes.length + "]"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// initialize value.
		final int rowCount = chartInfo.rdh.getRowCount();
		xValues = new Calendar[rowCount];
		yValues = new Double[chartInfo.valueIndexes.length][rowCount];
		// Mode -1 reads times of day and mode 0 reads dates; any other mode leaves both arrays
		// full of nulls.
		switch (chartInfo.mode) {
		case -1: {
			for (int row = 0; row < rowCount; row++) {
				final String date = chartInfo.rdh.getStringRecordRow(row)[chartInfo.dateIndex].getString();
				if (log.isDebugEnabled()) {
					log.debug("date[" + date + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// The value is split on ':' into "H:m" or "H:m:s". Anything that is not three
				// parts is read as hour and minute. From the first part that cannot be read or is
				// missing, the fields keep the current time.
				final String[] hms = date.trim().split(":");
				// Starts at the current moment, so in this mode the date part is always today;
				// seconds may be kept but milliseconds are never reset. For example, "9:30" splits
				// into two parts and gives 09:30:00 today.
				final Calendar cal = Calendar.getInstance();
				try {
					if (hms.length == 3) {
						cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
						cal.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
						cal.set(Calendar.SECOND, Integer.parseInt(hms[2]));
					} else {
						cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
						cal.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
						cal.set(Calendar.SECOND, 0);
					}
				} catch (RuntimeException e) {
					if (log.isDebugEnabled()) {
						log.debug("unreadable time[" + date + "]"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				xValues[row] = cal;
				for (int j = 0; j < chartInfo.valueIndexes.length; j++) {
					int idx = chartInfo.valueIndexes[j];
					// Any failure reading or parsing the cell, such as "abc" or an empty string,
					// stores ZERO instead.
					try {
						final String val = chartInfo.rdh.getStringRecordRow(row)[idx].getString();
						yValues[j][row] = new Double(val);
					} catch (Exception e) {
						yValues[j][row] = ZERO;
					}
				}
			}
			formatSpecifier = JavaDateFormatSpecifierImpl.create("HH:mm:ss");
			break;
		}
		case 0: {
			// A value of -1 means no row has been seen yet; withMonth becomes true once two rows
			// in a row differ in month and never goes back.
			int latestMonth = -1;
			boolean withMonth = false;
			for (int row = 0; row < chartInfo.rdh.getRowCount(); row++) {
				// get date
				final String date = chartInfo.rdh.getStringRecordRow(row)[chartInfo.dateIndex].getString();
				int date_div = -1;
				if (log.isDebugEnabled()) {
					log.debug("date[" + date + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				final Calendar cal = Calendar.getInstance();
				try {
					// an integer value is an offset in days from today
					date_div = Integer.parseInt(date.trim());
					// For example, "5" gives five days after today and "-3" three days before; the
					// time of day stays the current one.
					cal.add(Calendar.DATE, date_div);
				} catch (Exception e) {
					// yyyy/MM/ddかMM/dd/yyyyってフォーマットされている。非整数型のDateが来た場合
					final Matcher m = FORMAT_DATE.matcher(date);
					final Matcher m2 = FORMAT_DATE2.matcher(date);
					// FORMAT_DATE is tried first; if neither pattern matches, the row keeps
					// today's date. Month groups are 1-based, so 1 is subtracted for Calendar.
					if (m.find()) {
						cal.set(Calendar.YEAR, Integer.parseInt(m.group(1)));
						cal.set(Calendar.MONTH, Integer.parseInt(m.group(2)) - 1);
						cal.set(Calendar.DATE, Integer.parseInt(m.group(3)));
					} else if (m2.find()) {
						cal.set(Calendar.YEAR, Integer.parseInt(m2.group(3)));
						cal.set(Calendar.MONTH, Integer.parseInt(m2.group(1)) - 1);
						cal.set(Calendar.DATE, Integer.parseInt(m2.group(2)));
					}
				}
				if (latestMonth >= 0) {
					if (latestMonth != cal.get(Calendar.MONTH)) {
						withMonth = true;
					}
				}
				latestMonth = cal.get(Calendar.MONTH);
				xValues[row] = cal;
				for (int j = 0; j < chartInfo.valueIndexes.length; j++) {
					int idx = chartInfo.valueIndexes[j];
					// Unlike mode -1, the cell is read outside the try, and only a
					// NumberFormatException is replaced by ZERO.
					final String val = chartInfo.rdh.getStringRecordRow(row)[idx].getString();
					try {
						yValues[j][row] = new Double(val);
					} catch (NumberFormatException nfe) {
						yValues[j][row] = ZERO;
					}
				}
				// Reassigned on every row, so the last row decides. Because withMonth never
				// reverts, one change of month makes the labels show month and day: "MM/d" under a
				// Japanese default locale, "d/MM" otherwise. Data within a single month shows only
				// the day.
				if (withMonth) {
					if (Locale.getDefault().equals(Locale.JAPANESE) || Locale.getDefault().equals(Locale.JAPAN)) {
						this.formatSpecifier = JavaDateFormatSpecifierImpl.create("MM/d");
					} else {
						formatSpecifier = JavaDateFormatSpecifierImpl.create("d/MM");
					}
				} else {
					formatSpecifier = JavaDateFormatSpecifierImpl.create("d");
				}
			}
			break;
		}
		}

	}


	@Override
	protected void createChart() {
		// buildXSeries and buildYSeries cast chart to ChartWithAxes, which depends on the chart
		// made here.
		chart = ChartWithAxesImpl.create();

	}

	@Override
	protected void buildPlot() {
		Plot p = chart.getPlot();
		p.getClientArea().setBackground( null);
		p.getClientArea().getOutline().setVisible(true);
		p.getOutline().setVisible(true);
	}

	@Override
	protected void buildLegend() {
		// Finds the longest series; every row of yValues has the row count as its length, so this
		// is the number of rows, or 0 when there are no value columns.
		int samples = 0;
		for (int i = 0; i < yValues.length; i++) {
			if (samples < yValues[i].length) {
				samples = yValues[i].length;
			}
		}

		Legend lg = chart.getLegend();
		// Fewer points get a larger legend font; for example, 10 rows give size 11 and 20 rows
		// give size 9.
		if (samples < 5) {
			lg.getText().getFont().setSize(14);
		} else if (samples < 15) {
			lg.getText().getFont().setSize(11);
		} else {
			lg.getText().getFont().setSize(9);
		}
		lg.getOutline().setStyle(LineStyle.DOTTED_LITERAL);
		lg.getOutline().setVisible(true);
	}

	@Override
	protected void buildXSeries() {
		// Kept in a field because buildYSeries looks up the y axis from it.
		xAxisPrimary = ((ChartWithAxes) chart).getPrimaryBaseAxes()[0];
		xAxisPrimary.getMajorGrid().setTickStyle(TickStyle.BELOW_LITERAL);
		xAxisPrimary.setLineAttributes(LineAttributesImpl.create(ColorDefinitionImpl.PINK(), LineStyle.SOLID_LITERAL, 1));
		xAxisPrimary.getMajorGrid().getLineAttributes().setVisible(true);
		xAxisPrimary.setType(AxisType.DATE_TIME_LITERAL);
		xAxisPrimary.setFormatSpecifier(formatSpecifier);
		xAxisPrimary.getOrigin().setType(IntersectionType.VALUE_LITERAL);

		// One category series carries every row's Calendar; the axis type above makes these plot
		// as date/time values.
		DateTimeDataSet categoryValues = DateTimeDataSetImpl.create(xValues);
		Series seCategory = SeriesImpl.create();
		seCategory.setDataSet(categoryValues);
		SeriesDefinition sdX = SeriesDefinitionImpl.create();
		xAxisPrimary.getSeriesDefinitions().add(sdX);
		sdX.getSeries().add(seCategory);
	}

	@Override
	protected void buildYSeries() {
		TimeChartInfo ch = (TimeChartInfo) chartInfo;
		final String[] keys = ch.rdh.getKey();
		// Found from the x axis set in buildXSeries.
		Axis yAxisPrimary = ((ChartWithAxes) chart).getPrimaryOrthogonalAxis(xAxisPrimary);
		xAxisPrimary.setCategoryAxis(true);
		yAxisPrimary.getMajorGrid().setTickStyle(TickStyle.LEFT_LITERAL);
		yAxisPrimary.setLineAttributes(LineAttributesImpl.create(ColorDefinitionImpl.PINK(), LineStyle.SOLID_LITERAL, 2));
		yAxisPrimary.getMajorGrid().getLineAttributes().setVisible(true);

		// The first series is built apart from the loop below and needs at least one value column.
		NumberDataSet orthoValues1 = NumberDataSetImpl.create(yValues[0]);

		// prepare for markers.
		final MarkerType[] markers = MarkerType.values();

		// Series 1
		LineSeries ls1 = (LineSeries) LineSeriesImpl.create();
		// The key at the value column's index names the series.
		ls1.setSeriesIdentifier(keys[ch.valueIndexes[0]]);
		ls1.setDataSet(orthoValues1);
		ls1.getLineAttributes().setColor(ColorDefinitionImpl.CREAM());
		for(int i = 0;i < ls1.getMarkers().size();i++){
			ls1.getMarkers().get(i).setType(markers[0]);
			ls1.getMarkers().get(i).setSize(3);
		}
		ls1.getLabel().setVisible(true);

		// Each series gets its own SeriesDefinition on the y axis; this one shifts its palette by
		// -2, and the later ones shift theirs by -3.
		SeriesDefinition sdY1 = SeriesDefinitionImpl.create();
		sdY1.getSeriesPalette().shift(-2);
		yAxisPrimary.getSeriesDefinitions().add(sdY1);
		sdY1.getSeries().add(ls1);

		for (String key : keys) {
			System.out.println("key=" + key);
		}

		// Adds the remaining value columns as further line series, in valueIndexes order.
		for (int j = 1; j < ch.valueIndexes.length; j++) {
			// Series 2
			NumberDataSet orthoValues2 = NumberDataSetImpl.create(yValues[j]);
			LineSeries ls2 = (LineSeries) LineSeriesImpl.create();

			System.out.println("ch.valueIndexes[" + j + "]=" + ch.valueIndexes[j]);
			ls2.setSeriesIdentifier(keys[ch.valueIndexes[j]]);
			ls2.setDataSet(orthoValues2);
			ls2.getLineAttributes().setColor(ColorDefinitionImpl.CREAM());
			for(int i = 0;i < ls2.getMarkers().size();i++){
				// Marker types cycle by series index and wrap with the modulo, so series j uses
				// markers[j] until the list of marker types runs out.
				ls2.getMarkers().get(i).setType(markers[j % markers.length]);
				ls2.getMarkers().get(i).setSize(3);
			}
			ls2.getLabel().setVisible(true);

			SeriesDefinition sdY2 = SeriesDefinitionImpl.create();
			sdY2.getSeriesPalette().shift(-3);
			yAxisPrimary.getSeriesDefinitions().add(sdY2);
			sdY2.getSeries().add(ls2);
		}
	}
}
