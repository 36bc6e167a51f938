/*
 * Represents one column of an Evernote-backed table by holding an EvernoteColumnType. Its default
 * condition value comes either from the parent table's guid or from the column type, using the
 * schema and table kinds found by walking up the parent chain.
 */
package hiro.yoshioka.sql.resource.evernote;

import hiro.yoshioka.sql.resource.DBColumn;
import hiro.yoshioka.sql.resource.IDBTable;

import java.io.Serializable;

public class EvernoteDBColumn extends DBColumn implements Serializable {
	
	private static final long serialVersionUID = -3336567252876609801L;

	private EvernoteColumnType columnType;
	
	public EvernoteDBColumn(IDBTable table, EvernoteColumnType columnType) {
		super(table);
		this.columnType = columnType;
	}
	
	public EvernoteColumnType getEvernoteColumnType() {
		return this.columnType;
	}
	
	@Override
	public String getDefaultConditionValue() {
		// The casts assume the parent is an EvernoteDBTable whose own parent is an
		// EvernoteDBSchema. Any other parent throws ClassCastException.
		EvernoteDBTable table = (EvernoteDBTable)getParent();
		EvernoteDBSchema schema = (EvernoteDBSchema)table.getParent();
		// notebookGuid takes the owning table's guid. Every other column asks its
		// EvernoteColumnType, passing the root, the schema type and the table type.
		switch(columnType) {
		case notebookGuid:
			return table.getGuid();
		default:
			return columnType.getDefaultValue(getRoot(), schema.getSchemaType(), table.getEvernoteTableType());
		}
	}
	
}
