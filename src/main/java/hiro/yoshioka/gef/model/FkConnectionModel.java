/*
 * A connection that carries a foreign key reference; Column.containThisFk uses isSameReference to
 * find an existing line for the same reference.
 */
package hiro.yoshioka.gef.model;

import hiro.yoshioka.sql.resource.xml.DBCrossRefferenceValue;

/**
 * 外部キー参照を表すコネクション。外部キーのカラムから参照先テーブルへ引かれ、結合には使わない。
 */
public class FkConnectionModel extends AbstractConnectionModel {

	/** 外部キー参照 (XMLEncoderは公開フィールドとして保存する) */
	public DBCrossRefferenceValue crossRefferenceVale;

	/**
	 * XMLDecoder用
	 */
	public FkConnectionModel() {
	}

	public FkConnectionModel(DBCrossRefferenceValue cross) {
		crossRefferenceVale = cross;
	}

	/**
	 * 同じ外部キー参照(名前と外部キーのカラムが同じ)か
	 */
	boolean isSameReference(FkConnectionModel other) {
		DBCrossRefferenceValue a = crossRefferenceVale;
		DBCrossRefferenceValue b = other.crossRefferenceVale;
		if (a == b) {
			return true;
		}
		// The same object or both null counts as equal. Otherwise both must be non-null, with
		// equal names and equal toString of their FK column lists.
		return a != null && b != null && a.getName().equals(b.getName())
				&& a.getFkList().toString().equals(b.getFkList().toString());
	}
}
