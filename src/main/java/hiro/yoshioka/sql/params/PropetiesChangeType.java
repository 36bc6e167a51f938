/*
 * Kinds of change passed to connection-property listeners: add, change or delete.
 */
package hiro.yoshioka.sql.params;

public enum PropetiesChangeType {
	ADD, CHANGE, DELETE
}
