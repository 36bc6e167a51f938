// Stand-in for the Eclipse Zest library, which cannot be had here; written from this project's callers.
package org.eclipse.zest.layouts.algorithms;

import java.util.List;

import org.eclipse.zest.layouts.dataStructures.InternalNode;
import org.eclipse.zest.layouts.dataStructures.InternalRelationship;

/**
 * The tree levels as rings round the centre: a single root in the middle (several roots on the
 * first ring), each deeper level on the next ring out.
 */
public class RadialLayoutAlgorithm extends AbstractLayoutAlgorithm {

	public RadialLayoutAlgorithm(int styles) {
		super(styles);
	}

	protected void applyLayoutInternal(InternalNode[] nodes, InternalRelationship[] rels, double x,
			double y, double width, double height) {
		if (nodes.length == 0) {
			return;
		}
		double[] max = maxSize(nodes);
		List<List<InternalNode>> levels = TreeLayoutAlgorithm.levels(nodes, rels);
		int offset = levels.get(0).size() > 1 ? 1 : 0;
		double ring = Math.max(0, Math.min(width - max[0], height - max[1]) / 2)
				/ Math.max(1, levels.size() - 1 + offset);
		for (int d = 0; d < levels.size(); d++) {
			List<InternalNode> level = levels.get(d);
			for (int i = 0; i < level.size(); i++) {
				double angle = 2 * Math.PI * i / level.size();
				center(level.get(i), x + width / 2 + ring * (d + offset) * Math.cos(angle),
						y + height / 2 + ring * (d + offset) * Math.sin(angle));
			}
		}
	}
}
