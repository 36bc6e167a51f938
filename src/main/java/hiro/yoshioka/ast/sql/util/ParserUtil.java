/*
 * Wraps one dialect parser over a piece of SQL text and answers questions about it. The subclass
 * supplies the parser through createParser, which the constructor calls; parse runs it at most
 * once and caches the outcome. Some methods work on the parse tree (first DML, first table, error
 * nodes, node paths). Others work on the raw text with regular expressions: splitting statements,
 * detecting queries and routine definitions, and breaking lines before keywords. setRowColumn
 * records the cursor word used for completion.
 */
package hiro.yoshioka.ast.sql.util;

import hiro.yoshioka.ast.sql.AbsSQLParser;
import hiro.yoshioka.ast.sql.AbsSimpleNode;
import hiro.yoshioka.ast.sql.IDML;
import hiro.yoshioka.ast.sql.IQueryTableExpression;
import hiro.yoshioka.ast.sql.ITableAssistDL;
import hiro.yoshioka.ast.sql.IToken;
import hiro.yoshioka.ast.sql.RowColumn;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SQL文ひとつ分のパーサとその結果の扱い(文の分割・種別判定、カーソル位置の語など)。
 * 方言ごとのパーサはサブクラスがcreateParserで作る。
 */
public abstract class ParserUtil implements IParserUtil {

	protected static Log fLogger = LogFactory.getLog(ParserUtil.class);

	/**
	 * この語の直後ではテーブル名を補完する(解析木ができなかったとき)
	 */
	public static final String[] ASSIST_TABLE_NAMES = { "FROM", "JOIN", "UPDATE", "INTO", "TABLE" };

	/**
	 * "trancate table"のようにTRUNCATEを打ち損じた語(group 1)
	 */
	public static final Pattern TYPO_TRUNCATE_TABLE_PATTERN = Pattern.compile(
			"^\\s*((?!TRUNCATE\\b)T\\w*NC\\w*)\\s+TABLE\\b", Pattern.CASE_INSENSITIVE);

