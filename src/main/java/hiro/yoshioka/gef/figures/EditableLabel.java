/*
 * Left-aligned draw2d text label; the header constructor switches to the bold default font. In
 * gradient mode paintFigure fills a gradient from the background color to gray and draws the icon
 * and text itself instead of using Label's painting.
 */
package hiro.yoshioka.gef.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;

/**
 * 図形の中の文字列ラベル。見出しでは太字になり、グラデーションの背景を塗ることができる。
 */
public class EditableLabel extends Label {

	private boolean fGradientMode;

	public EditableLabel(String text) {
		this(text, false);
	}

	/**
	 * @param text 文字列
	 * @param header 見出し(太字)にするか
	 */
	public EditableLabel(String text, boolean header) {
		super(text);
		setLabelAlignment(PositionConstants.LEFT);
		if (header) {
			setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		}
	}

	/**
	 * trueのとき、背景色から灰色へのグラデーションを塗り、文字を白で書く
	 */
	public void setGradientMode(boolean gradientMode) {
		fGradientMode = gradientMode;
		// White text stands out against the gradient; turning gradient mode off sets the text to
		// black.
		setForegroundColor(gradientMode ? ColorConstants.white : ColorConstants.black);
		repaint();
	}

	/**
	 * 背景色を変えて塗りなおす
	 */
	public void resetColor(Color color) {
		setBackgroundColor(color);
		// Opaque is required for the figure to fill its background with the new color.
		setOpaque(true);
		repaint();
	}

	protected void paintFigure(Graphics graphics) {
		if (fGradientMode) {
			// pushState and popState keep the color swaps made for the gradient out of the later
			// drawing. fillGradient with true runs vertically, from the foreground color at the
			// top to the background color at the bottom.
			graphics.pushState();
			graphics.setForegroundColor(getBackgroundColor());
			graphics.setBackgroundColor(ColorConstants.gray);
			graphics.fillGradient(getBounds(), true);
			graphics.popState();
			// Label's icon and text locations are relative to the figure, so drawing shifts to the
			// bounds origin first and shifts back afterwards.
			graphics.translate(bounds.x, bounds.y);
			if (getIcon() != null) {
				graphics.drawImage(getIcon(), getIconLocation());
			}
			graphics.drawText(getSubStringText(), getTextLocation());
			graphics.translate(-bounds.x, -bounds.y);
		} else {
			super.paintFigure(graphics);
		}
	}
}
