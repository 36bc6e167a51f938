// Stand-in for the Eclipse Zest library, which cannot be had here; written from this project's callers.
package org.eclipse.zest.core.widgets;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.zest.layouts.algorithms.AbstractLayoutAlgorithm;
import org.eclipse.zest.layouts.dataStructures.InternalNode;
import org.eclipse.zest.layouts.dataStructures.InternalRelationship;

/**
 * A canvas showing its {@link GraphNode}s as draw2d figures, placed by the layout algorithm, and
 * its {@link GraphConnection}s as lines between them.
 */
public class Graph extends FigureCanvas implements IContainer {

	final List<GraphNode> fNodes = new ArrayList<GraphNode>();
	final List<GraphConnection> fConnections = new ArrayList<GraphConnection>();

	/** Holds the node figures (by XYLayout constraint) and, under them, the connection lines. */
	final Figure fContents = new Figure();
	int fConnectionStyle;
	private AbstractLayoutAlgorithm fAlgorithm;

	/** A layout was asked for before the widget had a size: it runs at the first resize. */
	private boolean fPending;

	public Graph(Composite parent, int style) {
		super(parent, style);
		fContents.setLayoutManager(new XYLayout());
		setContents(fContents);
		setBackground(ColorConstants.white);
		addListener(SWT.Resize, e -> {
			if (fPending) {
				applyLayout();
			}
		});
	}

	/**
	 * Style of the connections created after this call; 2 draws them directed, with an arrow at
	 * the destination.
	 */
	public void setConnectionStyle(int style) {
		fConnectionStyle = style;
	}

	public void setLayoutAlgorithm(AbstractLayoutAlgorithm algorithm, boolean applyLayout) {
		fAlgorithm = algorithm;
		if (applyLayout) {
			applyLayout();
		}
	}

	public AbstractLayoutAlgorithm getLayoutAlgorithm() {
		return fAlgorithm;
	}

	/**
	 * Places every node with the current algorithm inside the visible area.
	 */
	public void applyLayout() {
		Rectangle area = getClientArea();
		fPending = area.width <= 0 || area.height <= 0;
		if (fPending || fAlgorithm == null) {
			return;
		}
		Map<GraphNode, InternalNode> internal = new IdentityHashMap<GraphNode, InternalNode>();
		InternalNode[] nodes = new InternalNode[fNodes.size()];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = new InternalNode(fNodes.get(i));
			internal.put(fNodes.get(i), nodes[i]);
		}
		InternalRelationship[] rels = new InternalRelationship[fConnections.size()];
		for (int i = 0; i < rels.length; i++) {
			GraphConnection c = fConnections.get(i);
			rels[i] = new InternalRelationship(internal.get(c.fSource), internal.get(c.fDestination),
					c.fWeight);
		}
		fAlgorithm.applyLayout(nodes, rels, 0, 0, area.width, area.height);
	}
}
