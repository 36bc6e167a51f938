/*
 * Lays out items as a grid. format picks a column width (the longest item, or the integer average
 * length, depending on mode) and pads each comma-terminated cell to it. It starts a new indented
 * line after col_num cells, or when the next cell would push the line past max_col_len.
 */
package hiro.yoshioka.ast.sql.util;

import java.util.List;

/**
 * 項目(SELECTのカラムなど)を表のように一行に幾つかずつ並べる。
 */
public class StringFormat {

	/**
	 * 列幅を最長の項目に合わせる
	 */
	public static final int MODE_MAX_LENGTH = 1;

	/**
	 * 列幅を項目の平均の長さに合わせる(長い項目ははみ出す)
	 */
	public static final int MODE_AVG_LENGTH = 2;

	/**
	 * 項目を", "で区切って一行にinfo.col_num個ずつ並べる。各行はindentで始まり、行の間は改行だけ(末尾に改行なし)。
	 * 一行がinfo.max_col_lenを越えるときはその前で折り返す。
	 */
	public static String format(List<String> items, ASTFormatingInfo info, String indent,
			String lineSeparator) {
		int cols = Math.max(1, info.col_num);
		int width = 0;
		for (String item : items) {
			if (info.mode == MODE_MAX_LENGTH) {
				width = Math.max(width, item.length());
			} else {
				width += item.length();
			}
		}
		if (info.mode != MODE_MAX_LENGTH && items.size() > 0) {
			// Integer division: lengths 3, 5 and 8 give 16/3 = 5. An empty list keeps width 0 and
			// yields just the trimmed indent.
			width = width / items.size();
		}
		StringBuilder buf = new StringBuilder(indent);
		int lineStart = 0;
		int inLine = 0;
		for (int i = 0; i < items.size(); i++) {
			boolean last = (i == items.size() - 1);
			String cell = items.get(i) + (last ? "" : ",");
			if (inLine > 0 && (inLine == cols
					|| buf.length() - lineStart + cell.length() + 1 > info.max_col_len)) {
				trimEnd(buf);
				buf.append(lineSeparator);
				lineStart = buf.length();
				buf.append(indent);
				inLine = 0;
			} else if (inLine > 0) {
				buf.append(' ');
			}
			// Cells other than the last get one extra column for their comma: at width 5, "A," is
			// padded to "A,    ".
			buf.append(pad(cell, last ? width : width + 1, info.left));
			inLine++;
		}
		trimEnd(buf);
		return buf.toString();
	}

	static String pad(String s, int width, boolean left) {
		StringBuilder buf = new StringBuilder();
		for (int i = s.length(); i < width; i++) {
			buf.append(' ');
		}
		return left ? s + buf : buf + s;
	}

	static void trimEnd(StringBuilder buf) {
		while (buf.length() > 0 && buf.charAt(buf.length() - 1) == ' ') {
			buf.setLength(buf.length() - 1);
		}
	}
}
