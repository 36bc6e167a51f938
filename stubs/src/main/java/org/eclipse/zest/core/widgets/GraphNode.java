// Stand-in for the Eclipse Zest library, which cannot be had here; written from this project's callers.
package org.eclipse.zest.core.widgets;

import java.util.ArrayList;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.CompoundBorder;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.zest.layouts.LayoutEntity;

/**
 * A node of a {@link Graph}, shown by the figure {@link #createFigureForModel()} makes from its data
 * and placed by the graph's layout algorithm at its preferred size.
 */
public class GraphNode implements LayoutEntity {

	private final Graph fGraph;
	private final Object fData;
	final IFigure fFigure;
	private double fX;
	private double fY;

	public GraphNode(IContainer graphModel, int style, Object data) {
		fGraph = (Graph) graphModel;
		fData = data;
		fFigure = createFigureForModel();
		fGraph.fNodes.add(this);
		fGraph.fContents.add(fFigure, new Rectangle(0, 0, -1, -1));
	}

	/** Takes the node, and the connections at either end of it, off the graph. */
	public void dispose() {
		for (GraphConnection c : new ArrayList<GraphConnection>(fGraph.fConnections)) {
			if (c.fSource == this || c.fDestination == this) {
				fGraph.fConnections.remove(c);
				fGraph.fContents.remove(c.fLine);
			}
		}
		fGraph.fNodes.remove(this);
		fGraph.fContents.remove(fFigure);
	}

	public Object getData() {
		return fData;
	}

	/**
	 * A bordered label showing the data as text.
	 */
	protected IFigure createFigureForModel() {
		Label label = new Label(String.valueOf(fData));
		label.setBorder(new CompoundBorder(new LineBorder(ColorConstants.darkGray),
				new MarginBorder(2, 4, 2, 4)));
		label.setBackgroundColor(ColorConstants.lightGray);
		label.setOpaque(true);
		return label;
	}

	public void setLocationInLayout(double x, double y) {
		fX = x;
		fY = y;
		Dimension size = fFigure.getPreferredSize();
		fGraph.fContents.setConstraint(fFigure, new Rectangle((int) x, (int) y, size.width, size.height));
	}

	public double getXInLayout() {
		return fX;
	}

	public double getYInLayout() {
		return fY;
	}

	public double getWidthInLayout() {
		return fFigure.getPreferredSize().width;
	}

	public double getHeightInLayout() {
		return fFigure.getPreferredSize().height;
	}
}
