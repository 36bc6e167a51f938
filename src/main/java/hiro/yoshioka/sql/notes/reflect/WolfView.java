/*
 * Wraps a view. Counts come back as unboxed Integers. Documents are walked from getFirstDocument,
 * passing the previous document to getNextDocument until it returns null; getLastDocument gives
 * the document at the end.
 */
package hiro.yoshioka.sql.notes.reflect;

import java.lang.reflect.InvocationTargetException;

/**
 * lotus.domino.View のラッパー
 */
public class WolfView extends WolfObject {

	public WolfView(Object view) {
		super(view);
	}

	public String getName() throws IllegalAccessException, InvocationTargetException {
		return invokeString("getName");
	}

	public int getColumnCount() throws IllegalAccessException, InvocationTargetException {
		return (Integer) invoke("getColumnCount");
	}

	public int getEntryCount() throws IllegalAccessException, InvocationTargetException {
		return (Integer) invoke("getEntryCount");
	}

	/**
	 * @return 無ければnull
	 */
	public WolfDocument getFirstDocument() throws IllegalAccessException, InvocationTargetException {
		return WolfDocument.wrap(invoke("getFirstDocument"));
	}

	public WolfDocument getLastDocument() throws IllegalAccessException, InvocationTargetException {
		return WolfDocument.wrap(invoke("getLastDocument"));
	}

	public WolfDocument getNextDocument(WolfDocument doc) throws IllegalAccessException, InvocationTargetException {
		// doc must be non-null; its underlying object is passed, not the wrapper.
		return WolfDocument.wrap(invoke("getNextDocument", doc.getNotesObject()));
	}
}
