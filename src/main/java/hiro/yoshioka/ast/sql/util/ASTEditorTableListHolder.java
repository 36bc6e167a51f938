/*
 * Collects the distinct tables a statement refers to, in the order they are added, so that
 * completion can search their columns. Nulls and tables already held (compared with equals) are
 * skipped, and hasMultiTable tells callers that candidates need an alias.
 */
package hiro.yoshioka.ast.sql.util;

import hiro.yoshioka.sql.resource.IDBTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 文が参照しているテーブルの一覧(補完でカラム候補を探す範囲)。同じテーブルは一度だけ持つ。
 */
public class ASTEditorTableListHolder {

	List<IDBTable> fTableList = new ArrayList<IDBTable>();

	public void addTable(IDBTable table) {
		if (table != null && !fTableList.contains(table)) {
			fTableList.add(table);
		}
	}

	/**
	 * Each element is cast to IDBTable, so a list holding any other type fails with
	 * ClassCastException.
	 */
	public void addTableList(List list) {
		for (Object table : list) {
			addTable((IDBTable) table);
		}
	}

	public int size() {
		return fTableList.size();
	}

	public Iterator<IDBTable> iterator() {
		return fTableList.iterator();
	}

	/**
	 * 複数テーブルのときはカラム候補にエイリアスを付ける
	 */
	public boolean hasMultiTable() {
		return fTableList.size() > 1;
	}

	public String toString() {
		return fTableList.toString();
	}
}
