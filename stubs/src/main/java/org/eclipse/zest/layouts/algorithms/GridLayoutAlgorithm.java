// Stand-in for the Eclipse Zest library, which cannot be had here; written from this project's callers.
package org.eclipse.zest.layouts.algorithms;

import org.eclipse.zest.layouts.dataStructures.InternalNode;
import org.eclipse.zest.layouts.dataStructures.InternalRelationship;

/**
 * Nodes in a near-square grid of equal cells, row by row, each centred in its cell;
 * cells are at least a node and a gap large, beyond the area if need be.
 */
public class GridLayoutAlgorithm extends AbstractLayoutAlgorithm {

	public GridLayoutAlgorithm(int styles) {
		super(styles);
	}

	protected void applyLayoutInternal(InternalNode[] nodes, InternalRelationship[] rels, double x,
			double y, double width, double height) {
		int cols = (int) Math.ceil(Math.sqrt(nodes.length));
		int rows = cols == 0 ? 0 : (nodes.length + cols - 1) / cols;
		double[] max = maxSize(nodes);
		double cellWidth = Math.max(width / cols, max[0] + GAP), cellHeight = Math.max(height / rows, max[1] + GAP);
		for (int i = 0; i < nodes.length; i++) {
			center(nodes[i], x + cellWidth * (i % cols + 0.5), y + cellHeight * (i / cols + 0.5));
		}
	}
}
