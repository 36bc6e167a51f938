/*
 * Shows a Table model as a TableFigure on the schema diagram. The table's Column models are its
 * children, and their figures are placed in the figure's columns area. The parent must be a
 * SchemaDiagramPart, because both bounds-change events and refreshVisuals hand it an XY layout
 * constraint. Changes to selection state, condition text and order-by text update the figure
 * directly; other property events go to PropertyAwarePart. The edit part's selection is mirrored
 * into the figure so it can draw its own selected look.
 */
package hiro.yoshioka.gef.part;

import hiro.yoshioka.gef.figures.TableFigure;
import hiro.yoshioka.gef.model.Table;
import hiro.yoshioka.gef.policy.TableEditPolicy;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

public class TablePart extends PropertyAwarePart

{

    public TablePart()
    {
        super();
    }


    public void activate()
    {
        super.activate();
    }

    public void deactivate()
    {
        super.deactivate();
    }

    public Table getTable()
    {
        return (Table) getModel();
    }

    protected List getModelChildren()
    {
        // GEF makes one child edit part per column in this list, and addChildVisual receives them
        // in this order.
        return getTable().getColumns();
    }

    protected void createEditPolicies()
    {
        // Only a component policy is installed; the table has no layout policy of its own.
        installEditPolicy(EditPolicy.COMPONENT_ROLE, new TableEditPolicy());
    }

    public String toString()
    {
        return this.getClass() + "/" + getModel().toString();
    }

    protected void handleBoundsChange(PropertyChangeEvent arg0)
    {
        TableFigure tableFigure = (TableFigure) getFigure();
        // The event's new value must be a Rectangle, or this cast fails.
        Rectangle bounds = (Rectangle) arg0.getNewValue();

        SchemaDiagramPart parent = (SchemaDiagramPart) getParent();
        parent.setLayoutConstraint(this, tableFigure, bounds);
    }


    protected IFigure createFigure()
    {
        Table model = getTable();
        return new TableFigure(model);
    }


    /**
     * This method is called when one of the attributes of our model changes.
     * Selection, condition and order-by changes update the figure; anything
     * else is passed on to the superclass.
     *
     * @param evt the property change event
     */

    public void propertyChange(PropertyChangeEvent evt)
    {

        // on a _do_select event change the color of the table header
        if (evt.getPropertyName().equals("_do_select"))
        {
            // The new value must be a Boolean; it decides the header color passed to the figure.
            Boolean in = (Boolean) evt.getNewValue();
        	TableFigure label = (TableFigure) getFigure();
            label.resetHeaderLabelColor(in);
        }
        else if (evt.getPropertyName().equals("_condition"))
        {
        	TableFigure label = (TableFigure) getFigure();
            // Condition and order-by values are cast to String before they are shown in the
            // figure.
            label.setConditionText((String)evt.getNewValue());
        }
        else if (evt.getPropertyName().equals("_orderby"))
        {
        	TableFigure label = (TableFigure) getFigure();
            label.setOrderByText((String)evt.getNewValue());
        }
        else
        	super.propertyChange(evt);
     
    }

    protected void refreshVisuals()
    {
    	TableFigure tableFigure = (TableFigure) getFigure();
        Point loc = getTable().getBounds().getLocation();
        SchemaDiagramPart parent = (SchemaDiagramPart) getParent();
        // Only the model's location is used, and the size is -1. For example, model bounds (40,
        // 60, 200, 100) become the constraint (40, 60, -1, -1).
        Rectangle bounds = new Rectangle(loc.x, loc.y, -1, -1);
        parent.setLayoutConstraint(this, tableFigure, bounds);
    }


    /**
     * Adds the child's figure to the table figure's columns.
     */
    protected void addChildVisual(EditPart childEditPart, int index)
    {
        try
        {
            IFigure child = ((AbstractGraphicalEditPart) childEditPart).getFigure();
            // For a TableFigure, the column goes through addColumn with GEF's index, so the
            // columns keep the order of getModelChildren.
            if(getFigure() instanceof TableFigure)
            {
	            TableFigure fig = (TableFigure)getFigure();
	            fig.addColumn(child,index);
            }
            else
            {
	            getContentPane().add(child, index);
            }
        }
        catch (RuntimeException e)
        {
            // Runtime exceptions are printed and not rethrown, so the caller gets no error if the
            // child's figure was not added.
            e.printStackTrace();
        }
    }


    /**
     * Return a IFigure which represents the container for the editpart's children.
     * In this case it is the table figure's columns figure.
     */
    public IFigure getContentPane() {
    	// The content pane is the figure's columns figure, so this method also needs the figure to
    	// be a TableFigure.
    	TableFigure figure = (TableFigure) this.getFigure();
		
        return figure.getColumnsFigure();
    }



    public void setSelected(int value) {
    	// The superclass call comes first so GEF records the selection state before the figure is
    	// updated.
    	super.setSelected(value);
    	TableFigure tableFigure = (TableFigure)getFigure();
        // Primary and secondary selection both count as selected; only SELECTED_NONE clears the
        // figure's selected look.
        if (value != EditPart.SELECTED_NONE) {
        	tableFigure.setSelected(true);
        } else {
        	tableFigure.setSelected(false);
        }
        // The figure is repainted so the new selected look appears at once.
        tableFigure.repaint();
    }


}
