/*
 * Holds the options a SQL formatter reads: the statement text, how many SELECT columns go on a
 * line and how wide a line may be, column alignment and width mode, the indent unit, and flags for
 * trailing column comments, blank collapsing and DECODE expansion. Public fields are set directly
 * and the rest through setters, and getIndent builds one indent level from the tab flag and space
 * count.
 */
package hiro.yoshioka.ast.sql.util;

/**
 * SQL整形の設定。句ごとに改行し、句の中身を一段字下げする。SELECTのカラムは一行にcol_num個並べる。
 */
public class ASTFormatingInfo {

	/**
	 * 一行に並べるSELECTカラムの数
	 */
	public int col_num = 1;

	/**
	 * カラムを左寄せにする(falseなら右寄せ)
	 */
	public boolean left = true;

	/**
	 * 一行の最大長。カラムを並べてこれを越えるときは折り返す
	 */
	public int max_col_len = 180;

	/**
	 * カラム幅の決め方 StringFormat.MODE_MAX_LENGTH / MODE_AVG_LENGTH
	 */
	public int mode = StringFormat.MODE_AVG_LENGTH;

	public String fSQLStatement;

	boolean fIndentByTab;

	/**
	 * Defaults to two spaces per level and is ignored when fIndentByTab is set.
	 */
	int fIndentNum = 2;

	boolean fSelectColumnCommentOn;

	boolean fContinuingBlank2aBlank;

	boolean fExpandDecode;

	public ASTFormatingInfo(String sql) {
		fSQLStatement = sql;
	}

	/**
	 * @param byTab
	 *            タブで字下げする
	 * @param num
	 *            字下げの空白数(タブのときは無視)
	 */
	public void setIndentInfo(boolean byTab, int num) {
		fIndentByTab = byTab;
		fIndentNum = num;
	}

	/**
	 * 字下げ一段分の文字列
	 */
	public String getIndent() {
		if (fIndentByTab) {
			return "\t";
		}
		// With fIndentNum 2 this gives two spaces; zero or a negative count gives an empty string,
		// which means no indentation.
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < fIndentNum; i++) {
			buf.append(' ');
		}
		return buf.toString();
	}

	/**
	 * SELECTカラムのコメントをそのカラムの行末に残す(カラムは一行に一つ)
	 */
	public void setSelectColumnCommentOn(boolean on) {
		fSelectColumnCommentOn = on;
	}

	public boolean isSelectColumnCommentOn() {
		return fSelectColumnCommentOn;
	}

	/**
	 * トークン間の連続する空白を一つにする
	 */
	public void setContinuingBlank2aBlank(boolean on) {
		fContinuingBlank2aBlank = on;
	}

	public boolean isContinuingBlank2aBlank() {
		return fContinuingBlank2aBlank;
	}

	/**
	 * DECODEの引数を検索値と結果の組ごとに改行する
	 */
	public void setExpandDecode(boolean on) {
		fExpandDecode = on;
	}

	public boolean isExpandDecode() {
		return fExpandDecode;
	}

	public String toString() {
		// The indent appears between brackets, so the default shows as "indent=[  ]".
		return "ASTFormatingInfo[col_num=" + col_num + " left=" + left + " max_col_len="
				+ max_col_len + " mode=" + mode + " indent=[" + getIndent() + "] comment="
				+ fSelectColumnCommentOn + " blank=" + fContinuingBlank2aBlank + " decode="
				+ fExpandDecode + "]";
	}
}
