/*
 * Holds a time-axis line chart's settings: the mode (time of day or date), the axis column, and
 * one value column per series.
 */
package hiro.yoshioka.chart;

/**
 * 横軸を時刻又は日付にした折れ線グラフ。
 */
public class TimeChartInfo extends ChartInfo {

	/** -1 は時刻(HH:mm[:ss])、0 は日付(yyyy/MM/dd 又は今日からの日数) */
	public int mode;

	/** 横軸の列 */
	public int dateIndex;

	/** 値の列(系列毎に1つ) */
	public int[] valueIndexes;

	public TimeChartInfo(int mode, int dateIndex, int[] valueIndexes) {
		this.mode = mode;
		this.dateIndex = dateIndex;
		this.valueIndexes = valueIndexes;
	}
}
