package hiro.yoshioka.gef.part;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MidpointLocator;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;

/**
 * Connection drawn as a solid dark green line two pixels wide, with a filled arrowhead at the
 * target end and an "INNER" label at its midpoint.
 */
public class ArrowConnectionEditPart
		extends	MyAbstractConnectionEditPart
	{
		protected IFigure createFigure()
		{
			PolylineConnection conn = new PolylineConnection();
			conn.setLineWidth(2);
			
			PolygonDecoration deco = new PolygonDecoration();
			// The arrowhead gets the same width as the line so its outline matches the connection
			// stroke.
			deco.setLineWidth(2);
			conn.setTargetDecoration(deco);		   // this will draw the arrowhead on the target (i.e. the "to" or "end" end of the connection
			
			conn.setForegroundColor(ColorConstants.darkGreen);
			
			// Index 0 with MidpointLocator centres the label on the first segment, which is the
			// whole line while it has no bend points.
			MidpointLocator conLoc = new MidpointLocator(conn, 0);
			Label conLabel = new Label("INNER");
			conn.add(conLabel, conLoc);
			return conn;
		}
		
	}
