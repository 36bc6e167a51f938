/*
 * Builds diagram Table models from the database resources given to setPath, one model per
 * resource. Each resource is wrapped in a DBTableValue, tied to the Schema held as the viewer's
 * contents model, and placed near the stored drop point. setViewer and setPath must both be called
 * before getNewObject.
 */
package hiro.yoshioka.gef.dnd;

import hiro.yoshioka.gef.model.Schema;
import hiro.yoshioka.gef.model.Table;
import hiro.yoshioka.sql.resource.DBResource;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.xml.DBTableValue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;

public class DataElementFactory implements CreationFactory {

	private DBResource[] templates;
	ScrollingGraphicalViewer viewer;
	
	Point point;

	public Object getNewObject() {
		try {
			// This test fails only when templates is null, and then null is returned.
			if (templates instanceof DBResource[]) {
				List<Table> retList = new ArrayList<Table>();
				for (int i = 0; i < templates.length; i++) {
					// Every resource must be a DBTable; any other type throws here, and the catch
					// returns null for the whole drop.
					DBTable tb = (DBTable) templates[i];
					DBTableValue val = new DBTableValue(tb);
					Table t = new Table(val,(Schema)viewer.getContents().getModel());
					t.setCrossRefference(val.getCrossRefferenceValue());
					// Each table is offset by 70 right and 50 down from the previous one. For
					// example, with a point of (100,40) the third table (i=2) lands at (240,140).
					// A size of -1 leaves width and height to the figure's preferred size.
					t.setBounds(new Rectangle(point.x + i*70, point.y + i*50, -1, -1));
					retList.add(t);
				}
				return retList.toArray(new Table[retList.size()]);
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reports the array class, matching the resource arrays set through setPath.
	 */
	public Object getObjectType() {
		return DBResource[].class;
	}

	public void setPath(DBResource[] s, Point p) {
		templates = s;
		this.point = p;
	}
	
	public void setViewer(ScrollingGraphicalViewer viewer){
		this.viewer = viewer;
	}
}
