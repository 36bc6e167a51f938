package hiro.yoshioka.sql.resource.notes;

import hiro.yoshioka.sql.notes.AbsNotesRunner;
import hiro.yoshioka.util.SQLDataType;

/**
 * Each constant maps a numeric item type code to an SQL column type and size; datetime, number and
 * keyword share one code, so parse() can never return them.
 */
public enum ItemType {
	ERRORITEM(0x0100),			// error during storing or retrieving an item
	UNAVAILABLE(0x0200),			// Item is "UNAVAILABLE" (placeholder)
	TEXT(0x0500),				// NUL-terminated string of text
	NUMBERS(0x0300),				// One or more numbers (double)
	DATETIMES(0x0400),			// Date/time stamp/range
	NAMES(0x0432),				// One or more canonically formatted names
	READERS(0x0433),			// Names list of users that can read the note
	AUTHORS(0x0434),				// Names list of users that can modify the note
	RICHTEXT(0x0001),			// MAIN: TYPE_RICHTEXT objects
	USERID(0x0700),
	FORMULA(0x0600),				// TYPE_FORMULA Items
	COLLATION(0x0002),			// Collation information
	NOTEREFS(0x0004),			// Note references
	NOTELINKS(0x0007),				// Note links (database links)
	ATTACHMENT(0x043C),				// Attached file
	OTHEROBJECT(0x043D),			// Embedded OLE objects
	UNKNOWN(0x0000),				// Item type is not recognized, data is opaque
	ICON(0x0006),				// Icon
	SIGNATURE(0x0008),				// Signature
	USERDATA(0x000E),
	EMBEDDEDOBJECT(0x0442),			// items (OLE objects)
	QUERYCD(0x000F), // TYPE_QUERYCD
	ACTIONCD(0x0010), // TYPE_ACTIONCD
	ASSISTANTINFO(0x0011),
	VIEWMAPDATA(0x0012), // type ViewMap
	VIEWMAPLAYOUT(19), // type ViewMap
	LSOBJECT(20), // type LotusScript
	HTML(21), // type HTML
	MIME_PART(25), // type MIME_PART
	RFC822TEXT(0x0502),		// NUL-terminated string of RFC822 text
	datetime(88888888),
	number(88888888),
	keyword(88888888),
	UNKOWN(-99999999);

	private int typeId;


	ItemType(int typeId) {
		this.typeId = typeId;

	}

	/**
	 * Returns the first constant whose code matches, so for 88888888 that is always datetime; any
	 * code not listed, including UNKOWN's, yields UNKNOWN.
	 */
	public static ItemType parse(int typeId) {
		for (ItemType target : values()) {
			if (target.typeId == typeId) return target;
		}

		return ItemType.UNKNOWN;
	}

	public int getTypeId() {
		return this.typeId;
	}

	public SQLDataType getSQLTypes() {
		return getSQLTypes(this);
	}

	/**
	 * Gives a column width for the item; 0 for date types means no length applies to a TIMESTAMP.
	 */
	public int getSize(String itemName) {

		switch(this) {
			case NUMBERS:
			case number:
					return 32;

			case AUTHORS:
	        case COLLATION:
	        case ATTACHMENT:
	        case NAMES:
	        case ASSISTANTINFO:
	        	case ACTIONCD:
	        	return 512;

	        case READERS:
	        case USERID:
	        	return 1024;


			case DATETIMES:
			case datetime:
				return 0;
			default:
				// Constant is the receiver, so a null itemName does not fail here, but it reaches
				// endsWith below and throws.
				if(AbsNotesRunner.UniversalID.equals(itemName)) {
					return 32;
				}else if(AbsNotesRunner.Form.equals(itemName)) {
					return 128;
				}else if(itemName.endsWith("URL")) {
					return 1024;
				}
				return 4000;


		}


	}

	/**
	 * Only DATETIMES and datetime map to TIMESTAMP and RICHTEXT to CLOB; every other type falls
	 * through to VARCHAR.
	 */
	private SQLDataType getSQLTypes(ItemType type) {

        switch (type){


        case DATETIMES:
        case datetime:
            return SQLDataType.TIMESTAMP;

        case READERS:
        case USERID:


        case AUTHORS:
        case COLLATION:
        case ASSISTANTINFO:
        case ACTIONCD:
            return SQLDataType.VARCHAR;


        case RICHTEXT:
        	return SQLDataType.CLOB;


        case ATTACHMENT:
            return SQLDataType.VARCHAR;

        case TEXT:
        case NAMES:
        case NOTELINKS:
        case NOTEREFS:
        case ICON:
        case NUMBERS:
        case number:
        case FORMULA:
        case UNKNOWN:
        case QUERYCD:
        case EMBEDDEDOBJECT:
        case VIEWMAPLAYOUT:
        case LSOBJECT:
        case HTML:
        case OTHEROBJECT:
        case keyword:
        case RFC822TEXT:
        default:
        	return SQLDataType.VARCHAR;
        }
	}

	/**
	 * Case-insensitive, so "TEXT" and "text" both match; unmatched or null names return UNKOWN,
	 * not UNKNOWN.
	 */
	static public ItemType parseByName(String typeName) {
		for (ItemType type : values()) {
			if (type.name().equalsIgnoreCase(typeName)) {
				return type;
			}
		}

		return UNKOWN;
	}

	public String getSQLTypeName() {

		// CLOB has no case here, so RICHTEXT is reported as "VARCHAR".
		switch (getSQLTypes()) {

		case TIMESTAMP:
			return "TIMESTAMP";

		default:
			return "VARCHAR";
		}
	}

}
