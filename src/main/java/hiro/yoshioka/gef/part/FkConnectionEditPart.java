/*
 * Draws a foreign-key relation as a red, Manhattan-routed connection. The model's cross-reference
 * name sits at the midpoint, its delete rule sits near the source end, and a small polyline
 * decoration sits at the target. Building the figure also puts a FanRouter with 50 pixels of
 * separation on the diagram's shared connection layer. That layer-wide setting is applied again
 * each time one of these figures is created.
 */
package hiro.yoshioka.gef.part;

import hiro.yoshioka.gef.model.FkConnectionModel;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionEndpointLocator;
import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.FanRouter;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.ManhattanConnectionRouter;
import org.eclipse.draw2d.MidpointLocator;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.PolylineDecoration;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.gef.LayerConstants;

public class FkConnectionEditPart
		extends	MyAbstractConnectionEditPart
	{
	    /**
	     * 
	     * Creates a red arrow-tipped line labelled with the reference name
	     * and its delete rule.
	     * 
	     * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createFigure()
	     * 
	     */
		protected IFigure createFigure()
		{
			PolylineConnection conn = new PolylineConnection();
			
			PolylineDecoration decoration = new PolylineDecoration();
			PointList points2 = new PointList();
			
			// getLayer needs this part to be attached to a viewer that has a connection layer,
			// because createFigure runs during that lookup.
			ConnectionLayer connLayer = (ConnectionLayer)getLayer(LayerConstants.CONNECTION_LAYER);

			FanRouter fanRouter = new FanRouter();
			fanRouter.setSeparation(50);
			connLayer.setConnectionRouter(fanRouter);
			
			// The template's tip is at the origin, with two back points three units behind it and
			// two to each side. The decoration draws a polyline through these three points, in
			// this order, at the target end.
			points2.addPoint(-3,  2);
			points2.addPoint(-3, -2);
			points2.addPoint( 0, 0);
			decoration.setTemplate(points2);
			conn.setTargetDecoration(decoration);
			conn.setForegroundColor(ColorConstants.red);
			
			ManhattanConnectionRouter mcr = new ManhattanConnectionRouter();
			conn.setConnectionRouter(mcr);
			
			MidpointLocator conLoc = new MidpointLocator(conn, 0);
			// The model must be an FkConnectionModel whose cross reference is set, because both
			// labels read from it.
			FkConnectionModel conm = (FkConnectionModel) getModel();
			Label conLabel = new Label(conm.crossRefferenceVale.getName());
			conn.add(conLabel, conLoc);
			
			// With false, the locator anchors to the source end of the connection, not the target.
			ConnectionEndpointLocator cpeLoc = new ConnectionEndpointLocator(conn,false);
			// The delete-rule label is shifted 10 pixels to the negative side of the line so it
			// doesn't overlap it.
			cpeLoc.setVDistance(-10);
			conLabel = new Label(conm.crossRefferenceVale.getDeleteRuleString());
			conn.add(conLabel,cpeLoc);
			return conn;
		}	
		
	}
