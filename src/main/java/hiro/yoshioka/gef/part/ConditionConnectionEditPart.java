/*
 * Draws a connection as a light-blue dash-dot-dot line with an arrowhead at the target and a
 * "Condition" label at its midpoint. It keeps the edit policies of MyAbstractConnectionEditPart.
 */
package hiro.yoshioka.gef.part;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MidpointLocator;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;

public class ConditionConnectionEditPart
		extends	MyAbstractConnectionEditPart
	{
		protected IFigure createFigure()
    {
		    PolylineConnection conn = new PolylineConnection();
		    conn.setTargetDecoration( new PolygonDecoration() ); 		   // this will draw the arrowhead on the target (i.e. the "to" or "end" end of the connection
		    conn.setLineStyle(Graphics.LINE_DASHDOTDOT);
		    conn.setForegroundColor(ColorConstants.lightBlue);
		    
				// Index 0 puts the label at the midpoint of the connection's first segment,
				// between its first and second points.
				MidpointLocator conLoc = new MidpointLocator(conn, 0);
				Label conLabel = new Label("Condition");
				conn.add(conLabel, conLoc);
				return conn;
		}
		
    protected void createEditPolicies()
    {
        // Calling super keeps the endpoint and connection policies installed by the base class.
        super.createEditPolicies();
    }
	}
