/*
 * Ellipse figure for a condition model, with an editable label in its centre. The label shows the
 * localized default text, which is replaced by the model's condition value only when that value is
 * non-empty. setConditionText replaces the text afterwards.
 */
package hiro.yoshioka.gef.figures;

import hiro.yoshioka.gef.model.CommonConditionModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.draw2d.BorderLayout;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.MarginBorder;

/**
 * WHERE句を表す図形
 * 
 * 
 */
public class ConditionFigure extends Ellipse {

	protected Log fLogger = LogFactory.getLog(this.getClass());

	private EditableLabel conditionLabel = new EditableLabel(
			Messages.ConditionFigure_Condition);

	/**
	 * コンストラクタ
	 */
	public ConditionFigure(CommonConditionModel condition) {

		BorderLayout layout = new BorderLayout();
		setLayoutManager(layout);
		// The 26-pixel margin keeps the centred label inside the curved outline.
		setBorder(new MarginBorder(26));
		setForegroundColor(ColorConstants.black);
		setBackgroundColor(ColorConstants.lightBlue);

		// The condition value must not be null; an empty string keeps the default label text.
		if(condition.getConditionValue().length() > 0){
			conditionLabel.setText(condition.getConditionValue());
		}
		add(conditionLabel, BorderLayout.CENTER);
	}
	public void setConditionText(String text){
		conditionLabel.setText(text);
	}
}
