/*
 * Lists the kinds of random value RandomFormatter can build; each holds a label read from
 * Messages, which getText returns and RandomFormatter.getExtraFormat shows.
 */
package hiro.yoshioka.generator;

public enum RandomMode {
	/** 数値 */
	DIGITAL(Messages.getString("RandomMode.Digit")), //$NON-NLS-1$
	/** アルファベット */
	ALPHA(Messages.getString("RandomMode.Alpha")), //$NON-NLS-1$
	/** アルファベット・数値 */
	ALPHA_DIGIT(Messages.getString("RandomMode.Alpha_Digit")), //$NON-NLS-1$
	/** カタカナ */
	KATA_KANA(Messages.getString("RandomMode.KataKana")), //$NON-NLS-1$
	/** ひらがな */
	HIRAGANA(Messages.getString("RandomMode.Hiragana")) //$NON-NLS-1$
	;

	/**
	 * All five modes, in declaration order.
	 */
	public static final RandomMode MODES[] = { DIGITAL, ALPHA, ALPHA_DIGIT,
			KATA_KANA, HIRAGANA };

	private String text;

	RandomMode(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
