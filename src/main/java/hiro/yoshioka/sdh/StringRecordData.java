/*
 * Keeps a cell's current text next to the text it was created with, where null stands for SQL NULL
 * in both, plus a diff partner object. getString shows NULL as empty text, while isNullValue and
 * isChanged still tell NULL and empty apart.
 */
package hiro.yoshioka.sdh;

import java.io.Serializable;

/**
 * 結果セットの1セル分の値。取得時の値を保持し、変更の有無と差分情報(ペア)を持ちます。
 */
public class StringRecordData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fString;

	private final String fOriginal;

	/** 差分比較の相手側情報 */
	private Object fPair;

	public StringRecordData(String s) {
		fString = s;
		fOriginal = s;
	}

	/**
	 * 表示用の文字列。NULL値は空文字
	 */
	public String getString() {
		return fString == null ? "" : fString;
	}

	/**
	 * 値を変更します。
	 */
	public void setString(String s) {
		fString = s;
	}

	public boolean isNullValue() {
		return fString == null;
	}

	/** 取得時の値(NULL値は null) */
	public String getOriginalString() {
		return fOriginal;
	}

	/** 取得時の値から変更されているか */
	public boolean isChanged() {
		// NULL-aware comparison: a NULL original set to "" counts as changed, although both
		// display as empty.
		return fString == null ? fOriginal != null : !fString.equals(fOriginal);
	}

	public Object getPair() {
		return fPair;
	}

	public void setPair(Object pair) {
		fPair = pair;
	}

	@Override
	public String toString() {
		return getString();
	}
}
