/*
 * Localized labels for condition and table figures, filled by NLS from the bundle by matching
 * field names.
 */
package hiro.yoshioka.gef.figures;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "hiro.yoshioka.gef.figures.messages"; //$NON-NLS-1$
	public static String ConditionFigure_Condition;
	public static String TableFigure_Condition;
	public static String TableFigure_Order;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
