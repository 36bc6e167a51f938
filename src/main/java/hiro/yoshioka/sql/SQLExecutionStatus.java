/*
 * Names the stages of running SQL, from metadata lookup through execution to failure.
 */
package hiro.yoshioka.sql;

public enum SQLExecutionStatus {
    GET_META_SCHEMA,
    GET_META_TABLE,
    GET_META_PROCEDURE,
    GET_META_TRIGGER,
    GET_META,

    CREATE_STATEMENT,
    BEFORE_EXECUTE,
    AFTER_EXECUTE,
    CNV_RST,
    BLOB_OUT,

    EXCEPTION
}
