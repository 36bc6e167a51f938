/*
 * Looks up, through SWT, the operating-system program registered for the .nsf extension.
 */
package hiro.yoshioka.util;

import org.eclipse.swt.program.Program;

/**
 * 外部プログラムを探します。
 */
public class ProgramUtil {

	private ProgramUtil() {
	}

	/**
	 * Notesデータベース(.nsf)に関連付けられたプログラム。無い場合は null
	 */
	public static Program getNotesProgram() {
		return Program.findProgram(".nsf");
	}
}
