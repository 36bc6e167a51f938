/*
 * Holds localized strings for the palette and the schema diagram editor. When the class first
 * loads, NLS fills each public static field from the bundle entry whose key equals the field name.
 */
package hiro.yoshioka.gef.editor;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle in this package; locale variants are resolved from it.
	 */
	private static final String BUNDLE_NAME = "hiro.yoshioka.gef.editor.messages"; //$NON-NLS-1$
	public static String PaletteViewerCreator_0;
	public static String PaletteViewerCreator_1;
	public static String PaletteViewerCreator_11;
	public static String PaletteViewerCreator_3;
	public static String PaletteViewerCreator_4;
	public static String PaletteViewerCreator_5;
	public static String PaletteViewerCreator_6;
	public static String PaletteViewerCreator_7;
	public static String PaletteViewerCreator_8;
	public static String SchemaDiagramEditor_AlreadyExists;
	public static String SchemaDiagramEditor_InputFileName;
	public static String SchemaDiagramEditor_NameMustNotNull;
	public static String SchemaDiagramEditor_0;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
