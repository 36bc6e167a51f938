package hiro.yoshioka.sdh.diff;

import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sdh.StringRecordData;
import hiro.yoshioka.sdh.pair.DifferenceStringData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 2つの結果(比較元=左、比較先=右)の行をキー列の値で対応付けて比較し、差分のあるセルに
 * DifferenceStringData を付けます。
 */
public class DiffToResultSetDataHolder {

	/** 比較の種類 */
	public enum REMARK_STAMP {
		/** 構造(DDL)の比較 */
		STRUCT,
		/** 値の比較 */
		VALUE;

		public boolean isStruct() {
			return this == STRUCT;
		}
	}

	private ResultSetDataHolder fLeft;

	private ResultSetDataHolder fRight;

	private int[] fMatchKeys;

	private boolean fCaseInsensitive;

	private REMARK_STAMP fRemarks = REMARK_STAMP.VALUE;

	private int fSumUpdate;

	private int fSumInsert;

	private int fSumDelete;

	/**
	 * @param matchKeys
	 *            行を対応付けるキー列(行番号列を含めたインデックス)。0 は行番号、つまり行の位置で対応付けます。
	 */
	public void diffConfigure(ResultSetDataHolder left, ResultSetDataHolder right, int[] matchKeys) {
		fLeft = left;
		fRight = right;
		fMatchKeys = matchKeys;
	}

	/** 値を大文字小文字を区別せずに比較するか */
	public void setCase_insensitive(boolean caseInsensitive) {
		fCaseInsensitive = caseInsensitive;
	}

	/**
	 * 比較します。左の行に対応する右の行が無ければ左の行が DELETION、対応する行で値が異なるセルは両方が
	 * CHANGE、左に対応する行が無い右の行は ADDITION になります。片方にしかない列は比較しません。
	 * キーが重複する行は出現順に対応付けます。
	 */
	public void diff() {
		fSumUpdate = fSumInsert = fSumDelete = 0;
		clearPairs(fLeft);
		clearPairs(fRight);
		String[] leftKeys = fLeft.getKey();
		int[] columnMap = new int[leftKeys.length];
		for (int i = 1; i < leftKeys.length; i++) {
			columnMap[i] = fRight.getIndexByName(leftKeys[i]);
		}
		int[] rightMatchKeys = new int[fMatchKeys.length];
		for (int k = 0; k < fMatchKeys.length; k++) {
			int key = fMatchKeys[k];
			rightMatchKeys[k] = key > 0 && key < columnMap.length && columnMap[key] > 0 ? columnMap[key] : key;
		}

		Map<String, LinkedList<Integer>> rightRows = new HashMap<String, LinkedList<Integer>>();
		boolean[] matched = new boolean[fRight.getRowCount()];
		for (int r = 0; r < fRight.getRowCount(); r++) {
			String key = keyOf(fRight.getStringRecordRow(r), rightMatchKeys);
			LinkedList<Integer> list = rightRows.get(key);
			if (list == null) {
				list = new LinkedList<Integer>();
				rightRows.put(key, list);
			}
			list.add(r);
		}

		for (int l = 0; l < fLeft.getRowCount(); l++) {
			StringRecordData[] left = fLeft.getStringRecordRow(l);
			LinkedList<Integer> list = rightRows.get(keyOf(left, fMatchKeys));
			if (list == null || list.isEmpty()) {
				mark(left, DiffElementType.DELETION);
				fSumDelete++;
				continue;
			}
			int r = list.removeFirst();
			matched[r] = true;
			StringRecordData[] right = fRight.getStringRecordRow(r);
			boolean changed = false;
			for (int i = 1; i < left.length; i++) {
				if (columnMap[i] > 0 && !equals(left[i], right[columnMap[i]])) {
					left[i].setPair(new DifferenceStringData(DiffElementType.CHANGE, right[columnMap[i]]));
					right[columnMap[i]].setPair(new DifferenceStringData(DiffElementType.CHANGE, left[i]));
					changed = true;
				}
			}
			if (changed) {
				fSumUpdate++;
			}
		}
		for (int r = 0; r < matched.length; r++) {
			if (!matched[r]) {
				mark(fRight.getStringRecordRow(r), DiffElementType.ADDITION);
				fSumInsert++;
			}
		}
	}

	private String keyOf(StringRecordData[] row, int[] keys) {
		StringBuilder buf = new StringBuilder();
		for (int k : keys) {
			String s = k < row.length && !row[k].isNullValue() ? row[k].getString() : "\u0001";
			buf.append(fCaseInsensitive ? s.toUpperCase() : s).append('\u0000');
		}
		return buf.toString();
	}

	private boolean equals(StringRecordData a, StringRecordData b) {
		if (a.isNullValue() || b.isNullValue()) {
			return a.isNullValue() && b.isNullValue();
		}
		return fCaseInsensitive ? a.getString().equalsIgnoreCase(b.getString()) : a.getString().equals(b.getString());
	}

	private static void mark(StringRecordData[] row, DiffElementType type) {
		for (StringRecordData d : row) {
			d.setPair(new DifferenceStringData(type, null));
		}
	}

	private static void clearPairs(ResultSetDataHolder holder) {
		for (int r = 0; r < holder.getRowCount(); r++) {
			for (StringRecordData d : holder.getStringRecordRow(r)) {
				d.setPair(null);
			}
		}
	}

	public ResultSetDataHolder getLeftTarget() {
		return fLeft;
	}

	public ResultSetDataHolder getRightTarget() {
		return fRight;
	}

	public int getSumUpdate() {
		return fSumUpdate;
	}

	public int getSumInsert() {
		return fSumInsert;
	}

	public int getSumDelete() {
		return fSumDelete;
	}

	/** 差分件数の要約 */
	public String getDiffInfomation() {
		return String.format("UPDATE[%d] INSERT[%d] DELETE[%d]", fSumUpdate, fSumInsert, fSumDelete);
	}

	public REMARK_STAMP getRemarks() {
		return fRemarks;
	}

	public void setRemarks(REMARK_STAMP remarks) {
		fRemarks = remarks;
	}
}
