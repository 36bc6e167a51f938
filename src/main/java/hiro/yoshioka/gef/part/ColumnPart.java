/*
 * Shows one Column model as a ColumnLabel and lets it act as an endpoint of diagram connections.
 * The label starts with the column's value and is refreshed to the name with its comment. Its
 * source and target connection lists come straight from the model, and GEF builds connection edit
 * parts from them. All four anchor methods return a ChopboxAnchor on this figure, so every
 * connection attaches at the label's border, whatever the request or connection.
 */
package hiro.yoshioka.gef.part;

import hiro.yoshioka.gef.figures.ColumnLabel;
import hiro.yoshioka.gef.figures.EditableLabel;
import hiro.yoshioka.gef.model.Column;
import hiro.yoshioka.gef.policy.ColumnNodeEditPolicy;

import java.util.List;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;

public class ColumnPart extends PropertyAwarePart implements NodeEditPart
	{
		protected IFigure createFigure()
		{
			Column column = getColumn();
	
			// This is only the starting text; refreshVisuals replaces it with the name plus
			// comment.
			return new ColumnLabel(column.getColumn());
		}
		
		protected void createEditPolicies()
		{
			// allows manipulation of connection objects
			installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new ColumnNodeEditPolicy());
			// allows the removal of the edit policy
			installEditPolicy(EditPolicy.LAYOUT_ROLE, null);
		}
		
		/**
		 * Reverts the label to its previous state after a failed name change.
		 *
		 * @param oldName
		 */
		public void revertNameChange(String oldName)
		{
			// The cast requires the figure made by createFigure to be an EditableLabel; otherwise
			// it throws ClassCastException.
			EditableLabel columnFigure = (EditableLabel) getFigure();
			columnFigure.setVisible(true);
	
			// The column is selected as primary again after the label has been made visible.
			setSelected(EditPart.SELECTED_PRIMARY);
			columnFigure.revalidate();
		}
		
	
		protected void refreshVisuals()
		{
			Column column = (Column) getModel();
			ColumnLabel columnFigure = (ColumnLabel) getFigure();
			// The figure is cast to ColumnLabel here, so changing createFigure's figure type
			// breaks both this method and revertNameChange.
			columnFigure.setText(column.getNameWithComment());
		}
		
		private Column getColumn()
		{
			return (Column) getModel();
		}
		
		/**
		 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#getModelSourceConnections()
		 */
		public List getModelSourceConnections()
		{
			// GEF reads this model list when it refreshes source connections, so it holds every
			// connection that starts at this column.
			return getColumn().getSourceConnectionList();
		}
	
		protected List getModelTargetConnections()
		{
			return getColumn().getTargetConnectionList();
		}
	
		
	    /**
	     * @see org.eclipse.gef.NodeEditPart#getSourceConnectionAnchor(org.eclipse.gef.ConnectionEditPart)
	     */
		public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection)
		{
			// A new anchor is made on each call; ChopboxAnchor puts the endpoint where the line
			// toward the other end crosses the figure's bounds.
			return new ChopboxAnchor(getFigure());
		}
	
	    /**
	     * @see org.eclipse.gef.NodeEditPart#getSourceConnectionAnchor(org.eclipse.gef.Request)
	     */
		public ConnectionAnchor getSourceConnectionAnchor(Request request)
		{
			return new ChopboxAnchor(getFigure());
		}
	
	    /**
	     * @see org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(org.eclipse.gef.ConnectionEditPart)
	     */
		public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection)
		{
			return new ChopboxAnchor(getFigure());
		}
	
	    /**
	     * @see org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(org.eclipse.gef.Request)
	     */
		public ConnectionAnchor getTargetConnectionAnchor(Request request)
		{
			return new ChopboxAnchor(getFigure());
		}	
		
	}
