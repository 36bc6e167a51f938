package hiro.yoshioka.sql.resource;

import java.util.List;
import java.util.Set;

/**
 * Table, view, synonym, procedure or function. Its children are the columns (or parameters).
 */
public interface IDBTable extends IDBResource, ITextExtension
{
    /**
     * Shared empty array, to be returned instead of null.
     */
    static public IDBTable[] EMPTY_ARRAYS = new IDBTable[0];

    TableType getTableType();

    ProcedureType getProcedureType();

    boolean isTable();

    boolean isView();

    boolean isSynonym();

    /**
     * Spelled as declared; implementations must use this exact name.
     */
    boolean isProcudeure();

    boolean isFunction();

    boolean isSystem();

    /**
     * True for the data dictionary views held by DBDictionaryRoot.
     */
    boolean isDictionary();

    /**
     * Package name of a procedure or function; "" when there is none.
     */
    String getCatalog();

    String getUCatalog();

    /**
     * Columns (or parameters) in the order they were put.
     */
    IDBColumn[] getColumns();

    /**
     * Leaves getColumns() empty, so callers that load columns only when none exist will load them
     * again.
     */
    void removeAllColumns();

    boolean hasPk();

    /**
     * Indexes into getColumns() of the primary key columns; empty when there is no key.
     */
    int[] getPkPositions();

    /**
     * Completion candidates among this table's columns for the typed schema, table (or alias) and
     * column parts.
     */
    List getProposal(IDBSchema another, String schemaString, String tableNameString, String columnString,
            Set<String> aliasSet);
}
