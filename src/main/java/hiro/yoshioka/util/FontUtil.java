/*
 * Keeps one SWT font for each FontNameEnum constant on the default display, building it from the
 * constant's name, height and style the first time it is asked for.
 */
package hiro.yoshioka.util;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * FontNameEnum のフォントを作って使い回します(画面スレッドから呼びます)。
 */
public class FontUtil {

	private static final Map<FontNameEnum, Font> fFonts = new EnumMap<FontNameEnum, Font>(FontNameEnum.class);

	private FontUtil() {
	}

	public static Font getFont(FontNameEnum name) {
		Font f = fFonts.get(name);
		// A font that is missing or has been disposed is rebuilt and stored again, so a disposed
		// handle is not returned.
		if (f == null || f.isDisposed()) {
			f = new Font(Display.getDefault(), name.fName, name.fHeight, name.fStyle);
			fFonts.put(name, f);
		}
		return f;
	}
}
