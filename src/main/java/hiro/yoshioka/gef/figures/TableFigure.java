/*
 * Draws a table as a vertical stack: a name header, a box for primary-key column labels, a box for
 * the other columns, a condition label and an order-by label. Children are added in that order,
 * and ToolbarLayout stacks them top to bottom across the full width. addColumn routes each label
 * into one of the two column boxes by its key flag. setSelected thickens the outer border.
 * resetHeaderLabelColor switches the header between a black gradient and flat light gray.
 * getNameLabel reports which of the condition and order-by labels contains a point.
 */
package hiro.yoshioka.gef.figures;

import hiro.yoshioka.gef.model.Table;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.draw2d.AbstractBorder;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;

/**
 * 
 * 設定された情報から図を構築する。
 * 
 */
public class TableFigure extends Figure {

	protected Log fLogger = LogFactory.getLog(this.getClass());

	/**
	 * Receives the column labels whose isPkey is true.
	 */
	private ColumnsFigure pkColumnsFigure = new ColumnsFigure();

	private ColumnsFigure columnsFigure = new ColumnsFigure();

	private EditableLabel nameLabel;

	private EditableLabel conditionLabel = new EditableLabel(
			Messages.TableFigure_Condition);

	private EditableLabel orderByLabel = new EditableLabel(
			Messages.TableFigure_Order);

	/**
	 * Header border that draws a line along the label's top edge, with insets of 3 vertically and
	 * 7 horizontally.
	 */
	class TableLabelBorder extends AbstractBorder {

		public Insets getInsets(IFigure figure) {
			return new Insets(3, 7, 3, 7);
		}

		public void paint(IFigure figure, Graphics graphics, Insets insets) {
			graphics.drawLine(getPaintRectangle(figure, insets).getTopLeft(),
					tempRect.getTopRight());
		}
	}

	public TableFigure(Table table) {
		// Delegates with a null column list.
		this(table,null);
	}
	public TableFigure(Table table,List colums) {
		EditableLabel name = new EditableLabel(table.getNameWithComment(), true);
		nameLabel = name;
		ToolbarLayout layout = new ToolbarLayout();
		layout.setVertical(true);
		// Stretching makes every child span the table's width.
		layout.setStretchMinorAxis(true);
		setLayoutManager(layout);
		setBorder(new LineBorder(ColorConstants.black, 1));
		setForegroundColor(ColorConstants.black);
		setOpaque(true);

		// The order of the add calls sets the top-to-bottom order of the sections.
		add(name);
		name.setBorder(new TableLabelBorder());

		

		add(pkColumnsFigure);
		add(columnsFigure);

		add(conditionLabel);
		// This replaces the localized default text even when the value is empty.
		conditionLabel.setText(table.getConditionValue());
		conditionLabel.setBorder(new LineBorder(ColorConstants.black, 1));
		add(orderByLabel);
		orderByLabel.setText(table.getOrderByValue());

		// The header style follows the table's execute-select flag.
		resetHeaderLabelColor(table.isExecute_select());
		
		
	}
	
	public void setSelected(boolean isSelected){
		// The cast relies on the LineBorder set in the constructor; any other border set later
		// would fail here.
		LineBorder lineBorder = (LineBorder)getBorder();
		if(isSelected){
			// Selected tables get a 2-pixel outline, and others keep 1 pixel.
			lineBorder.setWidth(2);
		}else{
			lineBorder.setWidth(1);
		}
		
	}

	public void resetHeaderLabelColor(boolean b) {
		if (b) {
			nameLabel.setGradientMode(true);
			nameLabel.resetColor(ColorConstants.black);
		} else {
			nameLabel.setGradientMode(false);
			nameLabel.resetColor(ColorConstants.lightGray);
		}

	}

	public EditableLabel getNameLabel(Point point) {
		// Only the condition and order-by labels are tested, condition first; a point in neither
		// returns null.
		if (conditionLabel.containsPoint(point)) {
			return conditionLabel;
		} else if (orderByLabel.containsPoint(point)) {
			return orderByLabel;
		}
		return null;
	}

	
	public ColumnsFigure getPkColumnsFigure() {
		return pkColumnsFigure;
	}
	public ColumnsFigure getColumnsFigure() {
		return columnsFigure;
	}

	public void addColumn(IFigure fig, int index) {
		// Non-ColumnLabel figures and non-key labels go to the regular box, and each figure is
		// appended at the end of the box it goes to.
		if(fig instanceof ColumnLabel){
			ColumnLabel res = (ColumnLabel)fig;
			if(res.isPkey()){
				pkColumnsFigure.add(fig);
				return;
			}
		}
		columnsFigure.add(fig);
	}
	
	public void setConditionText(String text){
		conditionLabel.setText(text);
	}

	public void setOrderByText(String text){
		orderByLabel.setText(text);
	}
}
