/*
 * Parses one MongoDB shell-style command and keeps its parts as BSON objects for the caller. It
 * handles a find with optional projection and sort, an insert or delete, an update with optional
 * upsert and multi flags, and an SQL select converted into a find. parse tries three regular
 * expressions in a fixed order and then the SQL route, setting the target table, the command type
 * and the parsed JSON objects, plus a flat set of nodes under one root whose tokens point at the
 * matched groups. getFormattedString relies on that state, calling parse first if it has not run,
 * and rebuilds a multi-line command from the stored objects. The getters expose the same fields,
 * which stay null for parts the command did not contain.
 */
package hiro.yoshioka.ast.sql.mongo.util;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.util.JSON;

import hiro.yoshioka.ast.sql.AbsSQLParser;
import hiro.yoshioka.ast.sql.AbsSimpleNode;
import hiro.yoshioka.ast.sql.mongo.MongoAstNode;
import hiro.yoshioka.ast.sql.mongo.MongoAstNodeType;
import hiro.yoshioka.ast.sql.mongo.MongoSqlType;
import hiro.yoshioka.ast.sql.mongo.MongoToken;
import hiro.yoshioka.ast.sql.oracle.SimpleNode;
import hiro.yoshioka.ast.sql.oracle.WolfSQLParser;
import hiro.yoshioka.ast.sql.oracle.util.WolfParserUtil;
import hiro.yoshioka.ast.sql.util.ASTFormatingInfo;
import hiro.yoshioka.ast.sql.util.BindInfo;
import hiro.yoshioka.ast.sql.util.ParserUtil;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.IDBTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The doneParse and flg flags and fLogger used below are not declared here and come from
 * ParserUtil. The flag value 10 given to FIND_PATTERN and INSERT_PATTERN is CASE_INSENSITIVE plus
 * MULTILINE.
 */
public class WolfMongoParserUtil extends ParserUtil {

    /*
     * ([^ .\t\n\f\r]+)\.([^ .\t\n\f\r]+)
     * \.find\s*\(\s*(\{[\s\S]*?})?\s*,?\s*(\{[\s\S]*?})?\s*\)
     * (\.sort\(\s*(\{[^}]*})?\s*)?
     */
    static final Pattern FIND_PATTERN = Pattern
            .compile(
                    "([^ .\t\n\f\r]+)\\.([^ .\t\n\f\r]+)\\.find\\s*\\(\\s*(\\{[\\s\\S]*?})?\\s*,?\\s*(\\{[\\s\\S]*?})?\\s*\\)(\\.sort\\(\\s*(\\{[^}]*})?\\s*)?",
                    10);

    /**
     * Groups: 1 database, 2 collection, 3 the verb insert or delete, 4 the single document.
     * Without DOTALL the '.' in group 4 stops at line ends, so the document must sit on one line,
     * though \s* lets a line break come right after the parenthesis, as in the insert test in
     * main.
     */
    static final Pattern INSERT_PATTERN = Pattern
            .compile(
                    "([^ .\t\n\f\r]+)\\.([^ .\t\n\f\r]+)\\.(insert|delete)\\s*\\(\\s*(\\{.*})?\\s*\\)",
                    10);

    /**
     * Groups: 1 database, 2 collection, 3 search query, 4 update document, 5 and 6 the optional
     * true/false flags read as upsert and multi. '.' stops at line ends and [\r\n] after group 3
     * is not optional, so a line break is needed after the search query, as in the update texts in
     * main.
     */
    static final Pattern UPDATE_PATTERN = Pattern
            .compile(
                    "([^ .\t\n\f\r]+)\\.([^ .\t\n\f\r]+)\\.update\\s*\\(\\s*[\r\n]?\\s*(\\{.*})\\s*,?[\r\n]\\s*(\\{.*})?\\s*,?[\r\n]?\\s*(true|false)?\\s*,?[\r\n]?\\s*(true|false)?\\s*\\)",
                    Pattern.CASE_INSENSITIVE);

