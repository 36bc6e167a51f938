/*
 * Models a database table as a figure in a schema diagram. It holds the figure's bounds, its
 * column figures, and the settings edited in an Eclipse property sheet: a WHERE fragment, ORDER BY
 * text, comparison keys, and flags for selection, DISTINCT and comment aliases. getSelectStatement
 * and getCSVSelectStatement build SQL from the wrapped DBTableValue with this table aliased T0.
 * They add JOIN clauses that getTableReferenceJoin finds by following column connections
 * recursively. Column names typed into the condition and ORDER BY text get an alias prefix through
 * a regex built by init, which also presets the comparison keys from the primary key columns.
 */
package hiro.yoshioka.gef.model;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.DataBaseFactory;
import hiro.yoshioka.sql.resource.xml.DBColumnValue;
import hiro.yoshioka.sql.resource.xml.DBCrossRefferenceValue;
import hiro.yoshioka.sql.resource.xml.DBTableValue;
import hiro.yoshioka.wolfdbmanager.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * テーブル図形
 */
public class Table extends PropertyAwareObject {

    /** Property ID of the table name. */
    public static final String P_TABLE_NAME = "_text";
    /**
     * Property IDs that getPropertyDescriptors, getPropertyValue and setPropertyValue dispatch on.
     */
    public static final String P_CONDITION_VALUE = "_condition";
    public static final String P_ORDER_BY_VALUE = "_orderby";
    public static final String P_SQL_VALUE = "_sql";
    public static final String P_DIFF_VALUE = "_diff";

    /**
     * IDs of the three yes/no settings, each shown as a combo box over P_BOOLEAN_VALUE.
     */
    public static final String P_DO_SELECT = "_do_select";
    public static final String P_DO_DISTINCT = "_do_select_distinct";
    public static final String P_DO_AS_COMMENT = "_do_as_COMMENT";
    /**
     * Combo choices for the yes/no settings: index 0 stands for true and index 1 for false, the
     * mapping used both when the flags are read and when they are written.
     */
    public static final String[] P_BOOLEAN_VALUE = {Messages.getString("Table.Maru"), Messages.getString("Table.Batsu") };
    /**
     * Free-text WHERE fragment as typed; blank means no condition, because each SQL builder checks
     * trim().length() before using it.
     */
    private String conditionValue = "";
    private String orderByValue = "";
    /**
     * Comma-separated column names used as comparison keys; init fills it with the primary key
     * names when the table has any, and getMatchingColumnIndex turns it into column positions.
     */
    private String diffKeys = "";
    /**
     * Starts true, so a new table is a selection target until the property sheet sets it
     * otherwise.
     */
    boolean execute_select = true;
    private boolean execute_distinct;
    /**
     * When set, the SELECT builders emit columns through the DB column's own "as comment" form
     * instead of a plain or quoted name.
     */
    private boolean as_comment;
    /** 区切り文字に続くカラム名にマッチするパターン */
    Pattern ColumPattern;

    private Schema schema;
    /**
     * Source of the name, comment, columns and parent schema name used in every generated
     * statement.
     */
    private DBTableValue dBTable;
    private DBCrossRefferenceValue[] crossRefference;
    /** This table's columns. */
    public ArrayList<Column> columns = new ArrayList<Column>();
    /** Bounds of this table's total size. */
    private MyRectangle bounds;
    /** Indicate whether the diff keys are editable (false when the table has primary keys). */
    private boolean editablePK = true;

    /**
     * コンストラクタ
     */
    public Table() {
        // Leaves dBTable and schema unset, so methods that read them need setDBTable and setSchema
        // first; ColumPattern is built later on first use.
        System.out.println("here Table()");

    }

