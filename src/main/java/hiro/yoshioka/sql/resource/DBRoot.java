/*
 * Root of the resource tree for one connection, holding schemas plus three fixed sub-roots for
 * indexes, constraints and a dictionary, which the constructor registers under the keys INDEXES,
 * CONSTRAINT and DICTIONARY. Its Properties carry connection metadata such as DatabaseProductName,
 * DatabaseProductVersion and OuterJoins, which the product checks, the version parsing and the
 * join support read. Name lookups go schema, then table, then column, and an unknown schema falls
 * back to the current schema, then the default schema, then the child named after the connecting
 * user. A recently-used node is kept apart from the children and listed first only by
 * listArrayResourcesWithMisc.
 */
package hiro.yoshioka.sql.resource;

import hiro.yoshioka.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DBから読み込んだ各種の根っこのリソース
 */
public class DBRoot extends DBResource {
    private static final long serialVersionUID = 99992512026049888L;

    final static Pattern VERSION_PATTERN = Pattern.compile("\\d+[.]\\d+");

    private static final double DEFAULT_DATABASE_VERSION = 0;

    private static final IDBColumn[] DEFAULT_COLUMNS = new IDBColumn[] {};

    /** インデックス情報を１つのルートにまとめる */
    private DBIndexRoot fIndexRoot;

    /** 制約情報を１つのルートにまとめる */
    private DBConstraintRoot fDBConstraintRoot;

    /** 辞書情報 */
    private DBDictionaryRoot fDBDictionaryRoot;

    /** 接続ユーザー名(大文字) */
    public final String fResourceCaptionUser;

    /** デフォルトスキーマまたはユーザー指定のスキーマ */
    private IDBSchema fDefaultSchema;

    /** 現在アクティブなスキーマ */
    private IDBSchema fCurrentSchema;

    /** 最近使用したリソース */
    private RecentryUsedResource fRecentryUsedResource = new RecentryUsedResource(this);

    public DBRoot() {
        // Delegates with a null user, so the caption becomes the empty string and the name stays
        // null, which getName reports as empty.
        this((String) null);
    }

    /**
     * このオブジェクトのデフォルトキャプションを設定します
     * 
     * @param resourceCaptionUser DBに接続しているユーザー名(null可)
     */
    public DBRoot(String resourceCaptionUser) {
        super(null);

        // The caption is stored upper-cased while setName keeps the given case: user scott gives
        // caption SCOTT and name scott.
        if (resourceCaptionUser == null) {
            this.fResourceCaptionUser = "";
        } else {
            this.fResourceCaptionUser = resourceCaptionUser.toUpperCase();
        }
        setName(resourceCaptionUser);

        // The three sub-roots are put first, so they lead the children's insertion order ahead of
        // any schema added later; putResource stores Dictionary under the key DICTIONARY.
        fIndexRoot = new DBIndexRoot(this);
        fIndexRoot.setName("INDEXES");
        this.putResource(fIndexRoot.getName(), fIndexRoot);

        fDBConstraintRoot = new DBConstraintRoot(this);
        fDBConstraintRoot.setName("CONSTRAINT");
        this.putResource(fDBConstraintRoot.getName(), fDBConstraintRoot);

        fDBDictionaryRoot = new DBDictionaryRoot(this);
        fDBDictionaryRoot.setName("Dictionary");
        this.putResource(fDBDictionaryRoot.getName(), fDBDictionaryRoot);
    }

    public String getDatabaseProductName() {
        if (fProperties == null) return "";

        String name = fProperties.getProperty("DatabaseProductName");
        // An absent or empty product name yields the empty string.
        if (StringUtil.isEmpty(name) == false) return name;
        return "";
    }

    public double getDatabaseVersion() {
        if (fProperties == null) return DEFAULT_DATABASE_VERSION;

        String ver = fProperties.getProperty("DatabaseProductVersion");

        // Returns 0 when the version text or a digits-dot-digits run is missing; otherwise the
        // first run is parsed as a double, e.g. 10.50.1600 gives 10.5, so 10.50 and 10.5 compare
        // equal.
        try {
            if (StringUtil.isEmpty(ver)) return DEFAULT_DATABASE_VERSION;

            Matcher m = VERSION_PATTERN.matcher(ver);
            if (m.find() == false) return DEFAULT_DATABASE_VERSION;

            return Double.parseDouble(m.group());
        } catch (NumberFormatException e) {
            return DEFAULT_DATABASE_VERSION;
        }
    }

