/*
 * Wraps a note collection, as consumed by WolfDxlExporter.exportDxl. The selection setters forward
 * their flags, and buildCollection is a separate call.
 */
package hiro.yoshioka.sql.notes.reflect;

import java.lang.reflect.InvocationTargetException;

/**
 * lotus.domino.NoteCollection のラッパー
 */
public class WolfNoteCollection extends WolfObject {

	public WolfNoteCollection(Object collection) {
		super(collection);
	}

	public void selectAllDesignElements(boolean select) throws IllegalAccessException, InvocationTargetException {
		invoke("selectAllDesignElements", select);
	}

	public void setSelectHelpAbout(boolean select) throws IllegalAccessException, InvocationTargetException {
		invoke("setSelectHelpAbout", select);
	}

	public void buildCollection() throws IllegalAccessException, InvocationTargetException {
		invoke("buildCollection");
	}
}
