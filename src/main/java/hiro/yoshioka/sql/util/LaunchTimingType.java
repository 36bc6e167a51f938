/*
 * Maps a text setting to a launch timing, ignoring case. An underscore is optional. Null or any
 * other text gives `unKnown`.
 */
package hiro.yoshioka.sql.util;

public enum LaunchTimingType {
	onLoad,
	onClick,
	unKnown;

	public static LaunchTimingType parse(String format) {
		if (("onload".equalsIgnoreCase(format) || "on_load".equalsIgnoreCase(format))) {
			return onLoad;
		} else if (("onclick".equalsIgnoreCase(format) || "on_click".equalsIgnoreCase(format))) {
			return onClick;
		}

		return unKnown;
	}


}
