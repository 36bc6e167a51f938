// Stand-in for the Eclipse Zest library, which cannot be had here; written from this project's callers.
package org.eclipse.zest.layouts;

/**
 * Styles of a layout algorithm.
 */
public interface LayoutStyles {

	/** Nodes keep their own size; no algorithm here resizes them. */
	int NO_LAYOUT_NODE_RESIZING = 1;
}
