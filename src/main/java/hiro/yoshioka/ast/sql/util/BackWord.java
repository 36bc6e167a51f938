/*
 * Finds the word just before the cursor in SQL text and gives the offsets needed to replace it. A
 * row and column are first turned into a character offset; the scan then walks left over word
 * characters (letters, digits, _ $ # . and the double quote), so a dotted name counts as one word.
 * getNextBackWord steps back to the previous word or symbol, startsWithOrFollow checks the
 * surrounding keywords, and getWords splits the word into schema, table and column parts.
 */
package hiro.yoshioka.ast.sql.util;

import hiro.yoshioka.ast.sql.RowColumn;

/**
 * カーソル直前の語(入力途中の語)。"SCOTT.EMP.EN" のようにドットを含めて一語とする。<br>
 * 置換位置はSQL文字列(=エディタのドキュメント)上のオフセット。
 */
public class BackWord {

	/**
	 * getWordsの分割数: [スキーマ(又は修飾子), テーブル, カラム]
	 */
	public static final int LEVEL_COLUMN = 3;

	/**
	 * getWordsの分割数: [スキーマ, テーブル]
	 */
	public static final int LEVEL_TABLE = 2;

	/**
	 * 語がドットで終わる("E.")
	 */
	public boolean endOfDot;

	/**
	 * 語がドットを含む
	 */
	public boolean hasDot;

	String fText;

	int fOffset;

	String fLastWord;

	public BackWord(String text, RowColumn rc) {
		this(text, toOffset(text, rc), false);
	}

	/**
	 * @param symbol
	 *            直前が語でなく記号(",", "("など)のとき、その一文字を語とする
	 */
	BackWord(String text, int offset, boolean symbol) {
		fText = text;
		fOffset = offset;
		int start = offset;
		while (start > 0 && isWordChar(text.charAt(start - 1))) {
			start--;
		}
		// Only getNextBackWord passes symbol=true: when the character before is not a word
		// character, that single character (such as "," or "(") becomes the word.
		if (symbol && start == offset && offset > 0) {
			start--;
		}
		fLastWord = text.substring(start, offset);
		hasDot = fLastWord.indexOf('.') >= 0;
		endOfDot = fLastWord.endsWith(".");
	}

	/**
	 * 行・桁(1始まり)を文字列上のオフセットにする。行末を越える桁は行末に丸める。
	 */
	public static int toOffset(String text, RowColumn rc) {
		int offset = 0;
		// Column 1 maps to the start of the row, a column past the end of the line is clamped to
		// the line end, and a row past the last line returns the text length.
		for (int row = 1; row < rc.getRow(); row++) {
			int nl = text.indexOf('\n', offset);
			if (nl < 0) {
				return text.length();
			}
			offset = nl + 1;
		}
		int end = text.indexOf('\n', offset);
		if (end < 0) {
			end = text.length();
		}
		return Math.max(offset, Math.min(offset + rc.getColumn() - 1, end));
	}

	static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '.'
				|| c == '"';
	}

	/**
	 * カーソル直前の語。空白の直後なら空文字
	 */
	public String getLastWord() {
		return fLastWord;
	}

	/**
	 * ひとつ前の語(間の空白は飛ばす)。記号はその一文字を語とする。
	 */
	public BackWord getNextBackWord() {
		// Start of the current word; the whitespace before it is then skipped so the previous word
		// ends here.
		int p = fOffset - fLastWord.length();
		while (p > 0 && Character.isWhitespace(fText.charAt(p - 1))) {
			p--;
		}
		return new BackWord(fText, p, true);
	}

	/**
	 * カーソルが語に接しているか(入力途中か)
	 */
	public boolean isFollow() {
		return fLastWord.length() > 0;
	}

	/**
	 * 入力中の語が指定語のどれかで始まるか、カーソルが指定語のどれかの直後にあるか(大文字小文字を区別しない)
	 */
	public boolean startsWithOrFollow(String[] words) {
		String before = fText.substring(0, fOffset - fLastWord.length()).trim().toUpperCase();
		for (String word : words) {
			String w = word.trim().toUpperCase();
			if (w.length() == 0) {
				continue;
			}
			if (fLastWord.toUpperCase().startsWith(w)) {
				return true;
			}
			if (before.endsWith(w)) {
				int i = before.length() - w.length();
				// A keyword counts only at a word boundary: "FROM" matches "... FROM" but not
				// "XFROM". Keywords that start with a symbol, such as "(", need no boundary.
				if (i == 0 || !isWordChar(w.charAt(0)) || !isWordChar(before.charAt(i - 1))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @param whole
	 *            trueなら語全体、falseなら最後のドットより後を置き換える
	 */
	public int getReplacementOffset(boolean whole) {
		return fOffset - getReplacementLength(whole);
	}

	public int getReplacementLength(boolean whole) {
		if (whole) {
			return fLastWord.length();
		}
		// Example: "E.EN" has its last dot at index 1, so the length is 4-1-1 = 2; with no dot,
		// lastIndexOf gives -1 and the whole length is used.
		return fLastWord.length() - fLastWord.lastIndexOf('.') - 1;
	}

	/**
	 * 語をドットで分けて返す。LEVEL_COLUMNでは二語のとき先頭を修飾子(スキーマ又はテーブル、エイリアス)とし
	 * [修飾子, "", カラム]、LEVEL_TABLEでは[スキーマ, テーブル]。足りない部分は空文字。
	 */
	public String[] getWords(int level) {
		// The limit -1 keeps a trailing empty part, so "E." splits into ["E",""]. With
		// LEVEL_COLUMN, "S.T.C" gives [S,T,C] and "E.EN" gives [E,"",EN]. With LEVEL_TABLE,
		// "db.co" gives [db,co] and "emp" gives ["",emp]. Extra leading parts are dropped, so
		// "a.b.c" gives [b,c].
		String[] parts = fLastWord.split("\\.", -1);
		String[] ret = new String[level];
		for (int i = 0; i < level; i++) {
			ret[i] = "";
		}
		int n = parts.length;
		if (level == LEVEL_COLUMN && n == 2) {
			ret[0] = parts[0];
			ret[2] = parts[1];
			return ret;
		}
		for (int i = 0; i < level && i < n; i++) {
			ret[level - 1 - i] = parts[n - 1 - i];
		}
		return ret;
	}

	public String toString() {
		return "BackWord[" + fLastWord + "]@" + fOffset;
	}
}
