/*
 * A table for temporary selection: both constructors set the inherited flag, and the type checks
 * always report a plain table, never a view, synonym, procedure, dictionary or system table.
 * getProposal picks completion candidates from the typed qualifier, table name and column prefix,
 * and answers with all its resources, those starting with the column text, itself, or nothing.
 */
package hiro.yoshioka.sql.resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 一時選択用のテーブル
 */
public class TmpSelectionDBTable extends DBTable
{
    private static final long serialVersionUID = 999901010156L;

    public TmpSelectionDBTable(IDBSchema schema)
    {
        super(schema);
        fTmpSelection = true;
    }

    public TmpSelectionDBTable()
    {
        this(null);
    }

    /*
     * 入力中のスキーマ/テーブル名・エイリアス・カラム文字列に応じた補完候補を返す
     */
    public List getProposal(IDBSchema another, String schemaString, String tableNameString, String columnString,
            Set<String> aliasSet)
    {
        // All three strings must be non-null; an empty qualifier goes straight to the final
        // branch.
        if (schemaString.length() > 0)
        {
            if (fLogger.isDebugEnabled())
                fLogger.debug("スキーマ、テーブル　又はエイリアスがあり[" + schemaString + "]");
            // Once a table name is given, the alias and name checks below are skipped.
            if (tableNameString.length() > 0)
            {
                if (fLogger.isInfoEnabled())
                    fLogger.info("tableNameString.length()>0");
                if (columnString.length() > 0)
                {
                    if (fLogger.isDebugEnabled())
                        fLogger.debug("columnString.length()>0");
                    return startsWithResourceLists(columnString);
                }
                else
                {
                    return listResources();
                }
            }
            // Aliases match case-insensitively: qualifier "e" with alias "E" and column "na"
            // returns the resources starting with "na".
            for (String alias : aliasSet)
                if (alias.equalsIgnoreCase(schemaString))
                {
                    if (fLogger.isDebugEnabled())
                        fLogger.debug("エイリアスが一致");
                    if (columnString.length() > 0)
                    {
                        return startsWithResourceLists(columnString);
                    }
                    else
                    {
                        return listResources();
                    }
                }
            // The qualifier is compared with this table's own name when it is not an alias.
            if (getName().equalsIgnoreCase(schemaString))
            {
                if (fLogger.isDebugEnabled())
                    fLogger.debug("テーブル名が一致");
                if (columnString.length() > 0)
                {
                    return startsWithResourceLists(columnString);
                }
                else
                {
                    return listResources();
                }
            }
            // No other schema, or the same one as this table's parent, yields an empty list.
            if (another == null || another.equals(getParent()))
                return Collections.EMPTY_LIST;
            if (fLogger.isDebugEnabled())
                fLogger.debug("別スキーマのテーブル候補を探索");
            List list = new ArrayList();
            // The prefix test on the parent's UName is case-sensitive; on a match this table
            // itself is the only candidate.
            if (getParent() != null && getParent().getUName().startsWith(schemaString))
                list.add(this);
            return list;
        }
        else
        {
            // Without a qualifier, an empty column text lists everything and any other text
            // filters by prefix.
            if (columnString.length() == 0)
            {
                return listResources();
            }
            return startsWithResourceLists(columnString);
        }
    }

    public boolean isTable()
    {
        return true;
    }

    public boolean isView()
    {
        return false;
    }

    public boolean isSynonym()
    {
        return false;
    }

    public boolean isProcudeure()
    {
        return false;
    }

    public boolean isDictionary()
    {
        return false;
    }

    public boolean isSystem()
    {
        return false;
    }

}
