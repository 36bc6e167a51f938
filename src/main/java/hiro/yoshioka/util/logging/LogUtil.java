/*
 * Sets the java.util.logging level on the root logger and its handlers, and keeps a foreground and
 * background color pair for each level for the console. The colors live in one static map that
 * setColorLevel fills and the two getters read.
 */
package hiro.yoshioka.util.logging;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Color;

/**
 * java.util.logging(commons-logging の出力先)のレベルと、コンソール表示のレベル別の色
 */
public class LogUtil {

	/** 設定できるレベル(OFF から ALL まで) */
	public static final Level[] LEVELS = { Level.OFF, Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG,
			Level.FINE, Level.FINER, Level.FINEST, Level.ALL };

	/** 色を付けるレベル(SEVERE から FINEST まで。設定画面の色の配列と同じ順) */
	public static final Level[] A_LEVELS = { Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG, Level.FINE,
			Level.FINER, Level.FINEST };

	private static final Map<Level, Color[]> fColors = new HashMap<Level, Color[]>();

	private LogUtil() {
	}

	/**
	 * ルートロガーとそのハンドラのレベルを設定します。
	 */
	public static void setLevel(Level level) {
		Logger root = Logger.getLogger("");
		// Handlers get the same level because a handler filters records again after the logger;
		// left alone, it would drop records the root now lets through.
		root.setLevel(level);
		for (java.util.logging.Handler h : root.getHandlers()) {
			h.setLevel(level);
		}
	}

	public static void setColorLevel(Level level, Color foreground, Color background) {
		// Each call replaces the pair stored for that level; index 0 is the foreground, index 1
		// the background, and either may be null.
		fColors.put(level, new Color[] { foreground, background });
	}

	/** レベルの文字色。未設定は null */
	public static Color getForeground(Level level) {
		Color[] c = fColors.get(level);
		return c == null ? null : c[0];
	}

	/** レベルの背景色。未設定は null */
	public static Color getBackground(Level level) {
		Color[] c = fColors.get(level);
		return c == null ? null : c[1];
	}
}
