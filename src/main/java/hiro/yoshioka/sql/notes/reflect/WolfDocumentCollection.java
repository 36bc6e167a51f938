/*
 * Wraps a search result. Documents are read with getFirstDocument, then getNextDocument until
 * null. getNextDocument takes no argument, so the position lives in the wrapped collection.
 */
package hiro.yoshioka.sql.notes.reflect;

import java.lang.reflect.InvocationTargetException;

/**
 * lotus.domino.DocumentCollection のラッパー
 */
public class WolfDocumentCollection extends WolfObject {

	public WolfDocumentCollection(Object collection) {
		super(collection);
	}

	public int getCount() throws IllegalAccessException, InvocationTargetException {
		return (Integer) invoke("getCount");
	}

	/**
	 * @return 無ければnull
	 */
	public WolfDocument getFirstDocument() throws IllegalAccessException, InvocationTargetException {
		return WolfDocument.wrap(invoke("getFirstDocument"));
	}

	/**
	 * @return 最後に達したらnull
	 */
	public WolfDocument getNextDocument() throws IllegalAccessException, InvocationTargetException {
		return WolfDocument.wrap(invoke("getNextDocument"));
	}
}
