/*
 * Holds the two result-table column numbers a pie chart reads: one for slice labels, one for slice
 * values.
 */
package hiro.yoshioka.chart;

/**
 * 円グラフ。
 */
public class PieChartInfo extends ChartInfo {

	/** 項目名の列 */
	public int labelIndex;

	/** 値の列 */
	public int valueIndex;

	public PieChartInfo(int labelIndex, int valueIndex) {
		this.labelIndex = labelIndex;
		this.valueIndex = valueIndex;
	}
}