    /**
     * Ends the recursion in DBResource.getRoot, so any node whose parent chain reaches this object
     * gets it back.
     */
    public DBRoot getRoot() {
        return this;
    }

    /**
     * アウター結合が有効かどうかを返します
     * 
     */
    public boolean supportJoin() {
        if (fProperties == null) return false;
        String left = fProperties.getProperty("OuterJoins");
        // Only true in OuterJoins, in any case, counts; an absent key or any other value gives
        // false.
        if ("true".equalsIgnoreCase(left)) return true;
        return false;
    }

    /**
     * 別のDBRootをもとに、複製のみを行う
     * 
     * @param res
     */
    public DBRoot(DBRoot res) {
        // The given root becomes this object's parent and the caption user is empty; no sub-roots
        // are created, so getDBIndexRoot and its siblings return null for it.
        super(res);
        this.fResourceCaptionUser = "";
    }

    /**
     * デフォルトのスキーマを設定します
     * 
     * @param schema
     * @return 指定されたスキーマがDBRootに存在しなければfalse
     */
    public boolean setDefaultSchema(IDBSchema schema) {
        // The schema is stored even when it is not a child; the result only reports whether
        // _children holds it as a value.
        fDefaultSchema = schema;
        return _children.containsValue(schema);
    }

    public IDBSchema getDefaultSchema() {
        // Falls back to the child keyed by the upper-cased connecting user name and returns null
        // if there is none; a non-schema child under that key would fail the cast.
        if (fDefaultSchema != null) return fDefaultSchema;

        return (IDBSchema) getResource(fResourceCaptionUser);
    }

    public DBIndexRoot getDBIndexRoot() {
        return fIndexRoot;
    }

    public DBDictionaryRoot getDBDictionaryRoot() {
        return fDBDictionaryRoot;
    }

    public DBConstraintRoot getDBConstraintRoot() {
        return fDBConstraintRoot;
    }

    /**
     * インテリセンス用 スキーマ＋テーブル名からプロシージャやファンクションを取得します
     * 
     * @param schema
     * @param table
     */
    public IDBTable getProcedureOrFunction(String schema, String table) {
        // A null or unknown schema name falls back to getCurrentSchema; only when that also yields
        // nothing is a warning logged and null returned.
        IDBSchema ischema = (IDBSchema) getResource(schema);

        if (ischema == null) {
            ischema = getCurrentSchema();
        }

        if (ischema == null) {
            if (fLogger.isWarnEnabled()) {
                fLogger.warn(new StringBuilder("ischema[").append(ischema) //
                        .append("]schema[").append(schema) //
                        .append("] TABLE[").append(table) //
                        .append("]").toString());
            }
            return null;
        }

        return ischema.getProcedure(table);
    }

    /**
     * インテリセンス用 スキーマ＋テーブル名を取得します
     * 
     * @param schema
     * @param table
     */
    public IDBTable getTable(String schema, String table) {
        // Same schema fallback as getProcedureOrFunction; the table lookup itself is left to the
        // schema.
        IDBSchema ischema = (IDBSchema) getResource(schema);

        if (ischema == null) {
            ischema = getCurrentSchema();
        }

        if (ischema == null) {
            if (fLogger.isWarnEnabled()) {
                fLogger.warn(new StringBuilder("ischema[").append(ischema) //
                        .append("]schema[").append(schema) //
                        .append("] TABLE[").append(table) //
                        .append("]").toString());
            }
            return null;
        }

        return ischema.getTableResource(table);
    }

    /**
     * インテリセンス用 スキーマ＋テーブル名＋カラム名を取得します
     * 
     * @param schema
     * @param table
     * @param column
     */
    public IDBColumn getColumn(String schema, String table, String column) {
        return getColumn(schema, table, column, false);
    }