	/**
	 * WHEREと空白で終わる文
	 */
	public static final Pattern PATTERN_WHERE_SPACE = Pattern.compile(".*\\bWHERE\\s+",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Consumes any run of whitespace, line comments and block comments at the very start.
	 */
	static final Pattern LEADING_COMMENTS = Pattern.compile("^(\\s|--[^\\n]*|/\\*.*?\\*/)*",
			Pattern.DOTALL);

	static final Pattern TRIG_FNC_PROC = Pattern.compile(
			"CREATE\\s+(OR\\s+REPLACE\\s+)?(TRIGGER|FUNCTION|PROCEDURE|PACKAGE)\\b",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Allows opening parentheses and whitespace before the keyword, so "(SELECT ..." counts as a
	 * query.
	 */
	static final Pattern QUERY = Pattern.compile("[(\\s]*(SELECT|WITH|SHOW|DESC|DESCRIBE|EXPLAIN)\\b",
			Pattern.CASE_INSENSITIVE);

	/**
	 * 引用符・コメントは飛ばし(group 1 なし)、改行を入れるキーワードは group 1
	 */
	static final Pattern BREAK_KEYWORD = Pattern.compile(
			"'(?:[^']|'')*'|\"[^\"]*\"|--[^\\n]*|/\\*.*?\\*/"
					+ "|(?<![\\w$#.])(SELECT|FROM|WHERE|AND|OR|GROUP\\s+BY|ORDER\\s+BY|HAVING|UNION(?:\\s+ALL)?|VALUES|SET)(?![\\w$#])",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * 文の区切り: ';' 又は '/' だけの行。引用符・コメントは飛ばす(group 1 なし)
	 */
	static final Pattern STATEMENT_END = Pattern.compile(
			"'(?:[^']|'')*'|\"[^\"]*\"|--[^\\n]*|/\\*.*?\\*/|(;|(?m)^[ \\t]*/[ \\t]*$)",
			Pattern.DOTALL);

	protected AbsSQLParser fParser;

	protected boolean doneParse;

	protected boolean flg;

	protected String fSQL_Statement;

	protected RowColumn fRowColumn;

	protected BackWord fBackWord;

	/**
	 * テーブル参照の後で提案するキーワード
	 */
	protected String[] tableCompletion = { "WHERE", "GROUP BY", "ORDER BY", "UNION", "JOIN" };

	public ParserUtil(String sql) {
		fSQL_Statement = sql;
		// createParser runs inside this constructor before any subclass constructor body, so an
		// override must not depend on the subclass's own instance fields.
		fParser = createParser(new StringReader(sql));
	}

	public ParserUtil(File file) throws FileNotFoundException {
		this(new FileInputStream(file));
	}

	/**
	 * 内容を文字列として読んでから、先頭に戻したストリームをパーサに渡す
	 */
	public ParserUtil(FileInputStream is) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads to the end of the stream and decodes with the platform default charset through
			// toString.
			for (int n; (n = is.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			fSQL_Statement = out.toString();
			// Rewinds the file channel; without this the parser would start at end of file and see
			// no input.
			is.getChannel().position(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		fParser = createParser(is);
	}

	public abstract AbsSQLParser createParser(StringReader reader);

	public abstract AbsSQLParser createParser(FileInputStream is);

	public abstract BindInfo[] binds();

	public abstract AbsSimpleNode[] getFoldingNodes();

	public abstract String getFormattedString(ASTFormatingInfo info);

	/**
	 * 一度だけ解析し、以後は結果を返す。成功は構文エラーがなく解析木ができたとき。
	 */
	public boolean parse() {
		if (!doneParse) {
			doneParse = true;
			try {
				// Success needs both a clean parse and a created tree. Any Throwable is logged at
				// debug level and counted as failure, and later calls return this cached result.
				flg = fParser.parse(null) && fParser.nodeCreated();
			} catch (Throwable e) {
				fLogger.debug("", e);
				flg = false;
			}
		}
		return flg;
	}

	public boolean wasParseSuccess() {
		return doneParse && flg;
	}

	public AbsSimpleNode getRoot() {
		return fParser.getRoot();
	}

	public Iterator getExpectedTokens() {
		return fParser.getExpectedTokens();
	}

	public void enable_tracing() {
		fParser.enable_tracing();
	}

	public String getSQLStatement() {
		return fSQL_Statement;
	}

	public void dumpSQLStatement() {
		fLogger.info("SQL[" + fSQL_Statement + "]");
	}

	/**
	 * ';' 又は '/' だけの行で区切った文(空の文は除く)
	 */
	public String[] getSQLStatements() {
		List<String> list = new ArrayList<String>();
		Matcher m = STATEMENT_END.matcher(fSQL_Statement);
		int start = 0;
		// Example: "select 1; select 2;\n/" gives ["select 1","select 2"], because the empty text
		// between the last ';' and the '/' line is dropped. Separators inside quotes or comments
		// match with a null group 1 and are skipped.
		while (m.find()) {
			if (m.group(1) != null) {
				addStatement(list, fSQL_Statement.substring(start, m.start()));
				start = m.end();
			}
		}
		addStatement(list, fSQL_Statement.substring(start));
		return list.toArray(new String[list.size()]);
	}

	/**
	 * sqlの中でoffset(文字位置)にある文。区切りはgetSQLStatementsと同じで、区切りの直後は前の文
	 */
	public static String getSQLStatementAt(String sql, int offset) {
		Matcher m = STATEMENT_END.matcher(sql);
		int start = 0;
		while (m.find()) {
			if (m.group(1) != null) {
				// Because the test is <=, a cursor right after ';' still belongs to the statement
				// before it: in "a;b" offset 2 gives "a" and offset 3 gives "b".
				if (offset <= m.end()) {
					return sql.substring(start, m.start()).trim();
				}
				start = m.end();
			}
		}
		return sql.substring(start).trim();
	}

	private static void addStatement(List<String> list, String sql) {
		if (sql.trim().length() > 0) {
			list.add(sql.trim());
		}
	}

	/**
	 * 複数の文を順に実行するか
	 */
	public boolean canDoBatchExecute() {
		return getSQLStatements().length > 1;
	}

	/**
	 * トリガ・ファンクション・プロシージャ・パッケージの作成文か(本体の';'で区切らず一文で送る)
	 */
	public boolean startsWithTrigFncProc() {
		return TRIG_FNC_PROC.matcher(withoutLeadingComments()).lookingAt();
	}

	/**
	 * 結果セットを返す文か
	 */
	public boolean doQuery() {
		IDML dml = getDML();
		if (dml != null) {
			return dml.isSelectStatement();
		}
		// The parse tree's answer is preferred; the text pattern is used only when no IDML node is
		// found.
		return QUERY.matcher(withoutLeadingComments()).lookingAt();
	}

	private String withoutLeadingComments() {
		Matcher m = LEADING_COMMENTS.matcher(fSQL_Statement);
		return m.lookingAt() ? fSQL_Statement.substring(m.end()) : fSQL_Statement;
	}

	public IDML getDML() {
		for (AbsSimpleNode node : allNodes(getRoot())) {
			if (node instanceof IDML) {
				return (IDML) node;
			}
		}
		return null;
	}

	/**
	 * 文の最初のテーブル。DBRootで解決済みならそのテーブル、未解決なら名前だけのテーブル
	 */
	public IDBTable getFirstTable() {
		List<AbsSimpleNode> nodes = allNodes(getRoot());
		for (AbsSimpleNode node : nodes) {
			// First pass: tables already resolved into a table list holder. Only if none are found
			// does the second pass build an unresolved DBTable from the first query table
			// expression with a non-empty name, under a schema with a null parent.
			if (node instanceof ITableAssistDL) {
				ASTEditorTableListHolder holder = ((ITableAssistDL) node).getEditorTableListHolder();
				if (holder != null && holder.size() > 0) {
					return holder.iterator().next();
				}
			}
		}
		for (AbsSimpleNode node : nodes) {
			if (node instanceof IQueryTableExpression) {
				IQueryTableExpression exp = (IQueryTableExpression) node;
				if (exp.getTableNameString().length() > 0) {
					DBSchema schema = new DBSchema(null);
					schema.setName(exp.getSchemaString());
					DBTable table = new DBTable(schema);
					table.setName(exp.getTableNameString());
					return table;
				}
			}
		}
		return null;
	}

	/**
	 * 前順(文書順)の全ノード
	 */
	protected static List<AbsSimpleNode> allNodes(AbsSimpleNode root) {
		List<AbsSimpleNode> list = new ArrayList<AbsSimpleNode>();
		addNodes(root, list);
		return list;
	}

	private static void addNodes(AbsSimpleNode node, List<AbsSimpleNode> list) {
		if (node == null) {
			return;
		}
		list.add(node);
		// Recursion depth equals tree depth; each node is listed before its children, which gives
		// document order.
		for (AbsSimpleNode child : node.getChildren()) {
			addNodes(child, list);
		}
	}

	public AbsSimpleNode[] getNodesPaths(AbsSimpleNode node) {
		List<AbsSimpleNode> list = new ArrayList<AbsSimpleNode>();
		for (AbsSimpleNode n = node; n != null; n = n.getParent()) {
			// Inserting at the front makes the result run from the root down to the given node.
			list.add(0, n);
		}
		return list.toArray(new AbsSimpleNode[list.size()]);
	}

	public AbsSimpleNode[] getErrorNodes(AbsSimpleNode node) {
		List<AbsSimpleNode> list = new ArrayList<AbsSimpleNode>();
		for (AbsSimpleNode n : allNodes(node)) {
			if (n.containErrorNode) {
				list.add(n);
			}
		}
		return list.toArray(new AbsSimpleNode[list.size()]);
	}

	public void setRowColumn(RowColumn rowColumn) {
		fRowColumn = rowColumn;
		// The cursor word is computed now from fSQL_Statement; getBackWord returns null until this
		// has been called.
		fBackWord = getBackWordAt(rowColumn);
	}

	public BackWord getBackWord() {
		return fBackWord;
	}

	public BackWord getBackWordAt(final RowColumn rc) {
		return new BackWord(fSQL_Statement, rc);
	}

	/**
	 * ノードのクラス名(単純名)を空白でつないだ文字列が正規表現に一致するか
	 */
	public boolean matcheClassPattern(Vector nodes, String pattern) {
		StringBuilder buf = new StringBuilder();
		for (Object node : nodes) {
			if (buf.length() > 0) {
				buf.append(' ');
			}
			// The pattern must match the whole joined string, so use ".*" to match only part of
			// it.
			buf.append(node.getClass().getSimpleName());
		}
		return buf.toString().matches(pattern);
	}

	public void dump() {
		System.out.println("SQL[" + fSQL_Statement + "]");
		System.out.println("rowColumn" + fRowColumn + " " + fBackWord);
		System.out.println("parsed[" + doneParse + "] success[" + flg + "] root[" + getRoot() + "]");
	}

	public void dumpNodes() {
		dumpNode(getRoot(), "");
	}

	private void dumpNode(AbsSimpleNode node, String indent) {
		if (node == null) {
			return;
		}
		StringBuilder buf = new StringBuilder(indent).append(node);
		IToken first = node.getFirstToken();
		IToken last = node.getLastToken();
		if (first != null) {
			buf.append(" [").append(first.getImage());
			if (last != null && last != first) {
				buf.append(" .. ").append(last.getImage());
			}
			buf.append(']');
		}
		if (node.containErrorNode) {
			buf.append(" !").append(node.getErrorString());
		}
		System.out.println(buf);
		for (AbsSimpleNode child : node.getChildren()) {
			dumpNode(child, indent + " ");
		}
	}

	/**
	 * 解析せずに、主なキーワード(SELECT, FROM, WHERE, AND, OR, GROUP BY, ORDER BY, HAVING, UNION, VALUES,
	 * SET)の前で改行する。引用符やコメントの中は変えない。
	 */
	public static String breakKeyWord(String sql) {
		if (sql == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder();
		Matcher m = BREAK_KEYWORD.matcher(sql);
		int pos = 0;
		while (m.find()) {
			buf.append(sql, pos, m.start());
			pos = m.start();
			if (m.group(1) != null) {
				// Spaces and tabs before the keyword are removed and a line separator is inserted,
				// unless the output is empty or already ends with a newline. Example: "select a
				// from b where c=1" becomes "select a", "from b" and "where c=1" on separate
				// lines, and the leading SELECT gets no break.
				int end = buf.length();
				while (end > 0 && (buf.charAt(end - 1) == ' ' || buf.charAt(end - 1) == '\t')) {
					end--;
				}
				if (end > 0 && buf.charAt(end - 1) != '\n') {
					buf.setLength(end);
					buf.append(StringUtil.LINE_SEPARATOR);
				}
			}
			// The matched text (keyword, literal or comment) is copied unchanged, so keyword case
			// is kept.
			buf.append(m.group());
			pos = m.end();
		}
		return buf.append(sql.substring(pos)).toString();
	}
}
