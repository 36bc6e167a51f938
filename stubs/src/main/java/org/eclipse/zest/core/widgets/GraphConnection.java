// Stand-in for the Eclipse Zest library, which cannot be had here; written from this project's callers.
package org.eclipse.zest.core.widgets;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;

/**
 * A line from one node's figure to another's, drawn under the nodes.
 */
public class GraphConnection {

	final GraphNode fSource;
	final GraphNode fDestination;
	final PolylineConnection fLine;

	/** 0 is a plain spring; above pulls its ends closer, down to -1 not at all. */
	double fWeight;

	public GraphConnection(Graph graphModel, int style, GraphNode source, GraphNode destination) {
		fSource = source;
		fDestination = destination;
		PolylineConnection line = fLine = new PolylineConnection();
		line.setSourceAnchor(new ChopboxAnchor(source.fFigure));
		line.setTargetAnchor(new ChopboxAnchor(destination.fFigure));
		// Ignores the style argument, which Zest adds to the graph's.
		if ((graphModel.fConnectionStyle & 2) != 0) {
			line.setTargetDecoration(new PolygonDecoration());
		}
		graphModel.fConnections.add(this);
		graphModel.fContents.add(line, 0);
	}

	public void setWeight(double weight) {
		fWeight = weight;
	}
}
