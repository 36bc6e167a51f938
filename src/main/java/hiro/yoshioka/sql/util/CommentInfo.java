/*
 * Holds the directives read by CommentAnalyzer as plain fields and lists that the analyzer fills
 * in place, and turns an onclick directive into a LinkInfo that launches a program for a clicked
 * cell.
 */
package hiro.yoshioka.sql.util;

import hiro.yoshioka.chart.ChartInfo;
import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.program.Program;

/**
 * SQLのコメントに書かれた指示(CommentAnalyzerが読む)の内容。
 */
public class CommentInfo {

	/** 結果をチャート付きのビューで表示する */
	public boolean supportChartResultSet;

	/** 数値のセルを棒グラフで表示する */
	public boolean supportBarGraph;

	/** セルに表示する最大行数(0は1行) */
	public int supportMultiLine;

	private final List<ChartInfo> chartList = new ArrayList<ChartInfo>();

	private final List<String> interceptorCommentList = new ArrayList<String>();

	/** クリックで起動する列(結果の列番号)。無ければ-1 */
	int onClickColumn = -1;

	/** クリックで起動するプログラム又はURL。{0}はセルの値になる。 */
	String onClickTarget;

	public List<ChartInfo> getChartList() {
		return chartList;
	}

	/**
	 * 要求の前後で実行するスクリプトのファイル名(スクリプトフォルダからの相対)。
	 */
	public List<String> getInterceptorCommentList() {
		return interceptorCommentList;
	}

	public boolean hasOnClickEvent() {
		return onClickColumn >= 0;
	}

	/**
	 * クリックされた行のセルの値でプログラム(URL・ファイル等)を起動するリンク。
	 */
	public LinkInfo createHyperLinkToProgramLaunchAction() {
		if (!hasOnClickEvent()) {
			return null;
		}
		// Read once here, so later changes to onClickTarget do not affect a link already created.
		final String target = onClickTarget;
		return new LinkInfo(onClickColumn) {
			@Override
			public void execute(ResultSetDataHolder rdh, int row) {
				String value = StringUtil.nvl(rdh.getStringRecordRow(row)[colIdx].getString());
				String launch = target.replace("{0}", value);
				fLogger.info("launch [" + launch + "]");
				Program.launch(launch);
			}
		};
	}
}
