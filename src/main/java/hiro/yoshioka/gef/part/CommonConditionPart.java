/*
 * Shows a CommonConditionModel as a ConditionFigure on the schema diagram. The figure takes its
 * position from the model. When the bounds change, the parent SchemaDiagramPart receives the new
 * layout constraint, so this part must sit directly under a SchemaDiagramPart. A change to the
 * condition text is written straight into the figure, and every other property event goes to
 * PropertyAwarePart.
 */
package hiro.yoshioka.gef.part;

import hiro.yoshioka.gef.figures.ConditionFigure;
import hiro.yoshioka.gef.model.CommonConditionModel;
import hiro.yoshioka.gef.policy.ConditionEditPolicy;
import hiro.yoshioka.gef.policy.SchemaXYLayoutPolicy;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;

public class CommonConditionPart extends PropertyAwarePart
	{
		public CommonConditionPart()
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
	
		public CommonConditionModel getCmnCondModel()
		{
			return (CommonConditionModel) getModel();
		}	
	
	
		protected void createEditPolicies()
		{
			// Children are laid out by the XY layout policy, and the component role is handled by
			// ConditionEditPolicy.
			installEditPolicy(EditPolicy.LAYOUT_ROLE,new SchemaXYLayoutPolicy());
			installEditPolicy(EditPolicy.COMPONENT_ROLE,    new ConditionEditPolicy());
		}
	
		public String toString()
		{
			return this.getClass() + "/" + getModel().toString();
		}
	    
	    protected void handleBoundsChange(PropertyChangeEvent arg0)
	    {
	    	ConditionFigure tableFigure = (ConditionFigure) getFigure();
	        // The event's new value must be a Rectangle; any other type fails this cast.
	        Rectangle bounds       = (Rectangle)arg0.getNewValue();
	
	      	SchemaDiagramPart parent = (SchemaDiagramPart) getParent();
	      	parent.setLayoutConstraint(this, tableFigure, bounds);
	    }
	
	    
	    protected IFigure createFigure()
	    {
			CommonConditionModel model = getCmnCondModel();	
			ConditionFigure tableFigure = new ConditionFigure(model);
			
			tableFigure.getBounds().x = model.getBounds().x;
			tableFigure.getBounds().y = model.getBounds().y;
			// The rectangle from getBounds is changed in place. Only the model's x and y are
			// copied, and the size is left at -1 rather than taken from the model.
			tableFigure.getBounds().width = -1;
			tableFigure.getBounds().height = -1;
	        return tableFigure;
	    }
	
	
	    /**
	     * This method is called when one of the attributes of our model changes.
	     * A condition text change updates the figure; anything else is passed
	     * on to the superclass.
	     *
	     * @param evt the property change event
	     */	
			 
		 public void propertyChange(PropertyChangeEvent evt)
		 {
			if (evt.getPropertyName().equals("_conditionText"))
			{
				ConditionFigure label = (ConditionFigure) getFigure();
				// The new value is cast to String, so a non-String value for this property throws
				// ClassCastException.
				label.setConditionText((String) evt.getNewValue());
			}
	        else	
				super.propertyChange(evt);
					  
		 }	
		 
		
	}
