/*
 * Kind of YAML test. Each constant carries a display name and a one-sentence description of what
 * the test does, and both are kept as fixed strings in the constant.
 */
package hiro.yoshioka.sql.yaml.bean;

/**
 * YAMLテストの種類
 */
public enum TestPatternType {
	/** 各ケースの結果を期待値と比べる */
	Validate("Result validation", "Runs each case and compares its result with the expected value."),
	/** 各ケースの実行時間を測る */
	Performance("Performance measurement", "Runs each case and measures its execution time against the total time limit.");

	private final String fMessage;

	private final String fDescription;

	private TestPatternType(String message, String description) {
		fMessage = message;
		fDescription = description;
	}

	public String getMessage() {
		return fMessage;
	}

	public String getDescription() {
		return fDescription;
	}
}
