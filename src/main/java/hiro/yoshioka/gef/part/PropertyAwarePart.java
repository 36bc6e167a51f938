/*
 * Base edit part that listens to its PropertyAwareObject model between activate and deactivate. It
 * maps each event name to a GEF refresh: CHILD to children, INPUT and OUTPUT to target and source
 * connections, BOUNDS to handleBoundsChange, and any other name, such as
 * CommonConditionModel.P_CONDITION_TEXT, to refreshVisuals. getAdapter hands the model itself to
 * the property view.
 */
package hiro.yoshioka.gef.part;

import hiro.yoshioka.gef.model.PropertyAwareObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * モデル(PropertyAwareObject)の変更を聞いて、子、コネクション、位置、表示を更新するエディットパート。
 * プロパティビューにはモデルをIPropertySourceとして渡す。
 */
public abstract class PropertyAwarePart extends AbstractGraphicalEditPart implements PropertyChangeListener {

	public void activate() {
		super.activate();
		((PropertyAwareObject) getModel()).addPropertyChangeListener(this);
	}

	public void deactivate() {
		((PropertyAwareObject) getModel()).removePropertyChangeListener(this);
		super.deactivate();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		if (PropertyAwareObject.CHILD.equals(name)) {
			refreshChildren();
		} else if (PropertyAwareObject.INPUT.equals(name)) {
			refreshTargetConnections();
		} else if (PropertyAwareObject.OUTPUT.equals(name)) {
			refreshSourceConnections();
		} else if (PropertyAwareObject.BOUNDS.equals(name)) {
			handleBoundsChange(evt);
		} else {
			refreshVisuals();
		}
	}

	/**
	 * 位置が変わったとき。既定では何もしない
	 */
	protected void handleBoundsChange(PropertyChangeEvent evt) {
	}

	public Object getAdapter(Class key) {
		if (key == IPropertySource.class && getModel() instanceof IPropertySource) {
			return getModel();
		}
		return super.getAdapter(key);
	}
}
