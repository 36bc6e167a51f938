/*
 * Sets how the cases run. parse accepts either the display text or the constant name.
 */
package hiro.yoshioka.sql.yaml.bean;

/**
 * YAMLテストのケースを実行する時機
 */
public enum ExecuteTimingType {
	/** ケースを順に1つずつ実行する */
	Sequential("Sequential"),
	/** ケースを同時に実行する */
	Parallel("Parallel");

	private final String fMessage;

	private ExecuteTimingType(String message) {
		fMessage = message;
	}

	public String getMessage() {
		return fMessage;
	}

	/**
	 * @param text
	 *            表示名(getMessage)又は名前
	 * @return 該当が無ければ最初の種類
	 */
	public static ExecuteTimingType parse(String text) {
		for (ExecuteTimingType type : values()) {
			if (type.fMessage.equals(text) || type.name().equals(text)) {
				return type;
			}
		}
		// Anything else, null included, gives the first constant, Sequential; reordering the
		// constants changes this default.
		return values()[0];
	}
}
