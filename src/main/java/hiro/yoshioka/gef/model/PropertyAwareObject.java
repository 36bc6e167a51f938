/*
 * Base for the diagram models. It owns a PropertyChangeSupport that edit parts register with and
 * fires events under CHILD, BOUNDS, INPUT and OUTPUT, names that PropertyAwarePart maps to
 * refreshes. Subclasses call firePropertyChange after they change their own state.
 */
package hiro.yoshioka.gef.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * 図のモデルの基底クラス。変更をPropertyChangeListener(エディットパート)に通知し、
 * プロパティビューにはIPropertySourceとして見せる(既定では項目なし)。
 */
public abstract class PropertyAwareObject implements IPropertySource {

	protected static Log fLogger = LogFactory.getLog(PropertyAwareObject.class);

	/** 子(テーブル、カラム、条件)の増減 */
	public static final String CHILD = "CHILD";
	/** 位置の変更 */
	public static final String BOUNDS = "BOUNDS";
	/** 入ってくるコネクションの増減 */
	public static final String INPUT = "INPUT";
	/** 出ていくコネクションの増減 */
	public static final String OUTPUT = "OUTPUT";

	/**
	 * transient keeps the registered listeners, which are live edit parts, out of Java
	 * serialization; each instance builds its own support when it is constructed.
	 */
	private transient PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener l) {
		listeners.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		listeners.removePropertyChangeListener(l);
	}

	/**
	 * PropertyChangeSupport drops an event whose old and new values are equal and non-null. The
	 * callers in these models pass null on one side, so their events are delivered.
	 */
	protected void firePropertyChange(String prop, Object old, Object newValue) {
		listeners.firePropertyChange(prop, old, newValue);
	}

	public Object getEditableValue() {
		return this;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		// An empty array gives the property view no rows for this model.
		return new IPropertyDescriptor[0];
	}

	public Object getPropertyValue(Object id) {
		return null;
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
	}
}
