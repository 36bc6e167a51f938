/*
 * Lists the three notebook kinds; isLinkedNotebook is true only for LinkedNoteBook.
 */
package hiro.yoshioka.sql.resource.evernote;

/**
 * Evernoteのテーブル(ノートブック)の種別
 */
public enum EvernoteTableType {
	NoteBook, SharedNoteBook, LinkedNoteBook;

	/**
	 * リンクされた(他のユーザーのシャードにある)ノートブックか
	 */
	public boolean isLinkedNotebook() {
		return this == LinkedNoteBook;
	}
}
