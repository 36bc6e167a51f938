/*
 * Wraps a document. Items are reached through getItems, getFirstItem and hasItem, values through
 * getItemValue (raw Vector) or getItemValueString, and identity through the UNID and URL getters.
 * Every call goes through WolfObject reflection.
 */
package hiro.yoshioka.sql.notes.reflect;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * lotus.domino.Document のラッパー
 */
public class WolfDocument extends WolfObject {

	public WolfDocument(Object document) {
		super(document);
	}

	/**
	 * Used by collections and views so that a null result, meaning the end or no match, maps to
	 * null.
	 */
	static WolfDocument wrap(Object document) {
		return document == null ? null : new WolfDocument(document);
	}

	public List<WolfItem> getItems() throws IllegalAccessException, InvocationTargetException {
		List<WolfItem> list = new ArrayList<WolfItem>();
		// Each element becomes a WolfItem, in the order the Vector returns them.
		for (Object item : (Vector<?>) invoke("getItems")) {
			list.add(new WolfItem(item));
		}
		return list;
	}

	public String getUniversalID() throws IllegalAccessException, InvocationTargetException {
		return invokeString("getUniversalID");
	}

	public String getHttpURL() throws IllegalAccessException, InvocationTargetException {
		return invokeString("getHttpURL");
	}

	public String getNotesURL() throws IllegalAccessException, InvocationTargetException {
		return invokeString("getNotesURL");
	}

	public boolean hasItem(String name) throws IllegalAccessException, InvocationTargetException {
		// A null or non-Boolean result reads as false.
		return Boolean.TRUE.equals(invoke("hasItem", name));
	}

	/**
	 * @return 無ければnull
	 */
	public WolfItem getFirstItem(String name) throws IllegalAccessException, InvocationTargetException {
		Object item = invoke("getFirstItem", name);
		return item == null ? null : new WolfItem(item);
	}

	@SuppressWarnings("rawtypes")
	public Vector getItemValue(String name) throws IllegalAccessException, InvocationTargetException {
		// The Vector is returned as the API gives it; element types depend on the item.
		return (Vector) invoke("getItemValue", name);
	}

	public String getItemValueString(String name) throws IllegalAccessException, InvocationTargetException {
		return invokeString("getItemValueString", name);
	}
}
