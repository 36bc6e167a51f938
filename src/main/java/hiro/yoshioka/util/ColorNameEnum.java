/*
 * Names the fixed RGB values used across the UI. ColorUtil turns them into SWT colours.
 */
package hiro.yoshioka.util;

import org.eclipse.swt.graphics.RGB;

/**
 * 画面で使う色の名前と値
 */
public enum ColorNameEnum {
	BLACK(0, 0, 0),
	GRAY(128, 128, 128),
	/** 変更された値、エラーの表示 */
	CHANGE(255, 0, 0),
	/** NULL値、処理中の表示 */
	NULL(0, 0, 255),
	/** 対応する括弧などの強調 */
	SELECTION(160, 160, 255);

	private final RGB fRGB;

	private ColorNameEnum(int red, int green, int blue) {
		// Each constant holds an RGB value; the SWT Color is created separately by ColorUtil.
		fRGB = new RGB(red, green, blue);
	}

	public RGB getRGB() {
		return fRGB;
	}
}
