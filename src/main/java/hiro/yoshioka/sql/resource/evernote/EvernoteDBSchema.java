/*
 * A schema node that holds its tables through the DBSchema base and its tags in a separate map
 * keyed by GUID. childrenNum, listResources, removeAll and contain each combine the base's tables
 * with the tags, tables first. As a result, the tags appear as extra children after the tables.
 */
package hiro.yoshioka.sql.resource.evernote;

import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.DBSchema;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Evernoteのスキーマ(ノートブック、共有/リンクされたノートブック、タグ)です。名前は種別のスキーマ名です。<br>
 * タグはテーブルではないため、テーブルとは別に保持します。
 */
public class EvernoteDBSchema extends DBSchema {
	private static final long serialVersionUID = -3336567252876609802L;

	private final EvernoteSchemaType fSchemaType;

	/**
	 * The LinkedHashMap keeps tags in first-insertion order. Putting an existing GUID again
	 * replaces the tag but keeps its position.
	 */
	private Map<String, EvernoteTag> fTagMap = new LinkedHashMap<String, EvernoteTag>();

	public EvernoteDBSchema(DBRoot root, EvernoteSchemaType schemaType) {
		super(root);
		fSchemaType = schemaType;
		setName(schemaType.getSchemaName());
	}

	public EvernoteSchemaType getSchemaType() {
		return fSchemaType;
	}

	/**
	 * 同じGUIDのタグは置き換えます
	 */
	public void putTag(EvernoteTag tag) {
		fTagMap.put(tag.getGuid(), tag);
	}

	public int childrenNum() {
		return super.childrenNum() + fTagMap.size();
	}

	public boolean hasChildren() {
		return childrenNum() > 0;
	}

	public void removeAll() {
		super.removeAll();
		fTagMap.clear();
	}

	public List listResources() {
		// The tags are appended after the tables that the base returns.
		List list = super.listResources();
		list.addAll(fTagMap.values());
		return list;
	}

	public boolean contain(String pattern) {
		if (super.contain(pattern)) return true;
		for (EvernoteTag tag : fTagMap.values()) {
			if (tag.contain(pattern)) return true;
		}
		return false;
	}
}
