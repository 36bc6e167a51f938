/*
 * Builds a generic column description from a Jackcess column. It copies the column's name, length
 * and type name, then picks the SQL data type from the column type, with MEMO and GUID handled
 * specially.
 */
package hiro.yoshioka.sql.resource.access;

import com.healthmarketscience.jackcess.Column;

import hiro.yoshioka.sql.resource.DBColumn;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.util.SQLDataType;

import java.io.Serializable;
import java.sql.SQLException;

public class AccessDBColumn extends DBColumn implements Serializable {

	private static final long serialVersionUID = 4244110084926704020L;

	public AccessDBColumn(IDBTable table, Column col) {
		super(table);
		setName(col.getName());
		setSize(col.getLength());
		setDataTypeString(col.getType().name());
		try {
			// MEMO replaces the length set above with a fixed 4056 and GUID skips the parse and
			// maps to VARCHAR. If parsing throws, the trace is printed and the column is still
			// built, without setDataType being called.
			switch(col.getType()) {
			case MEMO:
				setSize(4056);
				setDataType(SQLDataType.parse(col.getType().getSQLType()));
				break;
			case GUID:
				setDataType(SQLDataType.VARCHAR);
				break;
			default:
				setDataType(SQLDataType.parse(col.getType().getSQLType()));
				break;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
}
