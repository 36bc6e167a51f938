/*
 * Enumerates the columns that Evernote-backed tables expose. Each constant carries a column name,
 * an SQLDataType, a type-name string, the name of a getter method, and a primary-key flag. Static
 * lists group the constants per table kind, and getColumnTypeListOf hands out the list for a given
 * table type. Instance methods report per-column traits, such as whether a column is clickable or
 * searchable. EvernoteDBColumn wraps one constant and reads its default value through it.
 */
package hiro.yoshioka.sql.resource.evernote;

import hiro.yoshioka.sql.resource.DBColumn;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.util.SQLDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum EvernoteColumnType {

	/**
	 * Only guid passes the fifth argument as true. Every other constant uses the four-argument
	 * constructor, which sets primaryKey to false.
	 */
	guid("guid", SQLDataType.CHAR, "CHAR", "getGuid", true),
	/**
	 * For whomUserId, exclude, date and search_query, valueMethod is the literal "none" instead of
	 * a getter name.
	 */
	whomUserId("whomUserId", SQLDataType.NUMERIC, "LONG", "none"),
	exclude("exclude", SQLDataType.BOOLEAN, "BOOLEAN", "none"),
	date("date", SQLDataType.DATE, "DATE", "none"),
	search_query("search_query", SQLDataType.VARCHAR, "VARCHAR", "none"),
	shardId("shardId", SQLDataType.VARCHAR, "VARCHAR", "getShardId"),
	shareKey("shareKey", SQLDataType.VARCHAR, "VARCHAR", "getShareKey"),
	shareName("shareName", SQLDataType.VARCHAR, "VARCHAR", "getShareName"),
	uri("uri", SQLDataType.VARCHAR, "VARCHAR", "getUri"),
	username("username", SQLDataType.VARCHAR, "VARCHAR", "getUsername"),
	content("content", SQLDataType.CLOB, "CLOB", "getContent"),
	contentHash("contentHash", SQLDataType.VARBINARY, "VARBINARY", "getContentHash"),
	contentLength("contentLength", SQLDataType.INTEGER, "INTEGER", "getContentLength"),
	created("created", SQLDataType.DATE, "DATE", "getCreated"),
	deleted("deleted", SQLDataType.DATE, "DATE", "getDeleted"),
	notebookGuid("notebookGuid", SQLDataType.CHAR, "CHAR", "getNotebookGuid"),
	resourcesSize("resourcesSize", SQLDataType.INTEGER, "INTEGER", "getResourcesSize"),
	resources("resources", SQLDataType.STRUCT, "STRUCT", "getResources"),
	tagGuids("tagGuids", SQLDataType.VARCHAR, "VARCHAR", "getTagGuids"),
	tagNames("tagNames", SQLDataType.VARCHAR, "VARCHAR", "getTagNames"),
	title("title", SQLDataType.VARCHAR, "VARCHAR", "getTitle");
	
	private boolean primaryKey;
	private String columnName;
	private SQLDataType columnType;
	private String dataTypeString;
	private String valueMethod;
	/**
	 * Delegates to the full constructor with primaryKey false.
	 */
	private EvernoteColumnType(String columnName, SQLDataType dataType, String dataTypeString, String valueMethod) {
		this(columnName, dataType, dataTypeString, valueMethod, false);
	}
	private EvernoteColumnType(String columnName, SQLDataType dataType, String dataTypeString, String valueMethod, boolean primaryKey) {
		this.columnName = columnName;
		this.columnType = dataType;
		this.dataTypeString = dataTypeString;
		this.valueMethod = valueMethod;
		this.primaryKey = primaryKey;
	}
	
	public boolean isPrimaryKey() {
		return primaryKey;
	}
	
	public String getColumnName() {
		return columnName;
	}

	public SQLDataType getColumnType() {
		return columnType;
	}
	
	public String getDataTypeString() {
		return dataTypeString;
	}
	
	public String getValueMethod() {
		return valueMethod;
	}
	
	/**
	 * Only uri answers true. Every other constant falls to the default branch.
	 */
	public boolean isOnClickable() {
		switch(this) {
		case uri:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Both lists are public mutable ArrayLists, and getColumnTypeListOf returns these same
	 * instances. Any change a caller makes is therefore seen by every later caller.
	 */
	public static final List<EvernoteColumnType> NOTE_LIST = new ArrayList<EvernoteColumnType>();
	public static final List<EvernoteColumnType> LINKED_NOTE_LIST = new ArrayList<EvernoteColumnType>();
	static {
		NOTE_LIST.add(EvernoteColumnType.guid);
		NOTE_LIST.add(EvernoteColumnType.title);
		NOTE_LIST.add(EvernoteColumnType.content);
		NOTE_LIST.add(EvernoteColumnType.contentLength);
		NOTE_LIST.add(EvernoteColumnType.created);
		NOTE_LIST.add(EvernoteColumnType.deleted);
		NOTE_LIST.add(EvernoteColumnType.notebookGuid);
		NOTE_LIST.add(EvernoteColumnType.resourcesSize);
		NOTE_LIST.add(EvernoteColumnType.resources);
		NOTE_LIST.add(EvernoteColumnType.tagGuids);
		NOTE_LIST.add(EvernoteColumnType.tagNames);
		LINKED_NOTE_LIST.add(EvernoteColumnType.guid);
		LINKED_NOTE_LIST.add(EvernoteColumnType.shardId);
		LINKED_NOTE_LIST.add(EvernoteColumnType.shareKey);
		LINKED_NOTE_LIST.add(EvernoteColumnType.shareName);
		LINKED_NOTE_LIST.add(EvernoteColumnType.uri);
		LINKED_NOTE_LIST.add(EvernoteColumnType.username);
	}
	
	/**
	 * NoteBook maps to NOTE_LIST and LinkedNoteBook maps to LINKED_NOTE_LIST. Any other constant
	 * leaves the switch and gets an empty immutable list, while a null tableType throws
	 * NullPointerException at the switch.
	 */
	public static List<EvernoteColumnType> getColumnTypeListOf(EvernoteTableType tableType) {
		switch(tableType) {
		case NoteBook:
			return NOTE_LIST;
		case LinkedNoteBook:
			return LINKED_NOTE_LIST;
		}
		return Collections.emptyList();
	}
	
	/**
	 * guid and notebookGuid are SEARCHABLE_VISIBLE and every other constant is UNSEARCHABLE, so
	 * both searchable columns are guid-typed.
	 */
	public DBColumn.SearchableType getSearchableType() {
		switch(this) {
		case guid:
		case notebookGuid:
			return DBColumn.SearchableType.SEARCHABLE_VISIBLE;
		default:
			return DBColumn.SearchableType.UNSEARCHABLE;
		}
	}
	
	public static List<EvernoteColumnType> getSearchColumnTypeListOf(EvernoteSchemaType schemaType, EvernoteTableType tableType) {
		return Collections.emptyList();
	}
	
	public String getDefaultValue(DBRoot root, EvernoteSchemaType schemaType,
			EvernoteTableType tableType) {
		return "";
	}

}
