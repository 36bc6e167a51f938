/*
 * Maps names to comparison results in insertion order; putting an existing name replaces its
 * result but keeps its original position.
 */
package hiro.yoshioka.sdh.diff;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 比較結果を名前(リソース種別名など)ごとに保持します。
 */
public class DiffCatalog {

	private final Map<String, DiffToResultSetDataHolder> fDdhMap = new LinkedHashMap<String, DiffToResultSetDataHolder>();

	public void put(String name, DiffToResultSetDataHolder drh) {
		fDdhMap.put(name, drh);
	}

	/** 追加した順の比較結果 */
	public Map<String, DiffToResultSetDataHolder> getDdhMap() {
		// Returns the live map, so changes made through it affect this catalog.
		return fDdhMap;
	}
}
