/*
 * Lists the kinds of operation a request can carry, with small tests that sort a constant into a
 * category.
 */
package hiro.yoshioka.sql.engine;

public enum SQLOperationType {
    CLOSE,
    CONNECT,
    RESOURCE_MIRRORING, DIFFERENCE_IN_STRUCTURE,
    RESOURCE_CAPTION,
    CHECK_VALIDATION,
    EXECUTE, PREPARED_EXECUTE, PREPARED_EXECUTE_QUERY,
    EXECUTE_BAT,
    PREPARED_CALL,
    CANSEL,
    COMMIT,
    ROLLBACK,
    CREATE_TRIG_FNC_PROC,
    COUNT,
    COUNTS,
    SELECT_ALL,
    TRUNCATE,
    CREATE_LOGIN_ROLE,
    CREATE_SCHEMA,
    CREATE_DATABASE,
    DROP_DATABASE,
    RENAME_FIELD,
    GET_DDL,
    UNID_EXECUTE_QUERY,
    SHOW_ACL,
    SELECT_,
    SELECT_SESSION,
    SELECT_LOCK,
    EXPLAIN_PLAN,
    WORST_SQL,
    DATA_GENERATE,
    TEST;

    /**
     * typeにより分岐
     */
    public boolean typeOfTransationRequest(){
        // True only for SELECT_ALL, SELECT_SESSION, SELECT_LOCK and WORST_SQL; every other
        // constant, CLOSE included, falls through to false.
        switch (this) {
        case SELECT_ALL:
        case SELECT_SESSION:
        case SELECT_LOCK:
        case WORST_SQL:
            return true;
        }

        return false;
    }

    /**
     * Comparing by identity is enough because each enum constant exists once.
     */
    public boolean isClose(){
        if (CLOSE == this) {
            return true;
        }
        return false;
    }

    public boolean isConnect(){
        if (CONNECT == this) {
            return true;
        }
        return false;
    }

}
