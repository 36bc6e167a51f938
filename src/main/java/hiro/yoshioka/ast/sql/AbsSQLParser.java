package hiro.yoshioka.ast.sql;

import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base of the generated SQL parsers. parse(DBRoot) runs the grammar once; syntax errors are
 * recovered inside the grammar and collected here, so a tree exists even for a half-typed
 * statement. Table aliases met while parsing are kept per upper-case table name.
 */
public abstract class AbsSQLParser {
	/**
	 * One static logger is shared by all parser subclasses.
	 */
	protected static Log fLogger = LogFactory.getLog(AbsSQLParser.class);

	protected DBRoot fDBRoot;
	protected AbsSimpleNode fRoot;
	protected List<IParserException> fExceptions = new ArrayList<IParserException>();
	/** What could have followed the last token of the input. */
	protected IParserException fEndOfInput;
	/**
	 * Keys are upper-case table names. Insertion order is kept for both tables and aliases.
	 */
	private Map<String, Set<String>> fTableAliasMap = new LinkedHashMap<String, Set<String>>();

	/**
	 * Parses the whole input. The root may be null when only syntax is wanted.
	 *
	 * @return true when no syntax error was found
	 */
	public boolean parse(DBRoot root) {
		// All state from the previous run is dropped, so one parser instance can parse again.
		fDBRoot = root;
		fRoot = null;
		fExceptions.clear();
		fEndOfInput = null;
		fTableAliasMap.clear();
		try {
			fRoot = doParse();
		} catch (Exception e) {
			// A syntax exception thrown out of the grammar is recorded like a recovered one, and
			// fRoot stays null. Any other exception is logged and rethrown as
			// IllegalStateException.
			if (e instanceof IParserException) {
				addException((IParserException) e);
			} else {
				fLogger.warn("parse failed", e);
				throw new IllegalStateException(e);
			}
		}
		// This can be true with a null root if doParse returned null; nodeCreated tells the cases
		// apart.
		return !hasException();
	}

	/**
	 * Runs the start production and returns its node.
	 */
	protected abstract AbsSimpleNode doParse() throws Exception;

	public abstract void enable_tracing();

	public AbsSimpleNode getRoot() {
		return fRoot;
	}

	public boolean nodeCreated() {
		return fRoot != null;
	}

	public boolean hasException() {
		return !fExceptions.isEmpty();
	}

	protected void addException(IParserException e) {
		if (fLogger.isDebugEnabled()) {
			fLogger.debug(e.getMessage());
		}
		fExceptions.add(e);
	}

	/**
	 * @return the syntax errors in the order they were met
	 */
	public List<IParserException> getExceptions() {
		// This is the live list, and it is cleared by the next parse.
		return fExceptions;
	}

	protected void setEndOfInput(IParserException e) {
		fEndOfInput = e;
	}

	/**
	 * Tokens (or token sequences such as "GROUP BY") that would have been accepted where the last
	 * syntax error was met, or, after a clean parse, at the end of the input.
	 */
	public Iterator getExpectedTokens() {
		// A syntax error takes precedence over the end-of-input expectations.
		if (!fExceptions.isEmpty()) {
			return fExceptions.get(fExceptions.size() - 1).getExpectedTokenIterator();
		}
		if (fEndOfInput != null) {
			return fEndOfInput.getExpectedTokenIterator();
		}
		return Collections.EMPTY_LIST.iterator();
	}

	/**
	 * Looks the table up in the DBRoot given to parse; null without a root or when unknown.
	 */
	protected IDBTable findTable(String schema, String table) {
		if (fDBRoot == null || table == null || table.length() == 0) {
			return null;
		}
		return fDBRoot.getTable(schema, table);
	}

	/**
	 * tableName must not be null. The table name is case-folded, but the alias keeps its case. A
	 * repeated alias is stored once.
	 */
	protected void addTableAlias(String tableName, String alias) {
		if (alias == null || alias.length() == 0) {
			return;
		}
		String key = tableName.toUpperCase();
		Set<String> set = fTableAliasMap.get(key);
		if (set == null) {
			set = new LinkedHashSet<String>();
			fTableAliasMap.put(key, set);
		}
		set.add(alias);
	}

	/**
	 * Aliases given to the table in the statement, in order of appearance; never null.
	 */
	public Set<String> getTableAliasSet(IDBTable table) {
		// The lookup uses the table name only, so same-named tables in different schemas share
		// aliases.
		Set<String> set = fTableAliasMap.get(table.getName().toUpperCase());
		if (set == null) {
			return Collections.emptySet();
		}
		// Returns the live set; the empty case is immutable.
		return set;
	}

	/**
	 * The first alias of the table, or "" if it has none.
	 */
	public String getFirstTableAlias(IDBTable table) {
		Set<String> set = getTableAliasSet(table);
		return set.isEmpty() ? "" : set.iterator().next();
	}

	public boolean hasTableAliasSet(String tableName) {
		return fTableAliasMap.containsKey(tableName.toUpperCase());
	}
}
