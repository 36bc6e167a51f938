/*
 * Caches SWT colors by RGB value so that each distinct RGB creates one Color, which every caller
 * then shares through a single lazily created instance. The RGB constants below are the SQL
 * highlighting palette. dispose releases every Color the cache has created.
 */
package hiro.yoshioka.sql.ui.editor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class SQLColorProvider {

	static SQLColorProvider single;

	private SQLColorProvider() {

	}

	public static SQLColorProvider getInstance() {
		if (single == null) {

			single = new SQLColorProvider();
		}
		return single;
	}

	/**
	 * On a miss the Color is created on the current thread's display and stored. Later calls with
	 * an equal RGB return that same Color, because RGB equality compares the three components: two
	 * separate new RGB(0,0,0) objects find the same entry.
	 */
	public Color getColor(RGB rgb) {
		Color color = (Color) fColorTable.get(rgb);
		if (color == null) {
			color = new Color(Display.getCurrent(), rgb);
			fColorTable.put(rgb, color);
		}
		return color;
	}

	public Color getBackground(RGB rgb) {
		return getColor(rgb);
	}

	/**
	 * Releases each cached Color. Colors obtained before this call must not be used after it.
	 */
	public void dispose() {
		Iterator e = fColorTable.values().iterator();
		while (e.hasNext())
			((Color) e.next()).dispose();
	}

	public final static RGB DEFAULT = new RGB(0, 0, 0);

	public final static RGB PUNCT = new RGB(157, 155, 200);

	public final static RGB SQL_MULTILINE_COMMENT = new RGB(
			0x00, 0x80, 0x40);

	public final static RGB SQL_SINGLELINE_COMMENT = new RGB(0x40,0x80, 0x40);

	public final static RGB SQL_KEYWORD = new RGB(0x00, 0x00, 0xa0);

	public final static RGB SQL_STRING = new RGB(
			0x80, 0x80, 0xFF);

	public final static RGB SQL_NUMBER_FUNCTION = new RGB(
			0x00, 0x00, 0xC6);

	public final static RGB SQL_STRING_FUNCTION = new RGB(0x0,
			0x0, 0x80);

	public final static RGB SQL_SYSTEM_FUNCTION = new RGB(
			0x00, 0x80, 0x80);

	public final static RGB SQL_TIME_DATE_FUNCTION = new RGB(
			0x00, 0xfa, 0x80);

	public final static RGB SQL_NUMBER = new RGB(255, 0x00, 0x00);

	/**
	 * Static map from RGB to Color that getColor fills and dispose walks.
	 */
	protected static Map fColorTable = new HashMap();
}
