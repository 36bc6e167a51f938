/*
 * Declares what a column resource exposes: its SQL data type and type string, size and decimal
 * digits, null and key flags, index and parameter-direction checks, insert and click flags,
 * completion text, name-length limits and search-condition settings.
 */
package hiro.yoshioka.sql.resource;

import hiro.yoshioka.util.SQLDataType;

import java.nio.charset.Charset;
import java.util.Collection;

public interface IDBColumn extends IDBResource
{
    /**
     * Four fixed string keys; nothing in this interface reads them.
     */
    public final static String PKEY = "pkey";
    public final static String TYPE = "type";
    public final static String SIZE = "size";
    public final static String NOTNULL = "notnull";

    public SQLDataType getDataType();

    public void setDataTypeString(String dataTypeString);

    public String getNameWithAsComment(Charset charset);

    public String getDataTypeString();

    /**
     * @return precision  (DECIMAL,NUMERIC)  binary length(blob/raw)
     */
    public int getSize();

    public int getDecimalDigits();

    public boolean hasDecimalDigits();

    public short getColumnType();

    public boolean isNotNull();

    public boolean isIndex();

    public boolean isIndexColumn();

    public boolean isColumnOut();

    public boolean isColumnIn();

    public boolean isColumnInOut();

    public boolean isColumnReturn();

    public boolean isOnClickable();

    public boolean isInsertDisabled();

    public void setInsertDisabled(boolean insertDisabled);

    /**
     * Two overloads set the primary-key state, one from a collection of key names and one directly
     * as a flag; isPkey reads it back.
     */
    public void setPKey(Collection<String> pkeys);

    public boolean isPkey();

    public void setPKey(boolean pkey);

    public String getProposalString();

    public int getMaxColumnNameLength();

    public void setMaxColumnNameLength(int length);

    public void setConditionParameter(DBColumn.SearchableType searchableType);

    public DBColumn.SearchableType getSearchableType();

    public String getDefaultConditionValue();

    ////////////////////////////////////////inherited method
    void setParent(INameFamily parent);

}
