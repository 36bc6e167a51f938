/*
 * Holds a cursor position and compares it with token begin and end positions, so callers can test
 * whether a node's first-to-last token span covers the cursor.
 */
package hiro.yoshioka.ast.sql;

/**
 * エディタ上のカーソル位置(行、桁とも1始まり)。<br>
 * 桁cはc文字目の直前を指すので、カーソル直前の文字は桁c-1にあり、トークンの桁と比較できる。
 */
public class RowColumn {

	int fRow;

	int fColumn;

	public RowColumn(int row, int column) {
		fRow = row;
		fColumn = column;
	}

	public int getRow() {
		return fRow;
	}

	public int getColumn() {
		return fColumn;
	}

	/**
	 * 一文字戻ったカーソル位置。行頭ではnull
	 */
	public RowColumn back() {
		// A cursor at column 1 has no character before it; for example, [3,5] becomes [3,4] and
		// [3,1] becomes null.
		if (fColumn <= 1) {
			return null;
		}
		return new RowColumn(fRow, fColumn - 1);
	}

	/**
	 * カーソル直前の文字の位置(行頭では桁0)。ノードの範囲判定に使う。
	 */
	public RowColumn backWord() {
		return new RowColumn(fRow, fColumn - 1);
	}

	/**
	 * この位置がfirstの先頭からlastの末尾までの間にあるか
	 */
	public boolean isInside(IToken first, IToken last) {
		// The end test is inclusive: a token ending at column 7 on the cursor's row contains
		// cursor column 7 but not column 8.
		return first != null && last != null && isAfter(first)
				&& (last.getEndLine() > fRow || (last.getEndLine() == fRow && last.getEndColumn() >= fColumn));
	}

	/**
	 * トークンがこの位置より前で始まっているか
	 */
	public boolean isAfter(IToken token) {
		// For cursor [2,5], a token beginning at [2,5] or on row 1 counts, but one beginning at
		// [2,6] does not.
		return token.getBeginLine() < fRow
				|| (token.getBeginLine() == fRow && token.getBeginColumn() <= fColumn);
	}

	public String toString() {
		return "[" + fRow + "," + fColumn + "]";
	}
}
