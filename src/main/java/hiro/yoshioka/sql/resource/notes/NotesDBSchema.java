/*
 * A schema node for one Notes database; it adds nothing of its own to DBSchema.
 */
package hiro.yoshioka.sql.resource.notes;

import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.DBSchema;

/**
 * Notesのデータベース(.nsf)を表すスキーマです。名前はタイトル、プロパティにfilePathなどを持ちます。
 */
public class NotesDBSchema extends DBSchema {
	private static final long serialVersionUID = 7721603345099126601L;

	public NotesDBSchema(DBRoot root) {
		super(root);
	}
}
