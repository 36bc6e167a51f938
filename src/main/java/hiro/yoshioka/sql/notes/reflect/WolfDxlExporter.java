/*
 * Configures and runs a DXL export. The two setters forward their flags, and exportDxl hands over
 * the unwrapped note collection and returns the result as a String.
 */
package hiro.yoshioka.sql.notes.reflect;

import java.lang.reflect.InvocationTargetException;

/**
 * lotus.domino.DxlExporter のラッパー
 */
public class WolfDxlExporter extends WolfObject {

	public WolfDxlExporter(Object exporter) {
		super(exporter);
	}

	public void setOutputDOCTYPE(boolean output) throws IllegalAccessException, InvocationTargetException {
		invoke("setOutputDOCTYPE", output);
	}

	public void setConvertNotesBitmapsToGIF(boolean convert) throws IllegalAccessException,
			InvocationTargetException {
		invoke("setConvertNotesBitmapsToGIF", convert);
	}

	/**
	 * ノートの集まりをDXL(XML)に書き出します
	 */
	public String exportDxl(WolfNoteCollection collection) throws IllegalAccessException, InvocationTargetException {
		// The argument is unwrapped because the reflective lookup matches the real object's class
		// against the API method's parameter type, which a wrapper would never fit.
		return invokeString("exportDxl", collection.getNotesObject());
	}
}
