/*
 * The copy constructor lets a model turn any draw2d Rectangle it receives into this savable type,
 * as CommonConditionModel.setBounds does.
 */
package hiro.yoshioka.gef.model;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * 図形の位置とサイズ。XMLEncoderで.lstファイルに保存するための、引数なしで作れるRectangle
 * (x, y, width, heightは公開フィールドとして保存される)。
 */
public class MyRectangle extends Rectangle {
	private static final long serialVersionUID = 1L;

	public MyRectangle() {
	}

	public MyRectangle(Rectangle r) {
		super(r);
	}
}
