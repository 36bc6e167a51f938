/*
 * A column for a Notes item whose SQL type, type name and size are all derived from its ItemType
 * in setItemType. Until that call, the item type is UNKNOWN.
 */
package hiro.yoshioka.sql.resource.notes;

import hiro.yoshioka.sql.resource.DBColumn;
import hiro.yoshioka.sql.resource.IDBTable;

/**
 * Notesのフィールド(アイテム)を表すカラムです。型・長さはアイテム種別から決まります。
 */
public class NotesDBColumn extends DBColumn {
	private static final long serialVersionUID = 7721603345099126603L;

	private ItemType fItemType = ItemType.UNKNOWN;

	public NotesDBColumn(IDBTable table) {
		super(table);
	}

	public ItemType getItemType() {
		return fItemType;
	}

	/**
	 * アイテム種別と、それに対応するSQLの型・型名・長さを設定します。長さは名前で変わるため名前を先に設定します。
	 */
	public void setItemType(ItemType type) {
		fItemType = type;
		setDataType(type.getSQLTypes());
		setDataTypeString(type.getSQLTypeName());
		// getSize receives the current name, so setName must run before setItemType; otherwise the
		// size is computed from the old name.
		setSize(type.getSize(getName()));
	}

	public boolean isRichText() {
		return fItemType == ItemType.RICHTEXT;
	}
}
