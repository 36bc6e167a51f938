package hiro.yoshioka.chart;

import hiro.yoshioka.sdh2.ResultSetDataHolder2;

/**
 * SQLのコメントで指定された1つのチャート。列の番号は結果の表の列番号(1から)。
 */
public abstract class ChartInfo {

	/** チャートにする結果。表示する時に設定される。 */
	public ResultSetDataHolder2 rdh;
}
