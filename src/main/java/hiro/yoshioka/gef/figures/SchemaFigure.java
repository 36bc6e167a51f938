/*
 * Opaque freeform layer that paints its background and extends to its children.
 */
package hiro.yoshioka.gef.figures;

import org.eclipse.draw2d.FreeformLayer;

public class SchemaFigure extends FreeformLayer {
	public SchemaFigure() {
		super();
		setOpaque(true);
	}
}
