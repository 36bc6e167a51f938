/*
 * Lists each screen font as a name, point height and SWT style, which FontUtil reads to build the
 * font.
 */
package hiro.yoshioka.util;

import org.eclipse.swt.SWT;

/**
 * 画面で使うフォントの名前、大きさ、スタイル
 */
public enum FontNameEnum {
	Terminal_14("Terminal", 14, SWT.NORMAL);

	final String fName;

	final int fHeight;

	final int fStyle;

	private FontNameEnum(String name, int height, int style) {
		fName = name;
		fHeight = height;
		fStyle = style;
	}
}