    /**
     * Null until a pattern or the select route succeeds; getFormattedString then falls back to the
     * raw statement.
     */
    private MongoSqlType sqlType;
    /**
     * The collection as a DBTable whose parent DBSchema carries the database name; the formatter
     * reads both names back.
     */
    private IDBTable firstTable;
    /**
     * Boolean rather than boolean so that an omitted flag stays null instead of reading as false.
     */
    private Boolean upsert;
    private Boolean multi;
    /**
     * Document from an insert, and also from a delete, since both verbs share one pattern.
     */
    private BasicDBObject insertObject;
    private BasicDBObject updateObject;
    private BasicDBObject removeMustMatch;
    /**
     * Filter from find or update, or from the WHERE part of a converted select.
     */
    private BasicDBObject queryUsedToSearch;
    private BasicDBObject returnFields;
    private BasicDBObject orderBy;
    /**
     * Each parsed piece gets its own node created with this root as parent.
     */
    private MongoAstNode rootNode;

    /**
     * Returns the root made by the latest parse call.
     */
    public AbsSimpleNode getRoot() {
        return rootNode;
    }

    /**
     * Manual check that prints the matcher groups for sample find, insert and update texts and
     * parses one $set document; it uses no instance state.
     */
    public static void main(String args[]) {
        String test = "mydb3.col1.find(\n {}, { \"info\":1}).sort({\"hoge\":1})";
        Matcher m = FIND_PATTERN.matcher(test);
        if (m.find()) {
            System.out.println("count:" + m.groupCount());
            System.out.println("DB:" + m.group(1));
            System.out.println("Collection:" + m.group(2));
            System.out.println("options:" + m.group(3));
            BasicDBObject o = (BasicDBObject) JSON.parse(m.group(3));
            System.out.println("o=" + o.getClass() + "//" + o);
            System.out.println("options:" + m.group(4));
            o = (BasicDBObject) JSON.parse(m.group(4));
            System.out.println("o=" + o.getClass() + "//" + o);
            System.out.println("sort:" + m.group(5));
            System.out.println("sort:" + m.group(6));
        }
        System.out.println("=============");
        // With empty parentheses groups 3 to 6 do not take part, so group(3) is null and the guard
        // below skips JSON.parse.
        test = "mydb3.col1.find(   )";
        m = FIND_PATTERN.matcher(test);
        if (m.find()) {
            System.out.println("count:" + m.groupCount());
            System.out.println("DB:" + m.group(1));
            System.out.println("Collection:" + m.group(2));
            String options3 = m.group(3);
            if (options3 != null) {
                System.out.println("options:" + m.group(3));

                BasicDBObject o = (BasicDBObject) JSON.parse(m.group(3));
                System.out.println("o=" + o.getClass() + "//" + o);

                System.out.println("options:" + m.group(4));
            }
        }
        System.out.println("=============");
        test = "mydb3.col1.insert(\n   { \"info\":1, \"_id\":\"hoe\"})";
        m = INSERT_PATTERN.matcher(test);
        if (m.find()) {
            System.out.println("count:" + m.groupCount());
            System.out.println("DB:" + m.group(1));
            System.out.println("Collection:" + m.group(2));
            System.out.println("options:" + m.group(3));
            BasicDBObject o = (BasicDBObject) JSON.parse(m.group(4));
            System.out.println("o=" + o.getClass() + "//" + o);
        }
        System.out.println("=============");
        // The two flags on their own lines land in groups 5 and 6.
        test = "mydb3.col1.update(  { \"name\": { \"first\":\"Hiro\", \"last\":\"yon\" }, \"eye\": 2 },\n { $inc : { \"age\" : 1 } },\ntrue\ntrue )";
        m = UPDATE_PATTERN.matcher(test);
        if (m.find()) {
            System.out.println("count:" + m.groupCount());
            System.out.println("DB:" + m.group(1));
            System.out.println("Collection:" + m.group(2));
            System.out.println("options:" + m.group(3));
            BasicDBObject o = (BasicDBObject) JSON.parse(m.group(3));
            System.out.println("o=" + o.getClass() + "//" + o);
            System.out.println("options4:" + m.group(4));
            System.out.println("options5:" + m.group(5));
            System.out.println("options6:" + m.group(6));
        }
        System.out.println("======  no upsert =======");
        // Without flags, groups 5 and 6 print as null.
        test = "mydb3.col1.update(  { \"name\": { \"first\":\"Hiro\", \"last\":\"yon\" }, \"eye\": 2 },\n { $set:{ \"age\" : 1 } } )";
        m = UPDATE_PATTERN.matcher(test);
        if (m.find()) {
            System.out.println("count:" + m.groupCount());
            System.out.println("DB:" + m.group(1));
            System.out.println("Collection:" + m.group(2));
            System.out.println("toSearch3:" + m.group(3));
            BasicDBObject o = (BasicDBObject) JSON.parse(m.group(3));
            System.out.println("o=" + o.getClass() + "//" + o);
            System.out.println("options4:" + m.group(4));
            System.out.println("o=" + o.getClass() + "//" + o);
            System.out.println("options5:" + m.group(5));
            System.out.println("options6:" + m.group(6));
        }

        BasicDBObject updObj0 = (BasicDBObject) JSON.parse("{ \"$set\":{ \"age\" : 1 } }");
        System.out.println(updObj0);
    }

