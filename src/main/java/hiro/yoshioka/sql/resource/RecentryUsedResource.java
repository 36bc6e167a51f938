/*
 * Keeps up to MAX_SIZE recently used tables as schema and table name pairs, not object references,
 * keyed by upper-cased "SCHEMA.TABLE". add and addAll both go through put, which moves a repeated
 * key to the newest end and evicts entries from the oldest end. listResources looks up each pair
 * in the current root on every call, newest first, and drops names the root no longer has.
 * childrenNum, getChildAt and contain all build on that looked-up list.
 */
package hiro.yoshioka.sql.resource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 最近使用したテーブルのノードです<br>
 * テーブルはスキーマ名とテーブル名で記録し、子リソースは記録された名前をルートから引き直したテーブルです。
 * そのため再取得後の新しいルートにも引き継げます。
 */
public class RecentryUsedResource extends DBResource {
	private static final long serialVersionUID = 9999500120001L;

	/** 記録する件数の上限(古いものから消える) */
	static final int MAX_SIZE = 20;

	/** キー(大文字の"スキーマ.テーブル")→{スキーマ名, テーブル名}、古い順 */
	private LinkedHashMap<String, String[]> fUsed = new LinkedHashMap<String, String[]>();

	public RecentryUsedResource(DBRoot root) {
		super(root);
		setName("Recently used");
	}

	private static String keyOf(IDBResource resource) {
		String schema = resource.getParent() == null ? "" : resource.getParent().getName();
		// Upper-casing makes "scott.emp" and "SCOTT.EMP" the same entry. A resource with no parent
		// gets a key such as ".EMP".
		return (schema + "." + resource.getName()).toUpperCase();
	}

	/**
	 * テーブルを最新として記録します
	 */
	public void add(IDBTable table) {
		if (table == null) return;
		String schema = table.getParent() == null ? "" : table.getParent().getName();
		put(keyOf(table), new String[] { schema, table.getName() });
	}

	private void put(String key, String[] names) {
		// LinkedHashMap.put on an existing key keeps the key's old position, so the entry is
		// removed and inserted again to make it the newest.
		fUsed.remove(key);
		fUsed.put(key, names);
		// Insertion order puts the oldest key first, so with 21 entries a single pass removes the
		// one oldest key and leaves 20.
		for (Iterator<String> ite = fUsed.keySet().iterator(); fUsed.size() > MAX_SIZE;) {
			ite.next();
			ite.remove();
		}
	}

	/**
	 * 別のノードの記録を(古い順に)引き継ぎます
	 */
	public void addAll(RecentryUsedResource other) {
		if (other == null || other == this) return;
		// The entries are replayed oldest first, so the other node's newest entry stays newest
		// here, and each put still applies the size cap.
		for (Map.Entry<String, String[]> e : other.fUsed.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	public void removeAll() {
		fUsed.clear();
	}

	/**
	 * 同じスキーマ名・名前のリソースが記録されているか(別のルートのリソースでもよい)
	 */
	public boolean contains(IDBResource resource) {
		return resource != null && fUsed.containsKey(keyOf(resource));
	}

	/**
	 * 記録されているテーブルの数
	 */
	public int getSizeOfRecentryUsedResources() {
		return fUsed.size();
	}

	/**
	 * 記録のうち、現在のルートに存在するテーブル(新しい順)
	 */
	public List<IDBResource> listResources() {
		List<IDBResource> list = new ArrayList<IDBResource>();
		DBRoot root = getRoot();
		if (root == null) return list;
		for (String[] names : fUsed.values()) {
			IDBResource schema = root.getResource(names[0]);
			if (schema instanceof IDBSchema) {
				IDBTable table = ((IDBSchema) schema).getTableResource(names[1]);
				// Inserting at index 0 reverses the oldest-first order of the map, so the table
				// added most recently comes first.
				if (table != null) list.add(0, table);
			}
		}
		return list;
	}

	public int childrenNum() {
		return listResources().size();
	}

	public boolean hasChildren() {
		return childrenNum() > 0;
	}

	public IDBResource getChildAt(int index) {
		// Each call rebuilds the list, so an index is only meaningful against a list built from
		// the same root state.
		return listResources().get(index);
	}

	public boolean contain(String pattern) {
		for (IDBResource table : listResources()) {
			if (table.contain(pattern)) return true;
		}
		return false;
	}
}
