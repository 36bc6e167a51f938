/*
 * A tag node whose name and GUID come from the Evernote Tag at construction. The note count is set
 * later, and toString shows it as "name(count)", for example "work(12)". contain checks only the
 * name and comment.
 */
package hiro.yoshioka.sql.resource.evernote;

import hiro.yoshioka.sql.resource.DBResource;

import com.evernote.edam.type.Tag;

/**
 * Evernoteのタグです。Tagsスキーマに属し、付いているノートの数を持ちます。
 */
public class EvernoteTag extends DBResource {
	private static final long serialVersionUID = -3336567252876609804L;

	private String fGuid;

	private int fNoteCount;

	public EvernoteTag(EvernoteDBSchema schema, Tag tag) {
		super(schema);
		setName(tag.getName());
		fGuid = tag.getGuid();
	}

	public String getGuid() {
		return fGuid;
	}

	public int getNoteCount() {
		return fNoteCount;
	}

	public void setNoteCount(int noteCount) {
		fNoteCount = noteCount;
	}

	public boolean contain(String pattern) {
		return containKeyInNameOrComment(pattern.toUpperCase());
	}

	public String toString() {
		return String.format("%s(%d)", getName(), fNoteCount);
	}
}
