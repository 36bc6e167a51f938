/*
 * Finds comments outside quotes, then reads each comment line that starts with '@' after leading
 * spaces and asterisks as a directive and records it in a CommentInfo. A directive with a bad or
 * missing argument is logged and skipped; the other directives still apply.
 */
package hiro.yoshioka.sql.util;

import hiro.yoshioka.chart.PieChartInfo;
import hiro.yoshioka.chart.TimeChartInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SQLのコメント(-- 行末まで、又は /* *&#47;)の中の指示を読む。指示はコメントの行頭に書く。
 * 列は結果の表の列番号(1から)で指定する。
 * <pre>
 * &#64;chart                     チャート付きのビューで表示する
 * &#64;bar                       数値のセルを棒グラフで表示する
 * &#64;multiline 3               セルを3行まで表示する
 * &#64;time 1 2,3                1列目(時刻)を横軸に、2・3列目を折れ線にする
 * &#64;date 1 2                  1列目(日付)を横軸に、2列目を折れ線にする
 * &#64;pie 1 2                   1列目を項目名、2列目を値にした円グラフ
 * &#64;onclick 2 http://h/?q={0} 2列目のクリックで、セルの値を入れたURLを開く(無ければ値を開く)
 * &#64;interceptor a.js b.js     スクリプトフォルダのa.js・b.jsを要求の前後に実行する
 * </pre>
 * チャート・棒グラフ・複数行・クリックの指示は、チャート付きのビューでの表示も指示する。
 */
public class CommentAnalyzer {
	protected static Log fLogger = LogFactory.getLog(CommentAnalyzer.class);

	private CommentAnalyzer() {
	}

	/**
	 * 文のコメントの指示を読む。nullや指示の無い文では何も指示の無いCommentInfoを返す。
	 */
	public static CommentInfo parse(String sql_statement) {
		CommentInfo info = new CommentInfo();
		if (sql_statement == null) {
			return info;
		}
		for (String comment : getComments(sql_statement)) {
			for (String line : comment.split("\r\n|\r|\n")) {
				// Stripping spaces and '*' lets directives sit in block comments written with
				// leading asterisks, e.g. " * @bar".
				line = line.replaceFirst("^[\\s*]*", "");
				if (line.startsWith("@")) {
					String[] words = line.substring(1).trim().split("\\s+");
					try {
						// Names are lowercased, so @Chart works like @chart; the remaining words
						// are the arguments, and a missing one, as in @pie 1, throws and drops
						// only this directive.
						apply(info, words[0].toLowerCase(), Arrays.copyOfRange(words, 1, words.length));
					} catch (RuntimeException e) {
						fLogger.warn("ignored comment [" + line + "] " + e);
					}
				}
			}
		}
		return info;
	}

	private static void apply(CommentInfo info, String name, String[] args) {
		// Interceptor and unknown names return before the last line, so on their own they never
		// switch to the chart view; every other directive does.
		switch (name) {
		case "interceptor":
			info.getInterceptorCommentList().addAll(Arrays.asList(args));
			return;
		case "chart":
			break;
		case "bar":
			info.supportBarGraph = true;
			break;
		case "multiline":
			info.supportMultiLine = Integer.parseInt(args[0]);
			break;
		case "time":
		case "date":
			// @time 1 2,3 adds TimeChartInfo(-1, 1, {2, 3}); @date passes 0 as the first argument
			// instead.
			info.getChartList().add(new TimeChartInfo("time".equals(name) ? -1 : 0, Integer.parseInt(args[0]), toIndexes(args[1])));
			break;
		case "pie":
			info.getChartList().add(new PieChartInfo(Integer.parseInt(args[0]), Integer.parseInt(args[1])));
			break;
		default:
			// Names not matched above are accepted only if LaunchTimingType.parse maps them to
			// onClick.
			if (LaunchTimingType.parse(name) != LaunchTimingType.onClick) {
				fLogger.info("unknown comment [@" + name + "]");
				return;
			}
			info.onClickColumn = Integer.parseInt(args[0]);
			// Without a target the cell value itself is launched, through {0}.
			info.onClickTarget = args.length > 1 ? args[1] : "{0}";
		}
		info.supportChartResultSet = true;
	}

	private static int[] toIndexes(String commaSeparated) {
		String[] s = commaSeparated.split(",");
		int[] ret = new int[s.length];
		for (int i = 0; i < s.length; i++) {
			ret[i] = Integer.parseInt(s[i].trim());
		}
		return ret;
	}

	/**
	 * 文字列リテラル('...')と引用符付きの名前("...")の外にあるコメントの中身を、現れた順に返す。
	 */
	static List<String> getComments(String sql) {
		List<String> ret = new ArrayList<String>();
		int n = sql.length();
		for (int i = 0; i < n; i++) {
			char c = sql.charAt(i);
			if (c == '\'' || c == '"') {
				int end = sql.indexOf(c, i + 1);
				i = end < 0 ? n : end;
			} else if (sql.startsWith("--", i)) {
				int end = sql.indexOf('\n', i);
				end = end < 0 ? n : end;
				ret.add(sql.substring(i + 2, end));
				i = end;
			} else if (sql.startsWith("/*", i)) {
				int end = sql.indexOf("*/", i + 2);
				end = end < 0 ? n : end;
				ret.add(sql.substring(i + 2, end));
				i = end + 1;
			}
		}
		return ret;
	}
}
