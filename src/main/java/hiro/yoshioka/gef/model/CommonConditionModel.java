/*
 * Holds one free-text condition and the rectangle where it sits on the diagram. setConditionText
 * and modifyBounds notify listeners with P_CONDITION_TEXT and BOUNDS, while setConditionValue and
 * setBounds stay silent.
 */
package hiro.yoshioka.gef.model;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * 図の上に置く共通条件。この条件に出てくるカラムを持つテーブルのWHERE句に加わる。
 */
public class CommonConditionModel extends PropertyAwareObject {

	/** 条件文の変更 */
	public static final String P_CONDITION_TEXT = "_conditionText";

	private String conditionValue = "";
	private MyRectangle bounds = new MyRectangle();

	public String getConditionValue() {
		return conditionValue;
	}

	/**
	 * XMLDecoder用。通知はしない
	 */
	public void setConditionValue(String conditionValue) {
		this.conditionValue = conditionValue;
	}

	public void setConditionText(String text) {
		// null becomes an empty string, so the value read back after this call is never null.
		conditionValue = text == null ? "" : text;
		firePropertyChange(P_CONDITION_TEXT, null, conditionValue);
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle bounds) {
		// The value is copied into a MyRectangle, so it has the savable type and is not shared
		// with the caller's object.
		this.bounds = new MyRectangle(bounds);
	}

	public void modifyBounds(Rectangle bounds) {
		// An unchanged rectangle fires no BOUNDS event.
		if (!bounds.equals(this.bounds)) {
			this.bounds = new MyRectangle(bounds);
			firePropertyChange(BOUNDS, null, bounds);
		}
	}

	public String toString() {
		return "CONDITION[" + conditionValue + "]";
	}
}
