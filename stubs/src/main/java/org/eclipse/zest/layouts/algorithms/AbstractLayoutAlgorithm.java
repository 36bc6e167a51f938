// Stand-in for the Eclipse Zest library, which cannot be had here; written from this project's callers.
package org.eclipse.zest.layouts.algorithms;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.zest.layouts.dataStructures.InternalNode;
import org.eclipse.zest.layouts.dataStructures.InternalRelationship;

/**
 * Runs a layout: checks the configuration, hands the area over, then calls the pre, main and post
 * steps of the subclass, synchronously. Nodes are never resized, so every style keeps their size.
 */
public abstract class AbstractLayoutAlgorithm {

	protected static Log fLogger = LogFactory.getLog(AbstractLayoutAlgorithm.class);

	/** Least space between neighbouring nodes. */
	static final int GAP = 10;

	private boolean fRunning;

	/**
	 * Styles are ignored; Zest keeps them and may resize nodes unless NO_LAYOUT_NODE_RESIZING is
	 * set.
	 */
	public AbstractLayoutAlgorithm(int styles) {
	}

	public boolean isRunning() {
		return fRunning;
	}

	/**
	 * Places the nodes inside the area (x, y, width, height); each node's location is its top-left
	 * corner.
	 */
	public void applyLayout(InternalNode[] nodes, InternalRelationship[] relationships, double x,
			double y, double width, double height) {
		if (!isValidConfiguration(false, false)) {
			fLogger.warn("not a valid configuration for " + getClass().getName());
			return;
		}
		fRunning = true;
		try {
			setLayoutArea(x, y, width, height);
			preLayoutAlgorithm(nodes, relationships, x, y, width, height);
			applyLayoutInternal(nodes, relationships, x, y, width, height);
			postLayoutAlgorithm(nodes, relationships);
		} finally {
			fRunning = false;
		}
	}

	protected boolean isValidConfiguration(boolean asynchronous, boolean continuous) {
		return true;
	}

	public void setLayoutArea(double x, double y, double width, double height) {
	}

	protected void preLayoutAlgorithm(InternalNode[] entitiesToLayout,
			InternalRelationship[] relationshipsToConsider, double x, double y, double width,
			double height) {
	}

	protected abstract void applyLayoutInternal(InternalNode[] entitiesToLayout,
			InternalRelationship[] relationshipsToConsider, double boundsX, double boundsY,
			double boundsWidth, double boundsHeight);

	protected void postLayoutAlgorithm(InternalNode[] entitiesToLayout,
			InternalRelationship[] relationshipsToConsider) {
	}

	/**
	 * Progress only goes to the debug log; Zest tells progress listeners.
	 */
	protected void fireProgressStarted(int totalSteps) {
		fLogger.debug(getClass().getName() + " started, steps " + totalSteps);
	}

	protected void fireProgressEvent(int currentStep, int totalNumberOfSteps) {
		fLogger.debug(getClass().getName() + " step " + currentStep + "/" + totalNumberOfSteps);
	}

	protected void fireProgressEnded(int totalSteps) {
		fLogger.debug(getClass().getName() + " ended, steps " + totalSteps);
	}

	/** The largest width and the largest height of the nodes. */
	static double[] maxSize(InternalNode[] nodes) {
		double[] max = new double[2];
		for (InternalNode n : nodes) {
			max[0] = Math.max(max[0], n.getLayoutEntity().getWidthInLayout());
			max[1] = Math.max(max[1], n.getLayoutEntity().getHeightInLayout());
		}
		return max;
	}

	/** Puts the node's centre at (cx, cy). */
	static void center(InternalNode node, double cx, double cy) {
		node.getLayoutEntity().setLocationInLayout(cx - node.getLayoutEntity().getWidthInLayout() / 2,
				cy - node.getLayoutEntity().getHeightInLayout() / 2);
	}
}
