/*
 * Holds one database schema's contents. Tables, views, procedures, functions and synonyms go into
 * the inherited _children map under their names, while triggers and sequences sit in two separate
 * maps created on their first put. Each typed getter filters the children through getTablesList by
 * a TableType set, and each name lookup goes through getTableOf on top of that. childrenNum,
 * removeAll and listResources are where the child map and both side maps are combined, so a
 * further side map would need handling in each of them.
 */
package hiro.yoshioka.sql.resource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DBSchema extends DBResource implements IDBSchema
{
    private static final long serialVersionUID = 9999204848887L;
    /**
     * Created by the first putTrigger and keyed by getUName; as a LinkedHashMap it keeps insertion
     * order for getTriggers, and a repeated UName replaces the earlier trigger.
     */
    protected Map<String, IDBTrigger> fTriggerMap;
    /**
     * Created by the first putSequence and keyed by getUName, with the same ordering and
     * replacement rules as the trigger map.
     */
    protected Map<String, IDBSequence> fSequenceMap;
    /**
     * True only for the temporary-selection subclass, which sets it in its constructor; this class
     * never assigns it.
     */
    protected boolean fTmpSelection;

    public DBSchema(DBRoot root)
    {
        super(root);
    }

    public int childrenNum()
    //--スキーマ内の全てのテーブル数などを返す。
    {
        // A side map that was never created counts as zero: 3 children, 2 triggers and no sequence
        // map give 5.
        int sum = _children.size();
        if (fTriggerMap != null)
            sum += fTriggerMap.size();
        if (fSequenceMap != null)
            sum += fSequenceMap.size();
        return sum;
    }

    public void putProcedure(IDBTable table)
    {
        // Stores the procedure exactly as putTable stores a table, in the same map under its name.
        super.putResource(table.getName(), table);
    }

    public boolean isTmpSelection()
    {
        return fTmpSelection;
    }

    public void removeAll()
    {
        _children.clear();
        // The side maps are emptied but kept, so later puts reuse the same map objects.
        if (fTriggerMap != null)
            fTriggerMap.clear();
        if (fSequenceMap != null)
            fSequenceMap.clear();
    }

    public String[] getTableNames()
    //--テーブル一覧
    {
        List<String> retList = new ArrayList<String>();
        // Names come from getTableOrViews, that is children whose type is in
        // TableType.TABLE_OR_VIEW_SET, not only plain tables.
        IDBTable[] tableOrViews = getTableOrViews();
        IDBTable table;
        for (int i = 0, length = tableOrViews.length; i < length; i++)
        {
            table = tableOrViews[i];
            retList.add(table.getName());
        }
        return retList.toArray(new String[retList.size()]);
    }

    public IDBTrigger getTrigger(String name)
    {
        // Returns null until the first putTrigger call creates the map, as getSequence does.
        if (fTriggerMap == null)
            return null;
        return fTriggerMap.get(name);
    }

    public IDBTrigger[] getTriggers()
    {
        if (fTriggerMap == null)
            return new IDBTrigger[0];
        return fTriggerMap.values().toArray(new IDBTrigger[0]);
    }

    public void putTrigger(IDBTrigger trigger)
    {
        if (fTriggerMap == null)
            fTriggerMap = new LinkedHashMap<String, IDBTrigger>();
        // Keyed by getUName, not getName, so getTrigger finds a trigger only by that key.
        fTriggerMap.put(trigger.getUName(), trigger);
    }

    public IDBSequence getSequence(String name)
    {
        // A missing map or a null name gives null; otherwise the name is upper-cased first, so
        // "seq1" finds an entry stored under the key "SEQ1".
        if (fSequenceMap == null || name == null)
            return null;
        return fSequenceMap.get(name.toUpperCase());
    }

    public IDBSequence[] getSequences()
    {
        // Returns the shared empty constant, unlike getTriggers, which builds a new empty array.
        if (fSequenceMap == null)
            return IDBSequence.EMPTY_ARRAY;
        return fSequenceMap.values().toArray(new IDBSequence[0]);
    }

    public void putSequence(IDBSequence sequence)
    {
        if (fSequenceMap == null)
            fSequenceMap = new LinkedHashMap<String, IDBSequence>();
        fSequenceMap.put(sequence.getUName(), sequence);
    }

    public IDBTable[] getTableOrSystemTables()
    {
        // Each of the five array getters builds its list through getTablesList with one TableType
        // set and copies it into a new array.
        List<IDBTable> list = getTablesList(TableType.TABLE_SET);
        return list.toArray(new IDBTable[list.size()]);
    }

    public IDBTable[] getTableOrViews()
    {
        List<IDBTable> list = getTablesList(TableType.TABLE_OR_VIEW_SET);
        return list.toArray(new IDBTable[list.size()]);
    }

    public IDBTable[] getProcedures()
    {
        List<IDBTable> list = getTablesList(TableType.PROCEDURE_SET);
        return list.toArray(new IDBTable[list.size()]);
    }

    public IDBTable[] getFunctions()
    {
        List<IDBTable> list = getTablesList(TableType.FUNCTION_SET);
        return list.toArray(new IDBTable[list.size()]);
    }

    public IDBTable[] getSynonyms()
    {
        List<IDBTable> list = getTablesList(TableType.SYNONYM_SET);
        return list.toArray(new IDBTable[list.size()]);
    }

    public boolean contain(String pattern)
    //--自身にもしくは配下に、指定された文字列が含まれているか
    {
        // The schema's own name and comment are checked against the upper-cased pattern, then each
        // child is asked in turn; the first hit returns true, and a null pattern is not allowed.
        if (containKeyInNameOrComment(pattern.toUpperCase()))
            return true;

        Iterator ite = _children.values().iterator();
        while (ite.hasNext())
            if (((IDBTable) ite.next()).contain(pattern))
                return true;
        return false;
    }

    /*
     * Table Or View or System Table ,== put to _children 
     */
    public void putTable(IDBTable table)
    {
        super.putResource(table.getName(), table);
    }

    public IDBTable getTableResource(String name)
    {
        // Searches every table type by name, case-insensitively, and ignores aliases.
        return getTableOf(null, name, false);
    }

    public IDBTable getTableResource(String name, boolean considerAlias)
    //--スキーマ配下に存在するテーブル/ビューなどをテーブル名より取得
    {
        return getTableOf(null, name, considerAlias);
    }

    public IDBTable getTableResource(String name, boolean considerAlias, Set<TableType> typeSet)
    //--指定されたスキーマ配下に存在するテーブル/ビューなどをテーブル名より取得
    {
        return getTableOf(typeSet, name, considerAlias);
    }

    public IDBTable getProcedure(String name)
    {
        // Only children whose type is in PROCEDURE_SET are searched, so a table with the same name
        // is never returned.
        return getTableOf(TableType.PROCEDURE_SET, name, false);
    }

    public void slimUp()
    //--存在確認不要のリソースを(メモリ節約のため)削除
    {
        Iterator ite = _children.values().iterator();
        IDBTable t;
        while (ite.hasNext())
        {
            t = (IDBTable) ite.next();
            if (t.isProcudeure() || t.isFunction())
                _children.remove(t);
            else
                t.slimUp();
        }

    }

    public List listResources()
    //--自身の管理するリソースをすべて列挙
    {
        // Triggers are appended after the inherited resources, then sequences.
        List list = super.listResources();
        if (fTriggerMap != null && fTriggerMap.size() > 0)
            list.addAll(fTriggerMap.values());

        if (fSequenceMap != null && fSequenceMap.size() > 0)
            list.addAll(fSequenceMap.values());
        return list;
    }

    public List getResourceListStartsWith(String tableNameString)
    //--名前が指定された文字列で始まる配下のリソースを列挙
    {
        // Only _children is scanned, so triggers and sequences never appear in the result.
        List<IDBResource> list = new ArrayList<IDBResource>();
        IDBResource t;
        Iterator<Map.Entry<String, IDBResource>> ite = _children.entrySet().iterator();
        Map.Entry<String, IDBResource> entry;
        while (ite.hasNext())
        {
            entry = ite.next();
            t = entry.getValue();
            if (t.startsNameWith(tableNameString))
                list.add(t);
        }
        return list;
    }

    public String getCurrentDefaultString()
    {
        // Returns both markers when the schema is default and current, one marker when it is only
        // one of them, and an empty string when neither.
        if (isDefault())
            if (isCurrent())
                return "\u24b9\u24b8";
            else
                return "\u24b9";
        else if (isCurrent())
            return "\u24b8";
        else
            return "";
    }

    public boolean isDefault()
    {
        // Without a root the schema is neither default nor current; the same holds in isCurrent.
        DBRoot root = getRoot();
        if (root == null)
            return false;
        else
            return this.equals(root.getDefaultSchema());
    }

    public boolean isCurrent()
    {
        DBRoot root = getRoot();
        if (root == null)
            return false;
        else
            return this.equals(root.getCurrentSchema());

    }

    public String toString()
    {
        return getNameWithComment();
    }

    public List<IDBTable> getTablesList(Set<TableType> typeSet)
    {
        List<IDBTable> list = new ArrayList<IDBTable>();
        // A null typeSet keeps every table-like child; children that are not IDBTable are always
        // skipped.
        for (IDBResource child : _children.values())
            if (child instanceof IDBTable)
            {
                IDBTable tbl = (IDBTable) child;
                if (typeSet != null && !typeSet.contains(tbl.getTableType()))
                    continue;
                list.add(tbl);
            }
        return list;
    }

    private IDBTable getTableOf(Set<TableType> typeSet, String name, boolean considerAlias)
    {
        // The name match wins over the alias within each table: with considerAlias true, a table
        // named EMP with alias e is found by "emp" or "E"; with false only "emp" finds it.
        for (IDBTable table : getTablesList(typeSet))
        {
            if (table.getName().equalsIgnoreCase(name))
                return table;

            if (!considerAlias)
                continue;
            if (!table.hasAlias())
                continue;
            if (!table.getAlias().equalsIgnoreCase(name))
                continue;
            return table;
        }
        return null;
    }

}
