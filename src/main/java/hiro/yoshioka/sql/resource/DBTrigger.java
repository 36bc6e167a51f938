/*
 * Holds a trigger's name, comment and DDL text. contain matches the upper-cased pattern against
 * the name or comment only, never the DDL text, and toString shows the name together with its
 * comment.
 */
package hiro.yoshioka.sql.resource;

/**
 * トリガーを表すリソースです。テキストにはDDLを保持します。
 */
public class DBTrigger extends DBResource implements IDBTrigger {
	private static final long serialVersionUID = 9999330184472L;

	private String fText;

	public DBTrigger(IDBSchema schema) {
		super(schema);
	}

	public boolean hasText() {
		return fText != null && fText.length() > 0;
	}

	public String getText() {
		return fText;
	}

	public void setText(String text) {
		fText = text;
	}

	public boolean contain(String pattern) {
		return containKeyInNameOrComment(pattern.toUpperCase());
	}

	public String toString() {
		return getNameWithComment();
	}
}
