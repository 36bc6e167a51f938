/*
 * Names the four Evernote schema kinds. Each carries a schema name that equals its constant name.
 */
package hiro.yoshioka.sql.resource.evernote;

public enum EvernoteSchemaType {

	NoteBook("NoteBook"),
	SharedNoteBook("SharedNoteBook"),
	LinkedNoteBook("LinkedNoteBook"),
	Tags("Tags");
	
	private String schemaName;
	private EvernoteSchemaType(String schemaName) {
		this.schemaName = schemaName;
	}
	public String getSchemaName() {
		return this.schemaName;
	}
	
}