    /**
     * インテリセンス用 スキーマ＋テーブル名＋カラム名を取得します
     * 
     * @param schema
     * @param table
     * @param column
     */
    public IDBColumn getColumn(String schema, String table, String column, boolean considerAlias) {
        // considerAlias is passed to all three lookups, so schema, table and column may each match
        // by alias. A missing table has no fallback and returns null with a warning, e.g.
        // getColumn(null, "EMP", "ENAME") finds EMP only in the current schema.
        IDBSchema ischema = (IDBSchema) getResource(schema, considerAlias);

        if (ischema == null) {
            ischema = getCurrentSchema();
        }

        if (ischema == null) {
            if (fLogger.isWarnEnabled()) {
                fLogger.warn(new StringBuilder("ischema[").append(ischema) //
                        .append("]schema[").append(schema) //
                        .append("] TABLE[").append(table) //
                        .append("]").toString());
            }
            return null;
        }

        IDBTable t = ischema.getTableResource(table, considerAlias);

        if (t == null) {
            if (fLogger.isWarnEnabled()) {
                fLogger.warn(new StringBuilder("ischema[").append(ischema) //
                        .append("]schema[").append(schema) //
                        .append("] TABLE[").append(table) //
                        .append("]").toString());
            }
            return null;
        }

        return (IDBColumn) t.getResource(column, considerAlias);
    }

    /**
     * 子リソースを返す。インデックス・制約・辞書のルートは子を持つ場合のみ含める
     */
    public List listResources() {
        // The index, constraint and dictionary sub-roots appear only when they have children,
        // which also hides empty ones from the base-class searches built on listArrayResources;
        // every other child is listed.
        ArrayList list = new ArrayList();

        for (Iterator ite = _children.entrySet().iterator(); ite.hasNext();) {
            DBResource resource = (DBResource) ((Map.Entry) ite.next()).getValue();
            if (resource instanceof DBIndexRoot//
                    || resource instanceof DBConstraintRoot //
                    || resource instanceof DBDictionaryRoot//
            ) {
                if (resource.hasChildren()) {
                    list.add(resource);
                }
            } else {
                list.add(resource);
            }
        }

        return list;
    }

    /**
     * 常にtrueを返す
     * 
     * @param pattern
     */
    public boolean contain(String pattern) {
        return true;
    }

    /**
     * schema名で、スキーマを取得する
     * 
     * @param name
     */
    public IDBSchema getSchema(String name) {

        Iterator<Map.Entry<String, IDBResource>> ite = _children.entrySet().iterator();

        // Compares names exactly and case-sensitively against getName, unlike getResource's
        // upper-cased keys; a null name throws NullPointerException once a schema child is
        // reached.
        while (ite.hasNext()) {
            IDBResource resource = ite.next().getValue();
            if (resource instanceof IDBSchema //
                    && name.equals(resource.getName())) {
                return (IDBSchema) resource;
            }
        }

        return null;
    }

    /**
     * 
     * ユーザ・スキーマの一覧を取得する
     */
    public IDBSchema[] getSchemas() {
        List<IDBSchema> list = new ArrayList<IDBSchema>();

        Iterator<Map.Entry<String, IDBResource>> ite = _children.entrySet().iterator();

        while (ite.hasNext()) {
            IDBResource resource = ite.next().getValue();
            if (resource instanceof IDBSchema) {
                list.add((IDBSchema) resource);
            }
        }

        return list.toArray(new IDBSchema[list.size()]);
    }

    /**
     * 
     * 引数のスキーマ名に含まれるユーザー・スキーマの一覧を取得する
     * 
     * @param schemaNames
     */
    public IDBSchema[] getSchemas(Collection<String> schemaNames) {
        List<IDBSchema> list = new ArrayList<IDBSchema>();

        Iterator<Map.Entry<String, IDBResource>> ite = _children.entrySet().iterator();

        while (ite.hasNext()) {
            IDBResource resource = ite.next().getValue();
            // Membership uses the collection's contains on the exact schema name, so case must
            // match, and the result keeps child order.
            if (resource instanceof IDBSchema && schemaNames.contains(resource.getName())) {
                list.add((IDBSchema) resource);
            }
        }

        return list.toArray(new IDBSchema[list.size()]);
    }

