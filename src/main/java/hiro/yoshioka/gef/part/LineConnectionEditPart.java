/*
 * Draws a connection as a light-blue dash-dot-dot line with an arrowhead at the target and an
 * "OUTER" label at its midpoint. Its edit policies are the same as MyAbstractConnectionEditPart's.
 */
package hiro.yoshioka.gef.part;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MidpointLocator;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;

public class LineConnectionEditPart
		extends	MyAbstractConnectionEditPart
	{
		protected IFigure createFigure()
		{
			PolylineConnection conn = new PolylineConnection();
			conn.setTargetDecoration( new PolygonDecoration() ); 		   // this will draw the arrowhead on the target (i.e. the "to" or "end" end of the connection
			conn.setLineStyle(Graphics.LINE_DASHDOTDOT);
			conn.setForegroundColor(ColorConstants.lightBlue);
			
			// Index 0 places the label at the midpoint of the first segment of the connection.
			MidpointLocator conLoc = new MidpointLocator(conn, 0);
			Label conLabel = new Label("OUTER");
			conn.add(conLabel, conLoc);
			return conn;
		}
		
		protected void createEditPolicies()
    {
        // Calling super keeps the base class's endpoint and connection policies.
        super.createEditPolicies();
    }
	}
