/*
 * Draw2d figure for a table in the auto-layout view: a black-bordered, opaque white box. A
 * vertical ToolbarLayout stacks the name label over two compartments. Callers fill the
 * compartments with labels through the two getters.
 */
package hiro.yoshioka.gef.autolayout;

import org.eclipse.draw2d.AbstractBorder;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Insets;

/**
 * 自動レイアウトのビューに置くテーブル図形。名前の下に、属性区画(主キー)とメソッド区画(その他のカラム)を並べる。
 */
public class TableFigure extends Figure {

	private final CompartmentFigure fAttributes = new CompartmentFigure();
	private final CompartmentFigure fMethods = new CompartmentFigure();

	public TableFigure(Label name) {
		ToolbarLayout layout = new ToolbarLayout();
		setLayoutManager(layout);
		setBorder(new LineBorder(ColorConstants.black, 1));
		setBackgroundColor(ColorConstants.white);
		setOpaque(true);

		// The order of these add calls sets the top-to-bottom order: name, then attributes, then
		// methods.
		add(name);
		add(fAttributes);
		add(fMethods);
	}

	public IFigure getAttributesCompartment() {
		return fAttributes;
	}

	public IFigure getMethodsCompartment() {
		return fMethods;
	}

	/**
	 * 上辺に線を引いた、ラベルを縦に並べる区画
	 */
	static class CompartmentFigure extends Figure {
		CompartmentFigure() {
			ToolbarLayout layout = new ToolbarLayout();
			// Not stretching along the minor axis keeps each label at its preferred width instead
			// of the compartment's full width; 2 pixels separate the labels.
			layout.setStretchMinorAxis(false);
			layout.setSpacing(2);
			setLayoutManager(layout);
			setBorder(new AbstractBorder() {
				public Insets getInsets(IFigure figure) {
					// One pixel of top inset reserves room for the separator line drawn in paint.
					return new Insets(1, 0, 0, 0);
				}

				public void paint(IFigure figure, Graphics graphics, Insets insets) {
					// getPaintRectangle fills and returns the inherited tempRect, so
					// tempRect.getTopRight() is the other end of the same top edge and the line
					// spans the compartment's width.
					graphics.drawLine(getPaintRectangle(figure, insets).getTopLeft(), tempRect.getTopRight());
				}
			});
		}
	}
}
