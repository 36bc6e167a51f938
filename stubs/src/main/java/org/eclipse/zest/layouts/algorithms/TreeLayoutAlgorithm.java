// Stand-in for the Eclipse Zest library, which cannot be had here; written from this project's callers.
package org.eclipse.zest.layouts.algorithms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.zest.layouts.dataStructures.InternalNode;
import org.eclipse.zest.layouts.dataStructures.InternalRelationship;

/**
 * Nodes in rows by their level: the roots (no incoming connection) on top, each other node one row
 * below the first node that reaches it.
 * Rows and cells are at least a node and a gap large, beyond the area if need be.
 */
public class TreeLayoutAlgorithm extends AbstractLayoutAlgorithm {

	public TreeLayoutAlgorithm(int styles) {
		super(styles);
	}

	protected void applyLayoutInternal(InternalNode[] nodes, InternalRelationship[] rels, double x,
			double y, double width, double height) {
		List<List<InternalNode>> levels = levels(nodes, rels);
		double[] max = maxSize(nodes);
		double rowHeight = Math.max(height / levels.size(), max[1] + GAP);
		for (int d = 0; d < levels.size(); d++) {
			List<InternalNode> level = levels.get(d);
			double cellWidth = Math.max(width / level.size(), max[0] + GAP);
			for (int i = 0; i < level.size(); i++) {
				center(level.get(i), x + cellWidth * (i + 0.5), y + rowHeight * (d + 0.5));
			}
		}
	}

	/**
	 * The nodes by level, breadth first from the roots in node order; nodes only on cycles that no
	 * root reaches start trees of their own.
	 */
	static List<List<InternalNode>> levels(InternalNode[] nodes, InternalRelationship[] rels) {
		Map<InternalNode, List<InternalNode>> children = new IdentityHashMap<InternalNode, List<InternalNode>>();
		Set<InternalNode> reached = Collections.newSetFromMap(new IdentityHashMap<InternalNode, Boolean>());
		for (InternalRelationship r : rels) {
			if (r.getSource() != r.getDestination()) {
				children.computeIfAbsent(r.getSource(), k -> new ArrayList<InternalNode>()).add(r.getDestination());
				reached.add(r.getDestination());
			}
		}
		List<List<InternalNode>> levels = new ArrayList<List<InternalNode>>();
		Set<InternalNode> placed = Collections.newSetFromMap(new IdentityHashMap<InternalNode, Boolean>());
		for (int pass = 0; pass < 2; pass++) {
			for (InternalNode root : nodes) {
				if ((pass == 0 && reached.contains(root)) || !placed.add(root)) {
					continue;
				}
				List<InternalNode> level = Collections.singletonList(root);
				for (int d = 0; !level.isEmpty(); d++) {
					if (levels.size() == d) {
						levels.add(new ArrayList<InternalNode>());
					}
					levels.get(d).addAll(level);
					List<InternalNode> next = new ArrayList<InternalNode>();
					for (InternalNode parent : level) {
						for (InternalNode child : children.getOrDefault(parent, Collections.emptyList())) {
							if (placed.add(child)) {
								next.add(child);
							}
						}
					}
					level = next;
				}
			}
		}
		return levels;
	}
}