    /**
     * Both constructors only hand the source to ParserUtil; no matching happens until parse.
     */
    public WolfMongoParserUtil(File file) throws FileNotFoundException {
        super(file);
    }

    public WolfMongoParserUtil(String statement) {
        super(statement);
    }

    @Override
    public IDBTable getFirstTable() {
        return firstTable;
    }

    public MongoSqlType getSqlType() {
        return sqlType;
    }

    /**
     * A new empty root is made on every call, but matching runs only on the first call, guarded by
     * doneParse; later calls return the stored flg. The result is true when one of the four routes
     * succeeds.
     */
    @Override
    public boolean parse() {
        this.rootNode = new MongoAstNode(null, MongoAstNodeType.Root);
        if (!this.doneParse) {
            this.doneParse = true;
            try {
                // find() searches rather than matching the whole text, so a find call anywhere
                // wins over insert, delete and update. The select route runs only when no pattern
                // matched. Groups here: 1 database, 2 collection, 3 query, 4 projection, 5 the
                // .sort( part, 6 the sort document.
                Matcher m = FIND_PATTERN.matcher(this.getSQLStatement());
                if (m.find()) {
                    queryUsedToSearch = null;
                    returnFields = null;
                    orderBy = null;
                    DBSchema schema = new DBSchema(null);
                    MongoAstNode node = new MongoAstNode(rootNode, MongoAstNodeType.Schema);
                    node.setFirstToken(new MongoToken(m, 1));
                    schema.setName(m.group(1));
                    firstTable = new DBTable(schema);
                    firstTable.setName(m.group(2));
                    node = new MongoAstNode(rootNode, MongoAstNodeType.Table);
                    node.setFirstToken(new MongoToken(m, 2));

                    // start returns -1 for a group that did not take part, and group 3 can never
                    // start at 0 because the database name comes before it, so > 0 means a query
                    // was given. For "mydb3.col1.find(   )" it is -1 and the query stays null.
                    if (m.start(3) > 0) {
                        node = new MongoAstNode(rootNode,
                                MongoAstNodeType.QueryUsedToSearch);
                        node.setFirstToken(new MongoToken(m, 3));
                        queryUsedToSearch = (BasicDBObject) JSON.parse(m.group(3));
                        // The projection is read only inside the query branch, following the
                        // find(query, fields) argument order.
                        if (m.start(4) > 0) {
                            node = new MongoAstNode(rootNode, MongoAstNodeType.ReturnFields);
                            node.setFirstToken(new MongoToken(m, 4));
                            returnFields = (BasicDBObject) JSON.parse(m.group(4));
                        }
                    }
                    // Group 6 is tested rather than 5, so ".sort(" with no document leaves orderBy
                    // null.
                    if (m.start(6) > 0) {
                        node = new MongoAstNode(this.rootNode, MongoAstNodeType.OrderBy);
                        node.setFirstToken(new MongoToken(m, 6));
                        orderBy = (BasicDBObject) JSON.parse(m.group(6));
                    }
                    sqlType = MongoSqlType.Find;
                    flg = true;
                } else if ((m = INSERT_PATTERN.matcher(this.getSQLStatement())).find()) {
                    DBSchema schema = new DBSchema(null);
                    MongoAstNode node = new MongoAstNode(rootNode, MongoAstNodeType.Schema);
                    node.setFirstToken(new MongoToken(m, 1));

                    schema.setName(m.group(1));
                    firstTable = new DBTable(schema);
                    node = new MongoAstNode(rootNode, MongoAstNodeType.Table);
                    node.setFirstToken(new MongoToken(m, 2));
                    firstTable.setName(m.group(2));
                    node = new MongoAstNode(rootNode,
                            MongoAstNodeType.InsertObject);
                    node.setFirstToken(new MongoToken(m, 4));
                    insertObject = (BasicDBObject) JSON.parse(m.group(4));
                    sqlType = MongoSqlType.parse(m.group(3));
                    flg = true;
                } else if ((m = UPDATE_PATTERN.matcher(this.getSQLStatement())).find()) {
                    MongoAstNode node = new MongoAstNode(rootNode, MongoAstNodeType.Schema);
                    node.setFirstToken(new MongoToken(m, 1));
                    DBSchema schema = new DBSchema(null);
                    schema.setName(m.group(1));
                    node = new MongoAstNode(rootNode, MongoAstNodeType.Table);
                    node.setFirstToken(new MongoToken(m, 2));
                    firstTable = new DBTable(schema);
                    firstTable.setName(m.group(2));
                    node = new MongoAstNode(rootNode,
                            MongoAstNodeType.QueryUsedToSearch);
                    node.setFirstToken(new MongoToken(m, 3));
                    // Group 3 is not optional in UPDATE_PATTERN, so it is always present in this
                    // branch.
                    queryUsedToSearch = (BasicDBObject) JSON.parse(m.group(3));

                    node = new MongoAstNode(rootNode, MongoAstNodeType.UpdateObject);
                    node.setFirstToken(new MongoToken(m, 4));
                    updateObject = (BasicDBObject) JSON.parse(m.group(4));

                    // Flags are positional: multi is read only when upsert was also given, so a
                    // lone flag is always taken as upsert.
                    if (m.group(5) != null) {
                        node = new MongoAstNode(rootNode, MongoAstNodeType.Upsert);
                        node.setFirstToken(new MongoToken(m, 5));
                        // Boolean.parseBoolean ignores case, which fits the case-insensitive
                        // pattern: "TRUE" gives true and anything else gives false.
                        upsert = Boolean.parseBoolean(m.group(5));

                        if (m.group(6) != null) {
                            node = new MongoAstNode(rootNode, MongoAstNodeType.Multi);
                            node.setFirstToken(new MongoToken(m, 6));
                            multi = Boolean.parseBoolean(m.group(6));
                        }
                    }

                    sqlType = MongoSqlType.Update;
                    flg = true;
                } else if (this.getSQLStatement().trim().toLowerCase().startsWith("select ")) {
                    // convert a plain SQL select into a mongo find
                    String sql = this.getSQLStatement();
                    // The text goes through the SQL grammar parser, and Sql2MongoVisitor walks its
                    // tree to yield the collection, filter, projection and sort.
                    WolfParserUtil pu = new WolfParserUtil(sql);
                    if (pu.parse()) {
                        Sql2MongoVisitor visitor = new Sql2MongoVisitor(sql);
                        visitor.visit((SimpleNode) pu.getRoot(), null);
                        // firstTable is taken from this first visit and is not read again after a
                        // retry.
                        firstTable = visitor.getFirstTable();
                        System.out.println("needs?" + visitor.needsRetry());
                        if (visitor.needsRetry()) {
                            // Every occurrence of the collection name has its dots turned into
                            // underscores, e.g. "mydb3.col1" becomes "mydb3_col1", and the SQL is
                            // parsed and visited again. replaceAll reads the name as a regex, so
                            // each dot in it matches any character.
                            sql = sql.replaceAll(visitor.getCollection(), visitor.getCollection().replace('.', '_'));
                            pu = new WolfParserUtil(sql);
                            pu.parse();
                            visitor = new Sql2MongoVisitor(sql);
                            visitor.visit((SimpleNode) pu.getRoot(), null);
                        }
                        returnFields = visitor.getReturnFields();
                        queryUsedToSearch = visitor.getQueryUsedToSearch();
                        orderBy = visitor.getOrderBy();
                        sqlType = MongoSqlType.Find;
                        flg = true;
                    } else {
                        flg = false;
                    }
                } else {
                    flg = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                flg = false;
            } catch (Error e) {
                // Errors are turned into a false result too, but without a stack trace.
                flg = false;
            }
        }
        fLogger.info("--- Parsing result[" + flg + "] ---");
        return flg;
    }

    @Override
    public boolean doQuery() {
        // Only Find counts as a query, so insert, update and delete return false, and so does a
        // null sqlType.
        return MongoSqlType.Find.equals(this.sqlType);
    }

    @Override
    public AbsSQLParser createParser(StringReader stringreader) {
        // Both createParser variants return the SQL grammar parser; parse here builds its own
        // WolfParserUtil instead of calling them.
        return new WolfSQLParser(stringreader);
    }

    @Override
    public AbsSQLParser createParser(FileInputStream fileinputstream) {
        return new WolfSQLParser(fileinputstream);
    }

    public String getWhereStatement() {
        // No WHERE text is produced for Mongo commands.
        return null;
    }

    @Override
    public BindInfo[] binds() {
        // Mongo commands carry no bind variables, so the shared empty array is returned.
        return BindInfo.EMPTY_ARRAYS;
    }

    @Override
    public AbsSimpleNode[] getFoldingNodes() {
        // No folding regions are offered.
        return null;
    }

    public BasicDBObject getUpdateObject() {
        return updateObject;
    }

    public Boolean isMulti() {
        return multi;
    }

    public Boolean isUpsert() {
        return upsert;
    }

    public BasicDBObject getRemoveMustMatch() {
        return removeMustMatch;
    }

    public BasicDBObject getInsertObject() {
        return insertObject;
    }

    /**
     * One filter serves both find and update; see queryUsedToSearch.
     */
    public DBObject getQueryUsesedToSearch() {
        return queryUsedToSearch;
    }

    public DBObject getReturnFields() {
        return returnFields;
    }

    public DBObject getOrderBy() {
        return orderBy;
    }

    @Override
    public String getFormattedString(final ASTFormatingInfo formatInfo) {
        // Parses on demand. A later call that finds doneParse set goes straight to formatting with
        // the stored fields.
        if (!this.doneParse) {
            try {
                parse();
            } catch (Exception e) {
                e.printStackTrace();
                this.flg = false;
            } catch (Error e) {
                this.flg = false;
            }
        }
        StringBuilder ret = new StringBuilder();
        // A null type means no route succeeded, so the original statement is returned unchanged.
        if (this.getSqlType() == null) {
            return this.getSQLStatement();
        }
        switch (this.getSqlType()) {
            case Find :
                // A find with query {"a":1}, no projection and sort {"b":1} becomes the target
                // line, the query followed by a comma, "{}" for the projection, and a final line
                // ").sort( ... )". Each line ends with %n, the platform line separator.
                ret.append(String.format("%s.%s.find ( %n", this.firstTable.getParent().getName(),
                        this.firstTable.getName()));
                if (this.queryUsedToSearch == null) {
                    ret.append(String.format("  {},%n"));
                } else {
                    ret.append(String.format("  %s,%n", this.queryUsedToSearch.toString()));
                }
                if (this.returnFields == null) {
                    ret.append(String.format("  {}%n"));
                } else {
                    ret.append(String.format("  %s%n", this.returnFields.toString()));
                }
                if (this.orderBy == null) {
                    ret.append(String.format(")%n"));
                } else {
                    ret.append(String.format(").sort( %s )%n", this.orderBy.toString()));
                }

                break;
            case Insert :
                ret.append(String.format("%s.%s.insert ( %n", this.firstTable.getParent().getName(),
                        this.firstTable.getName()));
                // A null document is written as "{}". The line keeps its trailing comma either
                // way.
                if (this.insertObject == null) {
                    ret.append(String.format("  {},%n"));
                } else {
                    ret.append(String.format("  %s,%n", this.insertObject.toString()));
                }
                ret.append(String.format(")%n"));
                break;
            case Update :
                ret.append(String.format("%s.%s.update ( %n", this.firstTable.getParent().getName(),
                        this.firstTable.getName()));
                if (this.queryUsedToSearch == null) {
                    ret.append(String.format("  {},%n"));
                } else {
                    ret.append(String.format("  %s,%n", this.queryUsedToSearch.toString()));
                }
                if (this.updateObject == null) {
                    ret.append(String.format("  {}%n"));
                } else {
                    ret.append(String.format("  %s%n", this.updateObject.toString()));
                }
                // The flags line is written when upsert was given, followed by multi when present.
                if (this.upsert != null && this.multi != null) {
                    ret.append(String.format("  %b,%b %n", this.upsert, this.multi));
                } else if (this.upsert != null) {
                    ret.append(String.format("  %b %n", this.upsert));
                }
                ret.append(String.format(")%n"));
                break;
            case Delete :
                // Only the target and the closing parenthesis are written; the document parsed
                // into insertObject is left out.
                ret.append(String.format("%s.%s.delete ( %n", this.firstTable.getParent().getName(),
                        this.firstTable.getName()));
                ret.append(String.format(")%n"));
                break;
            // Any other type yields an empty string.
            default :
                break;

        }

        return ret.toString();
    }

}