    /**
     * rootの子要素(schema)のうち、名前が前方一致するものの一覧を取得する
     * 
     * @param schemaNameString
     */
    public List<IDBResource> getSchemaListStartsWith(String schemaNameString) {
        List<IDBResource> list = new ArrayList<IDBResource>();

        for (Iterator ite = _children.entrySet().iterator(); ite.hasNext();) {
            DBResource resource = (DBResource) ((Map.Entry) ite.next()).getValue();
            if (resource instanceof IDBSchema) {
                // The prefix test ignores case through startsNameWith, e.g. sc matches SCOTT.
                if (resource.startsNameWith(schemaNameString)) {
                    list.add(resource);
                }
            }

        }

        return list;
    }

    /**
     * Oracleかどうかを返します
     */
    public boolean isOracle() {
        Properties prop = getProperties();

        if (prop != null) {

            // Compares the whole name ignoring case, so ORACLE matches but a longer product name
            // containing Oracle does not; isDomino and isMongo follow the same rule.
            return "Oracle".equalsIgnoreCase(prop.getProperty("DatabaseProductName"));

        } else {
            return false;
        }
    }

    /**
     * Lotusかどうかを返します
     */
    public boolean isDomino() {
        Properties prop = getProperties();

        if (prop != null) {

            return "Lotus".equalsIgnoreCase(prop.getProperty("DatabaseProductName"));

        } else {
            return false;
        }
    }

    /**
     * Mongoかどうかを返します
     */
    public boolean isMongo() {
        Properties prop = getProperties();

        if (prop != null) {

            return "Mongo".equalsIgnoreCase(prop.getProperty("DatabaseProductName"));

        } else {
            return false;
        }
    }

    public RecentryUsedResource getRecentryUsedResource() {
        return fRecentryUsedResource;
    }

    /**
     * 現在のスキーマを取得します
     * 
     * @return 設定されたスキーマ。未設定ならばデフォルトスキーマ
     */
    public IDBSchema getCurrentSchema() {
        // An explicitly set schema wins; setting null returns to the default-schema chain,
        // including its fallback to the connecting user's schema.
        if (fCurrentSchema == null) {
            return getDefaultSchema();
        } else {
            return fCurrentSchema;
        }
    }

    /**
     * 現在のスキーマを設定します
     * 
     * @param schema
     */
    public void setCurrentSchema(IDBSchema schema) {
        fCurrentSchema = schema;
    }

    public void slimUp() {

        // Delegates to each child instead of clearing this root's map, so the sub-roots and
        // schemas stay registered while each child slims itself.
        for (IDBResource resource : _children.values()) {
            resource.slimUp();
        }

    }

    /**
     * 配列を返して、先頭に最近使用したリソースのノードを付加する
     */
    public IDBResource[] listArrayResourcesWithMisc() {
        List<IDBResource> list = listResources();

        // listResources returns a new list, so inserting the recently-used node at index 0 leaves
        // _children unchanged and puts that node first in this array.
        list.add(0, fRecentryUsedResource);
        return list.toArray(new IDBResource[list.size()]);
    }

    /**
     * 最近使用したリソースにテーブルを追加します
     */
    public void addRecentryUsedTable(IDBTable table) {
        fRecentryUsedResource.add(table);
    }

    /**
     * 最近使用したリソース一覧をクリアします
     */
    public void clearRecentryUsedTable() {
        fRecentryUsedResource.removeAll();
    }

    /**
     * 最近使用したリソースに含まれるかどうかを判定します
     */
    public boolean isRecentryUsed(IDBResource resource) {
        return fRecentryUsedResource.contains(resource);
    }

    public void dump() {
        int schemaNo = 0;
        // Numbers schemas, and tables within each schema, from 1 with width 2, restarting the
        // table count for every schema.
        for (IDBSchema schema : getSchemas()) {
            schemaNo++;

            int tableNo = 0;
            System.out.println(String.format("  [%2d] SCHEMA[%s]", schemaNo, schema.getNameWithAsComment()));

            for (IDBTable table : schema.getTableOrSystemTables()) {
                tableNo++;
                System.out.println(String.format("    [%2d] TABLE[%s]", tableNo, table.getNameWithAsComment()));
            }
        }

    }
}
