/*
 * Names the three capture filter modes: NOTHING, IGNORE and MATCHES.
 */
package hiro.yoshioka.sql.params;

public enum DBResourceCapturingFilter {
	NOTHING, IGNORE, MATCHES
}
