/*
 * Keeps one SWT Color per ColorNameEnum constant. Each colour is created the first time it is
 * asked for, and again if the cached one has been disposed.
 */
package hiro.yoshioka.util;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * ColorNameEnum の色を作って使い回します(画面スレッドから呼びます)。
 */
public class ColorUtil {

	/**
	 * The map is not synchronized, so calls are expected from a single UI thread.
	 */
	private static final Map<ColorNameEnum, Color> fColors = new EnumMap<ColorNameEnum, Color>(ColorNameEnum.class);

	private ColorUtil() {
	}

	public static Color getColor(ColorNameEnum name) {
		Color c = fColors.get(name);
		// A disposed colour can no longer be used, so it is replaced with a new one on the default
		// display.
		if (c == null || c.isDisposed()) {
			c = new Color(Display.getDefault(), name.getRGB());
			fColors.put(name, c);
		}
		return c;
	}
}
