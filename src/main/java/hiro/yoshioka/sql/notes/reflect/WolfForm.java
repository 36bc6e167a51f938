/*
 * Wraps a form design element. It returns the name, aliases, field names and readers as Vectors
 * and maps field types through ItemType.parse. isThisForm decides, ignoring case, whether a table
 * stands for this form by name and alias.
 */
package hiro.yoshioka.sql.notes.reflect;

import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.notes.ItemType;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

/**
 * lotus.domino.Form のラッパー
 */
public class WolfForm extends WolfObject {

	public WolfForm(Object form) {
		super(form);
	}

	public String getName() throws IllegalAccessException, InvocationTargetException {
		return invokeString("getName");
	}

	@SuppressWarnings("unchecked")
	public Vector<String> getAliases() throws IllegalAccessException, InvocationTargetException {
		return (Vector<String>) invoke("getAliases");
	}

	@SuppressWarnings("unchecked")
	public Vector<String> getFields() throws IllegalAccessException, InvocationTargetException {
		return (Vector<String>) invoke("getFields");
	}

	/**
	 * @return 読者名(無ければ空)
	 */
	@SuppressWarnings("unchecked")
	public Vector<String> getReaders() throws IllegalAccessException, InvocationTargetException {
		return (Vector<String>) invoke("getReaders");
	}

	public ItemType getFieldType(String fieldName) throws IllegalAccessException, InvocationTargetException {
		// The int type code from the API is converted to an ItemType by ItemType.parse.
		return ItemType.parse((Integer) invoke("getFieldType", fieldName));
	}

	/**
	 * テーブルがこのフォームを表すか(フォーム名か別名が、テーブル名か別名と一致)
	 */
	public boolean isThisForm(IDBTable table) throws IllegalAccessException, InvocationTargetException {
		String name = getName();
		// The form name is checked against the table name, and against the table alias only when
		// the table has one.
		if (name.equalsIgnoreCase(table.getName()) || (table.hasAlias() && name.equalsIgnoreCase(table.getAlias()))) {
			return true;
		}
		// Each form alias is then compared with both the table name and the table alias. A match
		// on the name never fetches the aliases, which saves one reflective call.
		for (String alias : getAliases()) {
			if (alias.equalsIgnoreCase(table.getName()) || alias.equalsIgnoreCase(table.getAlias())) {
				return true;
			}
		}
		return false;
	}
}
