/*
 * Container figure that stacks column labels vertically. Each label keeps its preferred width and
 * is centred across the box. A separator line along the top edge and small insets frame the box.
 */
package hiro.yoshioka.gef.figures;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.draw2d.AbstractBorder;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Insets;

public class ColumnsFigure extends Figure {

	protected Log fLogger = LogFactory.getLog(this.getClass());

	/**
	 * テーブルのカラム部分に表示される図形。
	 */
	public ColumnsFigure() {

		FlowLayout layout = new FlowLayout();
		layout.setMinorAlignment(FlowLayout.ALIGN_CENTER);
		// Without stretching, narrow labels are not widened to the container width.
		layout.setStretchMinorAxis(false);
		// Vertical flow puts one column label per row.
		layout.setHorizontal(false);
		setLayoutManager(layout);

		// 枠線を設定する。
		setBorder(new ColumnFigureBorder());
		setOpaque(true);
	}

	class ColumnFigureBorder extends AbstractBorder {

		public Insets getInsets(IFigure figure) {
			// Insets are 3 top and bottom and 5 left and right.
			return new Insets(3, 5, 3, 5);
		}

		public void paint(IFigure figure, Graphics graphics, Insets insets) {
			// getPaintRectangle fills the inherited tempRect, and Java evaluates the first
			// argument before the second, so getTopRight reads the updated rectangle.
			graphics.drawLine(getPaintRectangle(figure, insets).getTopLeft(),
					tempRect.getTopRight());
		}
	}

}
