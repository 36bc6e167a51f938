/*
 * Stores column names and rows of StringRecordData with a generated row number column at index 0
 * of both, so data column n sits at index n. addRow numbers new rows by position, and deleteRow
 * and sort renumber every row afterwards, keeping numbers 1..count in display order. Name lookup
 * tries exact matches before case-insensitive ones. Rows are handed out as the stored arrays, so
 * callers edit cells in place.
 */
package hiro.yoshioka.sdh;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 列名と StringRecordData の行を保持します。先頭(インデックス 0)は行番号の列で、列名配列と各行の
 * 先頭に置かれます。データ列はインデックス 1 から始まります。
 */
public class StringRecordDataHolder implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 行番号の列名 */
	private static final String ROW_COLUMN_NAME = "ROW";

	/**
	 * A lazy name followed by an optional ASC or DESC; on a full match, "NAME DESC" splits into
	 * NAME and DESC, while "NAME" leaves group 2 null.
	 */
	private static final Pattern ORDER_ELEMENT = Pattern.compile("(.*?)(?:\\s+(ASC|DESC))?", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/** 行番号列を含む列名 */
	protected String[] fKeys;

	/** 行番号列を含む行 */
	protected List<StringRecordData[]> fRows = new ArrayList<StringRecordData[]>();

	/**
	 * @param keys
	 *            行番号列を含まない列名
	 */
	public StringRecordDataHolder(String[] keys) {
		// For keys {A, B} the names become {ROW, A, B}.
		fKeys = new String[keys.length + 1];
		fKeys[0] = ROW_COLUMN_NAME;
		System.arraycopy(keys, 0, fKeys, 1, keys.length);
	}

	/** 行番号列を含む列名 */
	public String[] getKey() {
		// Returns a copy, so callers cannot rename columns through it.
		return fKeys.clone();
	}

	/** 行番号列を除いた列名 */
	public String[] getNoRowKeys() {
		String[] ret = new String[fKeys.length - 1];
		System.arraycopy(fKeys, 1, ret, 0, ret.length);
		return ret;
	}

	public int getRowCount() {
		return fRows.size();
	}

	/**
	 * 行を追加します。
	 * 
	 * @param row
	 *            行番号列を含まない値。足りない列は NULL 値
	 */
	public void addRow(String[] row) {
		// One cell per data column; values beyond the column count are ignored.
		StringRecordData[] records = new StringRecordData[fKeys.length - 1];
		for (int i = 0; i < records.length; i++) {
			records[i] = new StringRecordData(row != null && i < row.length ? row[i] : null);
		}
		addRow(records);
	}

	/**
	 * 行を追加します。
	 * 
	 * @param records
	 *            行番号列を含まない値。null の場合はすべて NULL 値の行
	 */
	public void addRow(StringRecordData[] records) {
		StringRecordData[] row = new StringRecordData[fKeys.length];
		// Numbered from the current size, so after 3 rows the next one gets 4.
		row[0] = new StringRecordData(String.valueOf(fRows.size() + 1));
		for (int i = 1; i < row.length; i++) {
			// Missing or null entries become new NULL cells; the cells given are stored as the
			// same objects.
			StringRecordData r = records != null && i - 1 < records.length ? records[i - 1] : null;
			row[i] = r != null ? r : new StringRecordData(null);
		}
		fRows.add(row);
	}

	/** 行番号列を含む行 */
	public StringRecordData[] getStringRecordRow(int row) {
		return fRows.get(row);
	}

	/** 行番号列を除いた行の値 */
	public String[] getRowWithoutRowColumn(int row) {
		StringRecordData[] records = fRows.get(row);
		String[] ret = new String[records.length - 1];
		for (int i = 1; i < records.length; i++) {
			// Keeps NULL as null, unlike getStringData, which turns it into empty text.
			ret[i - 1] = records[i].isNullValue() ? null : records[i].getString();
		}
		return ret;
	}

	/** 行番号列を含む全行の値。NULL値は空文字 */
	public String[][] getStringData() {
		String[][] ret = new String[fRows.size()][];
		for (int i = 0; i < ret.length; i++) {
			StringRecordData[] records = fRows.get(i);
			ret[i] = new String[records.length];
			for (int j = 0; j < records.length; j++) {
				ret[i][j] = records[j].getString();
			}
		}
		return ret;
	}

	/**
	 * @return 列の値。NULL値は空文字、列が無い場合は null
	 */
	public String getStringData(int row, String columnName) {
		// Returns null for an unknown name; getString turns NULL into empty text.
		int idx = getIndexByName(columnName);
		return idx < 0 ? null : fRows.get(row)[idx].getString();
	}

	/**
	 * 行番号列を含めたインデックス(データ列は 1 から)。名前が完全一致する列を優先し、無ければ大文字
	 * 小文字を無視して探します。
	 * 
	 * @return 見つからない場合 -1
	 */
	public int getIndexByName(String columnName) {
		// Starts at 1, so the row number column is never matched by name.
		for (int i = 1; i < fKeys.length; i++) {
			if (fKeys[i].equals(columnName)) {
				return i;
			}
		}
		// The case-insensitive pass runs only when no exact match exists, so "A" and "a" stay
		// distinct when both are present.
		for (int i = 1; i < fKeys.length; i++) {
			if (fKeys[i].equalsIgnoreCase(columnName)) {
				return i;
			}
		}
		return -1;
	}

	public boolean hasColumn(String columnName) {
		return getIndexByName(columnName) >= 0;
	}

	/**
	 * 末尾に列を追加します。既存の行には NULL 値が入ります。
	 */
	protected void appendColumn(String columnName) {
		// The row number column stays at index 0; the new column takes the last index.
		String[] keys = new String[fKeys.length + 1];
		System.arraycopy(fKeys, 0, keys, 0, fKeys.length);
		keys[fKeys.length] = columnName;
		fKeys = keys;
		for (int i = 0; i < fRows.size(); i++) {
			StringRecordData[] old = fRows.get(i);
			StringRecordData[] row = new StringRecordData[keys.length];
			// Existing cells are kept; only the new slot gets a NULL cell.
			System.arraycopy(old, 0, row, 0, old.length);
			row[old.length] = new StringRecordData(null);
			fRows.set(i, row);
		}
	}

	/**
	 * 行を削除し、行番号を振り直します。
	 */
	public void deleteRow(int row) {
		fRows.remove(row);
		renumber();
	}

	/**
	 * @param column
	 *            行番号列を含めたインデックス
	 */
	public void changeString(int row, int column, String value) {
		fRows.get(row)[column].setString(value);
	}

	public void changeString(int row, String columnName, String value) {
		changeString(row, getIndexByName(columnName), value);
	}

	/**
	 * matchColumnName の値が matchValue である全行の columnName の値を変更します。
	 */
	public void changeStringMatchedRow(String matchColumnName, String matchValue, String columnName,
			String value) {
		int m = getIndexByName(matchColumnName);
		int c = getIndexByName(columnName);
		for (StringRecordData[] row : fRows) {
			// NULL cells never match, even when matchValue is empty.
			if (!row[m].isNullValue() && row[m].getString().equals(matchValue)) {
				row[c].setString(value);
			}
		}
	}

	/**
	 * ORDER BY の要素で行を並べ替え、行番号を振り直します。各要素の文字列は「列名(修飾可)または列番号(1から)」に
	 * 任意で ASC/DESC を続けたものです(例: "NAME DESC", "2")。NULL値は昇順で先頭に並び、両方が数値の
	 * 場合は数値として比較します。数値は空文字の後、その他の文字列の前に並びます。該当する列が無い要素は無視します。
	 */
	public void sort(List<StringRecordData> orderbyColumnList) {
		if (orderbyColumnList == null || orderbyColumnList.isEmpty()) {
			return;
		}
		final List<int[]> orders = new ArrayList<int[]>();
		for (StringRecordData element : orderbyColumnList) {
			// matches() always succeeds for this pattern, so both groups are set or null as
			// described above.
			Matcher m = ORDER_ELEMENT.matcher(element.getString().trim());
			m.matches();
			String name = m.group(1);
			boolean desc = "DESC".equalsIgnoreCase(m.group(2));
			// Resolution order is exact or case-insensitive name, then the name stripped of
			// qualifier and quotes, then a column number; a column literally named "2" wins over
			// position 2.
			int idx = getIndexByName(name);
			if (idx < 0) {
				// 修飾と引用符を外した名前(例: T0."NAME" は NAME)
				idx = getIndexByName(name.replaceAll("^.*\\.", "").replaceAll("[\"`\\[\\]]", ""));
			}
			// Numbers count data columns from 1, which equals their index because the row number
			// column is 0.
			if (idx < 0 && name.matches("\\d+")) {
				idx = Integer.parseInt(name);
			}
			// Unresolved entries and out-of-range numbers, including 0, are skipped.
			if (idx > 0 && idx < fKeys.length) {
				orders.add(new int[] { idx, desc ? -1 : 1 });
			}
		}
		// Collections.sort is stable, so rows equal on every key keep their previous order.
		Collections.sort(fRows, new Comparator<StringRecordData[]>() {
			public int compare(StringRecordData[] r1, StringRecordData[] r2) {
				for (int[] o : orders) {
					int c = compareValue(r1[o[0]], r2[o[0]]);
					if (c != 0) {
						// Flipping the sign for DESC also moves NULLs to the end.
						return c * o[1];
					}
				}
				return 0;
			}
		});
		renumber();
	}

	private static int compareValue(StringRecordData a, StringRecordData b) {
		if (a.isNullValue() || b.isNullValue()) {
			// NULL ranks 0 and any value ranks 1, so NULL sorts first and two NULLs are equal.
			return (a.isNullValue() ? 0 : 1) - (b.isNullValue() ? 0 : 1);
		}
		BigDecimal x = toDecimal(a.getString());
		BigDecimal y = toDecimal(b.getString());
		if (x != null && y != null) {
			return x.compareTo(y);
		}
		if (x != null || y != null) {
			// Ranks empty text 0, numbers 1 and other text 2, so "" < "5" < "abc".
			return (x != null ? 1 : a.getString().isEmpty() ? 0 : 2) - (y != null ? 1 : b.getString().isEmpty() ? 0 : 2);
		}
		// Plain text compares by String.compareTo, so "B" comes before "a".
		return a.getString().compareTo(b.getString());
	}

	private static BigDecimal toDecimal(String s) {
		try {
			// Surrounding spaces are accepted; empty or non-numeric text gives null.
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void renumber() {
		for (int i = 0; i < fRows.size(); i++) {
			// Fresh cells replace the old numbers, so any pair set on them is dropped.
			fRows.get(i)[0] = new StringRecordData(String.valueOf(i + 1));
		}
	}
}
