/*
 * A Notes form represented as a table that can also carry a Form definition. fForm stays null
 * until setForm is called.
 */
package hiro.yoshioka.sql.resource.notes;

import hiro.yoshioka.sql.notes.ddl.Form;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.IDBSchema;

/**
 * Notesのフォームを表すテーブルです。DXLから読んだフォームの定義を持てます。
 */
public class NotesDBTable extends DBTable {
	private static final long serialVersionUID = 7721603345099126602L;

	/** DXLから解析したフォーム定義(DDL取得時のみ) */
	private Form fForm;

	public NotesDBTable(IDBSchema schema) {
		super(schema);
	}

	public Form getForm() {
		return fForm;
	}

	public void setForm(Form form) {
		fForm = form;
	}
}
