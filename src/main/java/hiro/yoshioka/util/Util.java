/*
 * Holds environment helpers: a clipboard on the default display created when first needed, a
 * summary of heap use in megabytes, and an OS-name check for Windows.
 */
package hiro.yoshioka.util;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Display;

/**
 * 実行環境に関するユーティリティ
 */
public class Util {

	private static Clipboard fClipboard;

	private Util() {
	}

	/**
	 * 画面スレッドのディスプレイのクリップボード(画面スレッドから呼びます)
	 */
	public static Clipboard getClipboard() {
		// A clipboard that is missing or disposed is replaced, so the field holds a live clipboard
		// after this call.
		if (fClipboard == null || fClipboard.isDisposed()) {
			fClipboard = new Clipboard(Display.getDefault());
		}
		return fClipboard;
	}

	/**
	 * ヒープの使用量(例: "heap used[12MB] total[64MB] max[1024MB]")
	 */
	public static String getHeapInfo() {
		Runtime r = Runtime.getRuntime();
		long mb = 1024 * 1024;
		// Used heap is total minus free; integer division rounds each figure down to whole
		// megabytes.
		return String.format("heap used[%dMB] total[%dMB] max[%dMB]", (r.totalMemory() - r.freeMemory()) / mb,
				r.totalMemory() / mb, r.maxMemory() / mb);
	}

	public static boolean isWindowsOs() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}
}
