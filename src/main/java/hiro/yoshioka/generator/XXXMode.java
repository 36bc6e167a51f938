/*
 * Enumerates four options, each pairing a label read from Messages, which getText returns, with a
 * fixed sample string, which getExample returns.
 */
package hiro.yoshioka.generator;

public enum XXXMode {
	/** 全てX */
	ALL_X(Messages.getString("XXXMode.ALL_X"), //$NON-NLS-1$
			"XXXXXXXXXXXXXXXXXXXX"), //$NON-NLS-1$
	/** 両端X・中間バー */
	BAR_X(Messages.getString("XXXMode.BAR_X"), //$NON-NLS-1$
			"X--------XX--------X"), //$NON-NLS-1$
	/** おとふ */
	OTOHU(Messages.getString("XXXMode.OTOHU"), //$NON-NLS-1$
			"\u25a1\u25a1\u25a1\u25a1\u25a1\u25a1\u25a1\u25a1\u25a1\u25a0\u25a1\u25a1\u25a1\u25a1\u25a1\u25a1\u25a1\u25a1\u25a1\u25a0"), //$NON-NLS-1$
	/** ＮＯ化 */
	COUNT(Messages.getString("XXXMode.COUNT"), //$NON-NLS-1$
			"12345678901234567890"), //$NON-NLS-1$

	/**
	 * The lone semicolon closes the constant list after the trailing comma.
	 */
	;

	/**
	 * All four modes, in declaration order.
	 */
	public static final XXXMode MODES[] = { ALL_X, BAR_X, OTOHU, COUNT };

	private String text;

	private String example;

	XXXMode(String text, String example) {
		this.text = text;
		this.example = example;
	}

	public String getExample() {
		return example;
	}

	public String getText() {
		return text;
	}
}