    /**
     * コンストラクタ
     * @param table テーブル
     * @param schema 親スキーマ
     */
    public Table(DBTableValue table, Schema schema) {
        System.out.println("here Table()" + table);
        // The null checks throw inside this try, so a null argument is only printed by the catch,
        // and the object is returned without its table and schema.
        try {

            if (table == null) {
                throw new NullPointerException("table cannot be null");
            }
            if (schema == null) {
                throw new NullPointerException("Schema cannot be null");
            }
            fLogger.warn("Table:" + table);
            this.dBTable = table;
            this.schema = schema;
            // init must run after dBTable is set, because it reads the table's columns.
            init();

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Init.
     */
    private void init() {

        // Builds a pattern of two groups: a run of separators (comma, blank, =, < or >), then one
        // column's getUName value as an alternative. With two columns whose values are ID and
        // NAME, the text is ([, =<>]+)(ID|NAME).
        try {
            StringBuffer buf = new StringBuffer();
            buf.append("([, =<>]+)");
            buf.append("(");
            DBColumnValue[] cols = this.getDBColumns();
            // buff collects the primary key names separated by commas, e.g. ID,CODE for two key
            // columns.
            StringBuffer buff = new StringBuffer();
            for (int i = 0; i < cols.length; i++) {
                if (i > 0) {
                    buf.append("|");
                }
                buf.append(cols[i].getUName());
                if (cols[i].isPkey()) {
                    // Any primary key column locks the comparison keys, so setPropertyValue then
                    // ignores edits to P_DIFF_VALUE.
                    editablePK = false;
                    if (buff.length() > 0) {
                        buff.append(",");
                    }
                    buff.append(cols[i].getName());
                }
            }
            buf.append(")");
            // With no primary key, diffKeys keeps its current value.
            if (!editablePK) {
                diffKeys = buff.toString();
            }

            // Matching ignores case, so a typed condition such as id = 1 still finds column ID.
            ColumPattern = Pattern.compile(buf.toString(), Pattern.CASE_INSENSITIVE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * カラムを取得
     * @return カラム
     */
    public DBColumnValue[] getDBColumns() {
        return this.dBTable.getColumns();
    }

    /**
     * カラムを追加
     * @param column カラム
     */
    public void addColumn(Column column) {
        // Duplicates are found through the Column's equals via contains, and are rejected before
        // any state changes.
        if (columns.contains(column)) {
            throw new IllegalArgumentException("Column already present");
        }
        columns.add(column);
        // The back reference is set before CHILD fires, so listeners see a fully attached column.
        column.setParent(this);
        firePropertyChange("CHILD", null, column);
    }
    /**
     * スキーマをセット
     * @param schema スキーマ
     */
    public void setSchema(Schema schema) {
        this.schema = schema;
    }

    /**
     * 図形のサイズをセット
     * @param bounds 図形のサイズ
     */
    public void setBounds(Rectangle bounds) {
        // Wraps the rectangle in a MyRectangle and fires no event; modifyBounds is the variant
        // that notifies listeners.
        this.bounds = new MyRectangle(bounds);
    }

    /**
     * 図形のサイズを更新
     * @param bounds 図形のサイズ
     */
    public void modifyBounds(Rectangle bounds) {
        Rectangle oldBounds = this.bounds;
        // The event fires only when the new rectangle differs from the stored one, and null is
        // sent as the old value.
        if (!bounds.equals(oldBounds)) {            
            this.bounds = new MyRectangle(bounds);
            firePropertyChange("BOUNDS", null, bounds);
        }
    }


    /**
     * コメント付き名を取得
     * @return コメント付き名
     */
    public String getNameWithComment() {
        return this.dBTable.getNameWithComment(25);
    }

    /**
     * DBテーブル名を取得
     * @return 名前
     */
    public String getName() {
        return this.dBTable.getName();
    }

    /**
     * DBテーブルコメントを取得
     * @return コメント
     */
    public String getComment() {
        return this.dBTable.getComment();
    }

    /**
     * スキーマを取得
     * @return スキーマ
     */
    public Schema getSchema() {
        return schema;
    }

    /**
     * 図形のサイズを取得
     * @return 図形のサイズ
     */
    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * 文字列にして
     * @return 文字列
     */
    public String toString() {
        return dBTable.toString();
    }

    /**
     * DBエンティティを取得
     * @return DBエンティティ
     */
    public DBTableValue getDBTable() {
        return dBTable;
    }

    /**
     * DBエンティティをセット
     * @param dBTable DBエンティティ
     */
    public void setDBTable(DBTableValue dBTable) {
        // Replaces the wrapped table without calling init, so ColumPattern and diffKeys still
        // reflect the previous table's columns.
        this.dBTable = dBTable;
    }

    /**
     * 図形のサイズをセット
     * @param bounds 図形のサイズ
     */
    public void setBounds(MyRectangle bounds) {
        // Stores the given instance directly, unlike setBounds(Rectangle), which wraps it.
        this.bounds = bounds;
    }

    /**
     * カラムを取得
     * @return columns カラム
     */
    public ArrayList<Column> getColumns() {
        return columns;
    }

    /**
     * カラムをセット
     * @param columns カラム
     */
    public void setColumns(ArrayList<Column> columns) {
        // Replaces the list reference itself, so addColumn's parent linking and CHILD event are
        // not applied to these columns.
        this.columns = columns;
    }

    /**
     * 属性を取得
     */
    public IPropertyDescriptor[] getPropertyDescriptors() {
        // Names from the column figures feed the text assist of the condition, ORDER BY and key
        // editors.
        String[] cols = new String[columns.size()];
        for (int i = 0; i < cols.length; i++) {
            cols[i] = columns.get(i).getColumn().getName();
        }

        AssistTextPropertyDescriptor pk = null;

        // The key editor keeps the same ID either way; only its label changes with whether the
        // table has a primary key.
        if (this.getDBTable().isHasPk()) {
            pk = new AssistTextPropertyDescriptor(this, P_DIFF_VALUE, Messages.getString("Table.3CompKey"), cols);
        } else {
            pk = new AssistTextPropertyDescriptor(this, P_DIFF_VALUE, Messages.getString("Table.3CompKey2"), cols);
        }
        // Table name and SQL use plain text descriptors; the three flags use combo boxes whose
        // selection is an Integer index.
        IPropertyDescriptor[] descriptors = {new TextPropertyDescriptor(P_TABLE_NAME, Messages.getString("Table.0TbaleName")),
                new AssistTextPropertyDescriptor(this, P_CONDITION_VALUE, Messages.getString("Table.1Where"), cols),
                new AssistTextPropertyDescriptor(this, P_ORDER_BY_VALUE, Messages.getString("Table.2Order"), cols),
                pk,
                new TextPropertyDescriptor(P_SQL_VALUE, Messages.getString("Table.4Dump")),
                new ComboBoxPropertyDescriptor(P_DO_SELECT, Messages.getString("Table.5SelectionTarget"), P_BOOLEAN_VALUE),
                new ComboBoxPropertyDescriptor(P_DO_AS_COMMENT, Messages.getString("Table.6ASComment"), P_BOOLEAN_VALUE),
                new ComboBoxPropertyDescriptor(P_DO_DISTINCT, Messages.getString("Table.7Distinct"), P_BOOLEAN_VALUE)};
        return descriptors;
    }

    /**
     * プロパティ値を取得
     */
    public Object getPropertyValue(Object id) {
        try {

            // id.equals is called directly, so a null id throws, is caught below and yields null.
            if (id.equals(P_TABLE_NAME)) {
                return getDBTable().getNameWithComment();
            } else if (P_CONDITION_VALUE.equals(id)) {
                return conditionValue;
            } else if (P_DIFF_VALUE.equals(id)) {
                return diffKeys;
            } else if (P_ORDER_BY_VALUE.equals(id)) {
                return orderByValue;
            } else if (P_SQL_VALUE.equals(id)) {
                // The SQL text is rebuilt on every read for the active diagram's database type, so
                // it reflects the latest condition and flags.
                DatabaseType acttype = Application.getActiveSchemaDiagramDatabaseType();
                return getSelectStatement(acttype);
            } else if (P_DO_SELECT.equals(id)) {
                // Flags map to combo indexes: true gives 0 and false gives 1, matching
                // P_BOOLEAN_VALUE.
                return this.execute_select ? new Integer(0) : new Integer(1);
            } else if (P_DO_AS_COMMENT.equals(id)) {
                return this.as_comment ? new Integer(0) : new Integer(1);

            } else if (P_DO_DISTINCT.equals(id)) {
                return this.execute_distinct ? new Integer(0) : new Integer(1);
            }
            // Any ID not listed here yields null.
            return null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * プロパティ値が持っているかチェック
     */
    public boolean isPropertySet(Object id) {
        // Every branch returns false, whatever the ID.
        if (id.equals(P_TABLE_NAME)) {
            return false;
        } else if (P_CONDITION_VALUE.equals(id)) {
            return false;
        } else if (P_ORDER_BY_VALUE.equals(id)) {
            return false;
        } else if (P_SQL_VALUE.equals(id)) {
            return false;
        } else if (P_DO_SELECT.equals(id)) {
            return false;
        } else if (P_DO_AS_COMMENT.equals(id)) {
            return false;
        } else if (P_DO_DISTINCT.equals(id)) {
            return false;
        }
        return false;
    }

    /**
     * 属性値を更新
     */
    public void setPropertyValue(Object id, Object value) {
        // P_TABLE_NAME and P_SQL_VALUE have no branch, so values sent for them are dropped.
        if (id.equals(P_CONDITION_VALUE)) {
            setConditionValue((String) value);
        } else if (P_ORDER_BY_VALUE.equals(id)) {
            setOrderByValue((String) value);

        } else if (P_DIFF_VALUE.equals(id)) {
            // Key edits are taken only when init found no primary key column.
            if (editablePK) {
                diffKeys = (String) value;
            }
        } else if (P_DO_SELECT.equals(id)) {
            // The combo hands back its selected index; 0 means yes and any other value means no.
            Integer in = (Integer) value;

            if (in.intValue() == 0) {
                setExecute_select(true);
            } else {
                setExecute_select(false);
            }
        } else if (P_DO_AS_COMMENT.equals(id)) {
            Integer in = (Integer) value;
            if (in.intValue() == 0) {
                setAs_comment(true);
            } else {
                setAs_comment(false);
            }

        } else if (P_DO_DISTINCT.equals(id)) {
            Integer in = (Integer) value;
            if (in.intValue() == 0) {
                setExecute_distinct(true);
            } else {
                setExecute_distinct(false);
            }
        }

    }

    /**
     * フラッシュバックSQL
     */
    public String getFlashBackStatement(int minute) {
        // Builds an Oracle flashback version query listing row versions from the last minute
        // minutes, newest first. With minute 30, the range reads SYSTIMESTAMP - INTERVAL '30'
        // MINUTE AND SYSTIMESTAMP.
        StringBuffer buf = new StringBuffer();

        buf.append("SELECT \n");
        // The select list names the table without its schema, while FROM below qualifies it when
        // the schema name is not blank.
        buf.append(" TO_CHAR(VERSIONS_STARTTIME,'HH24:MI:SS') \"STRTTIME\",  VERSIONS_OPERATION \"Operation\", '' || VERSIONS_XID XID, ");
        buf.append(getDBTable().getName());
        buf.append(".* \nFROM ");
        String scm = getDBTable().getParent().getName();

        String thisTable = "";
        if (scm.trim().length() > 0) {
            thisTable = scm.trim() + "." + getDBTable().getName();
        } else {
            thisTable = getDBTable().getName();
        }

        buf.append(thisTable);
        buf.append("\n  VERSIONS BETWEEN TIMESTAMP SYSTIMESTAMP - INTERVAL '");
        buf.append(minute).append("' MINUTE AND SYSTIMESTAMP\n");
        // Only versions that carry a transaction ID are listed.
        buf.append("  WHERE VERSIONS_XID IS NOT NULL \n");
        buf.append("  ORDER BY VERSIONS_STARTTIME DESC NULLS LAST\t \n");

        return buf.toString();
    }

    /**
     * SQL文
     */
    public String getSelectStatement(DatabaseType databaseType) {
        // The main table is always aliased T0; joined tables get T1, T2 and so on from
        // getTableReferenceJoin.
        StringBuffer buf = new StringBuffer();
        buf.append("SELECT ");
        if (this.isExecute_distinct()) {
            buf.append("DISTINCT ");
        }

        DBColumnValue[] cols = getDBColumns();
        if (cols.length != 0) {
            for (int i = 0; i < cols.length; i++) {
                if (i > 0) {
                    buf.append(",");
                }
                if (this.as_comment) {
                    // In comment mode the DB column supplies the whole select item, so no quoting
                    // is applied.
                    buf.append("T0.").append(cols[i].getNameWithAsCommentLimLen());
                } else {
                    // Quoting is decided per column by the database type.
                    if (databaseType.needsColumnNameQuote(cols[i].getName())) {

                        buf.append(String.format("T0.\"%s\"", cols[i].getName()));
                    } else {
                        buf.append("T0.").append(cols[i].getName());
                    }
                }
            }
        } else {
            // With no columns the list falls back to *, and join columns below are still appended
            // after a comma.
            buf.append("* ");
        }

        // Starting at 0 makes the first joined table T1; true keeps the table and alias on each
        // entry so that its columns can be selected.
        JoinStatementInfo[] joins = getTableReferenceJoin(0, true);

        for (int j = 0; j < joins.length; j++) {
            // Only LEFT JOIN entries add columns; INNER JOIN tables filter rows but add no select
            // items.
            if (joins[j].withSelect()) {
                cols = joins[j].tableVale.getColumns();
                for (int i = 0; i < cols.length; i++) {
                    buf.append(",");
                    if (this.as_comment) {
                        // Joined columns use getNameWithAsComment, not the length-limited form
                        // used for T0.
                        buf.append(joins[j].alias).append(".").append(cols[i].getNameWithAsComment());
                    } else {
                        if (databaseType.needsColumnNameQuote(cols[i].getName())) {
                            buf.append(String.format("%s.\"%s\"", joins[j].alias, cols[i].getName()));
                        } else {
                            buf.append(joins[j].alias).append(".").append(cols[i].getName());
                        }
                    }
                }

            }
        }

        buf.append("\r\nFROM ");
        String scm = getDBTable().getParent().getName();

        // A blank schema name leaves the table unqualified, and when quoting is asked for, only
        // the table name is quoted; %n adds the platform line separator.
        if (scm.trim().length() > 0) {
            if (databaseType.needsTableNameQuote()) {
                buf.append(String.format("%s.\"%s\" T0 %n", scm.trim(), getDBTable().getName()));
            } else {
                buf.append(String.format("%s.%s T0 %n", scm.trim(), getDBTable().getName()));
            }
        } else {
            if (databaseType.needsTableNameQuote()) {
                buf.append(String.format("\"%s\" T0 %n", getDBTable().getName()));
            } else {
                buf.append(String.format("%s T0 %n", getDBTable().getName()));
            }
        }

        // Join clauses follow in the order getTableReferenceJoin produced them, with each nested
        // join right after the table it hangs from.
        for (int i = 0; i < joins.length; i++) {
            buf.append(joins[i].sql);
        }
        // schema must be set here, since its common condition is merged into WHERE.
        String cc = schema.getCommonConditionString(this);

        // The user condition and the common condition C combine as WHERE cond AND ( C ); C alone
        // stands by itself, and with neither no WHERE is written.
        if (conditionValue.trim().length() > 0) {
            buf.append("\r\nWHERE ");
            buf.append(getFormattedCondition(0));
            if (cc.length() > 0) {
                buf.append("\r\n AND ( ");
                buf.append(cc).append(") ");
            }

        } else if (cc.length() > 0) {
            buf.append("\r\nWHERE ");
            buf.append(cc);
        }

        // ORDER BY names get only the T0 prefix; names of joined tables stay as typed.
        if (orderByValue.trim().length() > 0) {
            buf.append("\r\nORDER BY ");
            buf.append(getFormattedOrderBy());

        }

        return buf.toString();
    }

    /**
     * SQL文
     */
    public String getCSVSelectStatement(DatabaseType databaseType) {
        // Variant for CSV export: date, timestamp and time columns are turned into strings with
        // database-specific formats, and no name is quoted.
        StringBuffer buf = new StringBuffer();
        buf.append("SELECT  ");

        DBColumnValue[] cols = getDBColumns();

        if (cols.length != 0) {

            // DISTINCT is written only when the table has columns, unlike in getSelectStatement.
            if (this.isExecute_distinct()) {
                buf.append("DISTINCT  ");
            }

            for (int i = 0; i < cols.length; i++) {
                // Columns are referenced by getUName, and formatted ones are aliased back to that
                // same value so that the result keeps the column's label.
                String col = "T0." + cols[i].getUName();
                switch (cols[i].getType()) {
                case DATE:
                case TIMESTAMP:
                    buf.append(DataBaseFactory.getStringFormat(cols[i].getType(), databaseType, col)).append(" AS ");
                    buf.append(cols[i].getUName()).append(",");
                    break;
                // TIME uses the hour-minute format from DataBaseFactory rather than the type-based
                // one.
                case TIME:
                    buf.append(DataBaseFactory.getStringFormatHH24MI(databaseType, col)).append(" AS ");
                    buf.append(cols[i].getUName()).append(",");
                    break;
                // NUMERIC and DECIMAL emit the plain column, the same as the default branch.
                case NUMERIC:
                case DECIMAL:
                    buf.append(col).append(",");
                    break;
                default:
                    buf.append(col).append(",");
                    break;
                }
            }
            // Each item ends in a comma, so the last one is cut off; this runs only when at least
            // one column was written.
            buf.setLength(buf.length() - 1);
        } else {
            buf.append(" * ");
        }

        JoinStatementInfo[] joins = getTableReferenceJoin(0, true);

        for (int j = 0; j < joins.length; j++) {
            if (joins[j].withSelect()) {
                cols = joins[j].tableVale.getColumns();
                for (int i = 0; i < cols.length; i++) {
                    buf.append(",");
                    // Comment mode affects only joined columns here; the T0 columns above never
                    // use it.
                    if (this.as_comment) {
                        buf.append(joins[j].alias).append(".").append(cols[i].getNameWithAsComment());
                    } else {
                        buf.append(joins[j].alias).append(".").append(cols[i].getName());
                    }
                }

            }
        }

        buf.append("\r\nFROM ");
        String scm = getDBTable().getParent().getName();

        if (scm.trim().length() > 0) {
            buf.append(scm.trim() + "." + getDBTable().getName()).append(" T0\r\n");
        } else {
            buf.append(getDBTable().getName()).append(" T0\r\n");
        }

        for (int i = 0; i < joins.length; i++) {
            buf.append(joins[i].sql);
        }

        // Unlike getSelectStatement, no common condition from the schema is added, and the table
        // name above is never quoted.
        if (conditionValue.trim().length() > 0) {
            buf.append("\r\nWHERE ");
            buf.append(getFormattedCondition(0));
        }

        if (orderByValue.trim().length() > 0) {
            buf.append("\r\nORDER BY ");
            buf.append(getFormattedOrderBy());

        }

        return buf.toString();
    }

    /**
     * テーブルリファレンス結合情報
     */
    class JoinStatementInfo {
        /**
         * Each instance carries one JOIN clause in sql; alias and tableVale are set only by the
         * four-argument constructor, and leftJoin records whether the clause is a LEFT JOIN.
         */
        String sql;
        String alias;

        boolean leftJoin;
        DBTableValue tableVale;

        /**
         * @param table1 結合先テーブル
         * @param isLeftJoin 外部結合かどうか
         * @param sql2 結合句
         * @param t 結合先テーブルの別名
         */
        public JoinStatementInfo(DBTableValue table1, boolean isLeftJoin, String sql2, String t) {
            super();
            tableVale = table1;
            leftJoin = isLeftJoin;
            sql = sql2;
            alias = t;

        }

        /**
         * SQL-only entry: its table stays null, so withSelect is false.
         */
        public JoinStatementInfo(String retString) {
            sql = retString;
        }

        /**
         * True only for entries that know their table and are LEFT JOINs; those are the ones whose
         * columns the builders add to the select list.
         */
        public boolean withSelect() {
            if (tableVale != null && this.leftJoin) {
                return true;
            }
            return false;
        }

    }

    /***
     * テーブルリファレンス
     * @param soeji 結合元テーブルの別名番号
     * @param firstCall 結合先テーブル情報を保持するかどうか
     */
    private JoinStatementInfo[] getTableReferenceJoin(int soeji, boolean firstCall) {
        // path starts empty and holds the tables on the current chain of recursive calls.
        return getTableReferenceJoin(soeji, firstCall, new HashSet<Table>());
    }

    /**
     * Groups this table's connected columns by target table and writes one JOIN per target,
     * aliased T<n>, with an ON clause pairing the columns. It then recurses into each target.
     * soeji enters as the source alias number and is advanced so that aliases stay unique across
     * the whole flattened list.
     */
    private JoinStatementInfo[] getTableReferenceJoin(int soeji, boolean firstCall, HashSet<Table> path) {

        int initSoeji = soeji;
        soeji++;
        // Marking this table on the path lets the recursion stop at a table already being expanded
        // further up.
        path.add(this);

        ArrayList<JoinStatementInfo> retStringList = new ArrayList<JoinStatementInfo>();

        // A LinkedHashMap keeps targets in the order their first linking column appears, so the
        // SQL and the aliases come out in a stable order.
        LinkedHashMap<Table, List<DBColumnValue[]>> map = new LinkedHashMap<Table, List<DBColumnValue[]>>();

        HashMap<Table, String> joinTypeMap = new HashMap<Table, String>();

        for (int i = 0; i < columns.size(); i++) {
            // getSConnectedResource gives the Column connected to this one, or null when there is
            // none; that column's parent is the table to join.
            Column columnModel = columns.get(i).getSConnectedResource();
            if (columnModel != null) {

                List<DBColumnValue[]> columnList = map.get(columnModel.getParent());
                if (columnList == null) {
                    columnList = new ArrayList<DBColumnValue[]>();
                    map.put(columnModel.getParent(), columnList);

                    // The join type comes from the first source connection of the first column
                    // that links to this target, and later columns to the same target reuse it. An
                    // ArrowConnectionModel gives INNER JOIN; any other connection gives LEFT JOIN.
                    AbstractConnectionModel cm = columns.get(i).getSourceConnectionList().get(0);

                    if (cm instanceof ArrowConnectionModel) {
                        joinTypeMap.put(columnModel.getParent(), "INNER JOIN ");
                    } else {
                        joinTypeMap.put(columnModel.getParent(), "LEFT JOIN ");
                    }
                }
                // Each pair is [this table's column, target column] and becomes one equality in
                // ON.
                columnList.add(new DBColumnValue[] {columns.get(i).getColumn(), columnModel.getColumn()});
            }
        }

        Iterator<Table> ite = map.keySet().iterator();
        while (ite.hasNext()) {
            StringBuffer buf = new StringBuffer();

            Table tableModel = ite.next();
            // Example: from T0 with targets A and C, where A links to B, A gets T1, B gets T2
            // inside the recursive call, and C gets T3.
            String talias = "T" + soeji;
            String scm = tableModel.getDBTable().getParent().getName();

            if (scm.trim().length() > 0) {
                buf.append("  ").append(joinTypeMap.get(tableModel)).append(scm + ".")
                .append(tableModel.getDBTable().getName()).append(" ").append(talias).append(" ON (");
            } else {
                buf.append("  ").append(joinTypeMap.get(tableModel)).append(tableModel.getDBTable().getName()).append(" ").append(talias).append(" ON (");
            }

            List<DBColumnValue[]> cl = map.get(tableModel);
            for (int i = 0; i < cl.size(); i++) {
                if (i > 0) {
                    buf.append(" AND ");
                }
                // The left side uses the source alias number received and the right side the
                // target alias, with pairs joined by AND, e.g. T0.DEPT_ID=T1.ID AND
                // T0.CODE=T1.CODE.
                buf.append("T" + initSoeji + ".");
                buf.append(cl.get(i)[0].getUName());
                buf.append("=");
                buf.append(talias);
                buf.append(".");
                buf.append(cl.get(i)[1].getUName());
            }

            // The target's own condition goes into its ON clause with the target's alias, so for a
            // LEFT JOIN it limits the joined rows without dropping rows of the source.
            if (tableModel.conditionValue.trim().length() > 0) {
                buf.append(" AND (").append(tableModel.getFormattedCondition(soeji)).append(")");
            }

            buf.append(")\r\n");

            JoinStatementInfo jsInfo = null;
            if (firstCall == true) {
                // firstCall decides whether the entry keeps its table and alias; the entry is LEFT
                // exactly when the stored type starts with LEFT.
                jsInfo = new JoinStatementInfo(tableModel.getDBTable(), joinTypeMap.get(tableModel).trim().startsWith("LEFT"), buf.toString(), talias);
            } else {
                jsInfo = new JoinStatementInfo(buf.toString());
            }
            retStringList.add(jsInfo);

            // 結合先テーブルからさらに辿れる結合
            {
                // The recursion always passes true, so nested joins also carry their table and
                // alias. soeji moves forward by one for each nested entry so that later siblings
                // do not reuse those aliases. A table already on the current join path is not
                // followed again.
                JoinStatementInfo[] refJoinInfo = path.contains(tableModel) ? new JoinStatementInfo[0]
                        : tableModel.getTableReferenceJoin(soeji, true, path);
                int ri = 0;
                while (ri < refJoinInfo.length) {
                    retStringList.add(refJoinInfo[ri]);
                    ri++;
                    // One alias number is consumed for each nested entry the recursion returned.
                    soeji++;
                }
            }

            // One more number covers this target's own alias, so the next sibling starts past
            // every alias used so far.
            soeji++;

        }

        // Removing this table on exit lets it be joined again in another branch; only repeats on
        // the current chain are cut.
        path.remove(this);
        return retStringList.toArray(new JoinStatementInfo[retStringList.size()]);
    }

    /**
     * 成型してする
     * @return 成型したorderBy
     */
    public String getFormattedOrderBy() {
        // Blank ORDER BY text gives an empty string.
        if (this.orderByValue.trim().length() == 0) {
            return "";
        }

        // The pattern is built here when init has not produced it yet.
        if (ColumPattern == null) {
            init();
        }

        StringBuffer buf = new StringBuffer();
        // A leading blank gives a name at the very start a separator to match. Here the separator
        // keeps its blanks, so 'id, name desc' becomes '  T0.id,  T0.name desc'.
        Matcher m = ColumPattern.matcher(" " + this.orderByValue.trim());
        String alias = " T0.";

        while (m.find()) {
            m.appendReplacement(buf, m.group(1) + alias + m.group(2));
        }
        m.appendTail(buf);

        return buf.toString();
    }

    /**
     * 整形してする
     * @param soeji 順序
     * @return 整形したcondition
     */
    public String getFormattedCondition(int soeji) {
        // soeji picks the alias: 0 for the main query, or the join's alias number when called from
        // getTableReferenceJoin.
        if (this.conditionValue.trim().length() == 0) {
            return "";
        }

        if (ColumPattern == null) {
            init();
        }

        StringBuffer buf = new StringBuffer();
        // The matched delimiter (group 1) is kept without its blanks and " T<soeji>." is
        // inserted. Example: " id=pid and name='A'" becomes " T0.id= T0.pid and T0.name='A'"; the
        // "=" before "'A'" is not followed by a column name, so it is left as is.
        Matcher m = ColumPattern.matcher(" " + this.conditionValue.trim());
        String alias = " T" + soeji + ".";

        while (m.find()) {
            // appendReplacement copies the text between matches unchanged, and appendTail adds
            // whatever follows the last match.
            m.appendReplacement(buf, m.group(1).trim() + alias + m.group(2));
        }
        m.appendTail(buf);

        return buf.toString();
    }

    public boolean isAs_comment() {
        return this.as_comment;
    }

    /**
     * Unlike the other flag setters, this fires no property change.
     */
    public void setAs_comment(boolean as_comment) {
        this.as_comment = as_comment;
    }

    /**
     * 条件値
     */
    public String getConditionValue() {
        return conditionValue;
    }

    /**
     * The text is stored as typed; alias prefixes are added only when SQL is built.
     */
    public void setConditionValue(String conditionValue) {
        this.conditionValue = conditionValue;
        firePropertyChange(P_CONDITION_VALUE, null, conditionValue);

    }

    /**
     * @return the execute_distinct
     */
    public boolean isExecute_distinct() {
        return execute_distinct;
    }

    /**
     * @param execute_distinct the execute_distinct to set
     */
    public void setExecute_distinct(boolean execute_distinct) {
        this.execute_distinct = execute_distinct;
        firePropertyChange(P_DO_DISTINCT, null, execute_distinct);
    }

    public boolean isExecute_select() {
        return execute_select;
    }

    public void setExecute_select(boolean execute_select) {
        this.execute_select = execute_select;
        firePropertyChange(P_DO_SELECT, null, execute_select);
    }

    /**
     * 並び順
     */
    public String getOrderByValue() {
        return orderByValue;
    }

    /**
     * Stored as typed; getFormattedOrderBy adds the T0 prefixes when SQL is built.
     */
    public void setOrderByValue(String orderByValue) {
        this.orderByValue = orderByValue;
        firePropertyChange(P_ORDER_BY_VALUE, null, orderByValue);
    }

    /**
     * 差分用キー項目のカラム位置（1始まり）の配列を取得
     * @return カラム位置の配列
     */
    public int[] getMatchingColumnIndex() {

        // Splits the key list, trims each name and matches it, ignoring case, against the DB
        // column names, returning 1-based positions in key order. Example: keys 'ID, NAME' over
        // columns ID, CODE, NAME give {1, 3}; names that match no column are skipped.
        String[] cols = this.getDiffKeys().split(",", -1);
        ArrayList<Integer> list = new ArrayList<Integer>();
        DBColumnValue[] allCol = this.getDBColumns();

        for (int i = 0; i < cols.length; i++) {

            for (int j = 0; j < allCol.length; j++) {
                // break keeps the first matching column, so each key adds at most one position.
                if (cols[i].trim().equalsIgnoreCase(allCol[j].getName())) {
                    list.add(new Integer(j + 1));
                    break;
                }
            }
        }

        int[] retList = new int[list.size()];
        for (int i = 0; i < retList.length; i++) {
            retList[i] = list.get(i).intValue();
        }

        return retList;

    }

    public String getDiffKeys() {
        return diffKeys;
    }

    /**
     * Unlike setPropertyValue, this sets the keys even when the table has a primary key.
     */
    public void setDiffKeys(String diffKeys) {
        this.diffKeys = diffKeys;
    }

    /**
     * クロスリファレンスをセット
     * @param cross クロスリファレンス
     */
    public void setCrossRefference(DBCrossRefferenceValue[] cross) {
        this.crossRefference = cross;
    }

    /**
     * クロスリファレンスを取得
     * @return クロスリファレンス
     */
    public DBCrossRefferenceValue[] getCrossRefference() {
        return crossRefference;
    }

}
