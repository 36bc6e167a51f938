/*
 * Root edit part for a Schema model. It draws a SchemaFigure with a FreeformLayout, installs the
 * component, XY layout and container policies, and takes its children from Schema.getChildren, so
 * tables come before common conditions. CHILD events from the schema reach refreshChildren through
 * PropertyAwarePart, and addChildVisual gives each new child that has no layout constraint one
 * taken from its figure's current bounds.
 */
package hiro.yoshioka.gef.part;

import hiro.yoshioka.gef.figures.SchemaFigure;
import hiro.yoshioka.gef.model.Schema;
import hiro.yoshioka.gef.policy.SchemaContainerEditPolicy;
import hiro.yoshioka.gef.policy.SchemaXYLayoutPolicy;

import java.util.List;

import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;

/**
 * 図全体(Schema)のエディットパート。テーブルと共通条件を自由配置する。
 */
public class SchemaDiagramPart extends PropertyAwarePart {

	public Schema getSchema() {
		return (Schema) getModel();
	}

	protected IFigure createFigure() {
		SchemaFigure figure = new SchemaFigure();
		// FreeformLayout places each child at its XY constraint and lets the diagram extend in any
		// direction.
		figure.setLayoutManager(new FreeformLayout());
		return figure;
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new RootComponentEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new SchemaXYLayoutPolicy());
		installEditPolicy(EditPolicy.CONTAINER_ROLE, new SchemaContainerEditPolicy());
	}

	protected List getModelChildren() {
		return getSchema().getChildren();
	}

	/**
	 * 位置の制約が無い子(共通条件)は、図形を作ったときの位置(大きさ-1は推奨サイズ)に置く
	 */
	protected void addChildVisual(EditPart childEditPart, int index) {
		super.addChildVisual(childEditPart, index);
		IFigure child = ((GraphicalEditPart) childEditPart).getFigure();
		if (getContentPane().getLayoutManager().getConstraint(child) == null) {
			// getCopy keeps later changes to the figure's bounds from altering the stored
			// constraint.
			setLayoutConstraint(childEditPart, child, child.getBounds().getCopy());
		}
	}
}
