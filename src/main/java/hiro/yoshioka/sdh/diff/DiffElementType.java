package hiro.yoshioka.sdh.diff;

/**
 * 差分の種類
 */
public enum DiffElementType {
	/** 両方にある行で値が異なる */
	CHANGE,
	/** 比較元にだけある行 */
	DELETION,
	/** 比較先にだけある行 */
	ADDITION
}
