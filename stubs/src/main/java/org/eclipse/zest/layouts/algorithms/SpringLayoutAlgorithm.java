// Stand-in for the Eclipse Zest library, which cannot be had here; written from this project's callers.
package org.eclipse.zest.layouts.algorithms;

import java.util.IdentityHashMap;
import java.util.Map;

import org.eclipse.zest.layouts.dataStructures.InternalNode;
import org.eclipse.zest.layouts.dataStructures.InternalRelationship;

/**
 * Force-directed, from a circle: all nodes push each other apart, connections pull their ends
 * together by (1 + weight), a light pull to the centre keeps them off the edges; a fixed number of
 * steps whose largest move cools down.
 */
public class SpringLayoutAlgorithm extends AbstractLayoutAlgorithm {

	private static final int STEPS = 300;

	private static final double GRAVITY = 0.2;

	public SpringLayoutAlgorithm(int styles) {
		super(styles);
	}

	protected void applyLayoutInternal(InternalNode[] nodes, InternalRelationship[] rels, double x,
			double y, double width, double height) {
		int n = nodes.length;
		double[] px = new double[n], py = new double[n];
		double size = 0;
		Map<InternalNode, Integer> index = new IdentityHashMap<InternalNode, Integer>();
		for (int i = 0; i < n; i++) {
			index.put(nodes[i], i);
			px[i] = width / 2 + width / 3 * Math.cos(2 * Math.PI * i / n);
			py[i] = height / 2 + height / 3 * Math.sin(2 * Math.PI * i / n);
			size += (nodes[i].getLayoutEntity().getWidthInLayout() + nodes[i].getLayoutEntity().getHeightInLayout()) / 2 / n;
		}
		double k = Math.max(Math.sqrt(width * height / Math.max(1, n)) * 0.6, size * 1.5);
		for (int step = 0; step < STEPS; step++) {
			double[] fx = new double[n], fy = new double[n];
			for (int i = 0; i < n; i++) {
				for (int j = i + 1; j < n; j++) {
					double dx = px[i] - px[j], dy = py[i] - py[j], d = Math.max(0.01, Math.hypot(dx, dy));
					double f = k * k / d / d;
					fx[i] += dx * f; fy[i] += dy * f; fx[j] -= dx * f; fy[j] -= dy * f;
				}
			}
			for (InternalRelationship r : rels) {
				int i = index.get(r.getSource()), j = index.get(r.getDestination());
				double dx = px[i] - px[j], dy = py[i] - py[j];
				double f = Math.hypot(dx, dy) / k * Math.max(0, 1 + r.getWeight());
				fx[i] -= dx * f; fy[i] -= dy * f; fx[j] += dx * f; fy[j] += dy * f;
			}
			double limit = Math.max(width, height) / 10 * (1 - (double) step / STEPS);
			for (int i = 0; i < n; i++) {
				fx[i] += (width / 2 - px[i]) * GRAVITY;
				fy[i] += (height / 2 - py[i]) * GRAVITY;
				double f = Math.hypot(fx[i], fy[i]);
				double hw = nodes[i].getLayoutEntity().getWidthInLayout() / 2, hh = nodes[i].getLayoutEntity().getHeightInLayout() / 2;
				if (f > 0) {
					px[i] = Math.max(hw, Math.min(width - hw, px[i] + fx[i] / f * Math.min(f, limit)));
					py[i] = Math.max(hh, Math.min(height - hh, py[i] + fy[i] / f * Math.min(f, limit)));
				}
			}
		}
		for (int i = 0; i < n; i++) {
			center(nodes[i], x + px[i], y + py[i]);
		}
	}
}
