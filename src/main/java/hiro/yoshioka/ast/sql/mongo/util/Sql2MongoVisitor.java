/*
 * Walks an Oracle syntax tree of a SELECT and turns it into MongoDB query objects. doJob records
 * the first select list and ORDER BY nodes. It takes the collection, schema and alias from the
 * first table clause, and parses the WHERE tokens at once. The WHERE parser is a small recursive
 * descent over fTokens with the cursor fPos, running or, and, not, predicate, then field and
 * value. fDepth tracks how deep the walk is, so fields() runs only when the outermost doJob
 * returns and the alias is known. Callers read the results through the getters after the visit.
 */
package hiro.yoshioka.ast.sql.mongo.util;

import hiro.yoshioka.ast.sql.AbsSimpleNode;
import hiro.yoshioka.ast.sql.ISchemaTableColumn;
import hiro.yoshioka.ast.sql.oracle.ASTDefaultQueryTableExpressionClause;
import hiro.yoshioka.ast.sql.oracle.ASTOrderByClause;
import hiro.yoshioka.ast.sql.oracle.ASTSelectColumns;
import hiro.yoshioka.ast.sql.oracle.ASTWhereClause;
import hiro.yoshioka.ast.sql.oracle.SimpleNode;
import hiro.yoshioka.ast.sql.oracle.Token;
import hiro.yoshioka.ast.sql.oracle.WolfSQLParserConstants;
import hiro.yoshioka.ast.sql.oracle.util.DefaultSQLNodeVisitor;
import hiro.yoshioka.sql.resource.DBSchema;
import hiro.yoshioka.sql.resource.DBTable;
import hiro.yoshioka.sql.resource.IDBTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

/**
 * SELECT文をMongoDBのfindに変換するVisitor。FROMの[データベース.]コレクション、SELECTのカラム(返すフィールド、
 * "*"ならnull)、WHEREの条件(=, &lt;&gt;, &lt;, &lt;=, &gt;, &gt;=, LIKE, IN, BETWEEN, IS [NOT] NULL,
 * NOT, AND, OR, 括弧)、ORDER BY(昇順1、降順-1)をBasicDBObjectにする。変換できない条件は
 * IllegalArgumentException。
 */
public class Sql2MongoVisitor extends DefaultSQLNodeVisitor implements WolfSQLParserConstants {

	/**
	 * Used only in the exception message built by unsupported().
	 */
	String fSQL;

	/**
	 * Built with a schema that is not attached to any DBRoot.
	 */
	IDBTable fFirstTable;

	String fCollection;

	/**
	 * Stays "" when the table has no alias; it is compared case-insensitively when qualifiers are
	 * stripped.
	 */
	String fAlias = "";

	/**
	 * Stays null when the select list holds only "*", meaning every field is returned.
	 */
	BasicDBObject fReturnFields;

	BasicDBObject fQueryUsedToSearch;

	BasicDBObject fOrderBy;

	SimpleNode fSelectColumns;

	SimpleNode fOrderByClause;

	/**
	 * Counts nested doJob calls; it returns to 0 only as the root call finishes.
	 */
	int fDepth;

	/**
	 * WHEREのトークン(読み進める位置はfPos)
	 */
	List<Token> fTokens;

	/**
	 * Index of the next unread WHERE token; each parser method advances it.
	 */
	int fPos;

	public Sql2MongoVisitor(String sql) {
		fSQL = sql;
	}

	/**
	 * FROMの表とWHEREは見つけたときに、SELECTとORDER BYは(別名が分かってから)根に戻ったときに変換する
	 */
	public Object doJob(SimpleNode node, Object data) {
		// Only the first node of each kind met in the walk is kept; later ones of the same kind
		// are ignored.
		if (node instanceof ASTSelectColumns && fSelectColumns == null) {
			fSelectColumns = node;
		} else if (node instanceof ASTOrderByClause && fOrderByClause == null) {
			fOrderByClause = node;
		} else if (node instanceof ASTDefaultQueryTableExpressionClause && fCollection == null) {
			ASTDefaultQueryTableExpressionClause table = (ASTDefaultQueryTableExpressionClause) node;
			// Double quotes are removed, so "emp" becomes emp.
			fCollection = table.getTableNameString().replace("\"", "");
			fAlias = table.fAliasString;
			DBSchema schema = new DBSchema(null);
			schema.setName(table.getSchemaString().replace("\"", ""));
			fFirstTable = new DBTable(schema);
			fFirstTable.setName(fCollection);
		} else if (node instanceof ASTWhereClause && fTokens == null) {
			fTokens = new ArrayList<Token>();
			// Follows the token chain from the clause's first token to its last and drops only a
			// leading WHERE; for example, "WHERE A = 1" gives [A, =, 1].
			for (Token t = (Token) node.getFirstToken(); t != null; t = t.next) {
				if (t.kind != WHERE || !fTokens.isEmpty()) {
					fTokens.add(t);
				}
				if (t == node.getLastToken()) {
					break;
				}
			}
			fQueryUsedToSearch = or();
			// Leftover tokens mean the condition did not fully match; for example, "A = 1 B"
			// leaves B and throws.
			if (fPos < fTokens.size()) {
				throw unsupported();
			}
		}
		fDepth++;
		for (int i = 0; i < node.jjtGetNumChildren(); i++) {
			((SimpleNode) node.jjtGetChild(i)).jjtAccept(this, data);
		}
		fDepth--;
		if (fDepth == 0) {
			// Runs after the whole tree is visited, so fAlias is already set when qualifiers are
			// stripped.
			fields();
		}
		return v;
	}

	private void fields() {
		for (AbsSimpleNode element : (fSelectColumns == null) ? new AbsSimpleNode[0]
				: fSelectColumns.getChildren()) {
			// "*" entries are skipped; for example, SELECT ENAME, SAL gives {ENAME:1, SAL:1}.
			if (!element.getLastToken().getImage().equals("*")) {
				if (fReturnFields == null) {
					fReturnFields = new BasicDBObject();
				}
				fReturnFields.put(fieldName(element), 1);
			}
		}
		if (fOrderByClause != null) {
			fOrderBy = new BasicDBObject();
			for (AbsSimpleNode element : fOrderByClause.getChildren()) {
				// Ascending by default; a DESC token anywhere in the element flips it to -1.
				int order = 1;
				for (Token t = (Token) element.getFirstToken(); t != null; t = t.next) {
					if (t.kind == DESC) {
						order = -1;
					}
					if (t == element.getLastToken()) {
						break;
					}
				}
				fOrderBy.put(fieldName(element), order);
			}
		}
	}

	/**
	 * 要素の最初のカラム参照の名前(表の修飾子は除く)、なければ最初のトークン
	 */
	String fieldName(AbsSimpleNode element) {
		ISchemaTableColumn column = firstColumn(element);
		if (column == null) {
			return element.getFirstToken().getImage();
		}
		// A lone qualifier is held in the schema part, so that part is the fallback. With alias E,
		// E.ENAME gives ENAME, while X.ENAME stays "X.ENAME" as a nested field path.
		String table = (column.getTableString().length() > 0) ? column.getTableString() : column
				.getSchemaString();
		if (table.length() > 0 && !table.equalsIgnoreCase(fAlias)
				&& !table.equalsIgnoreCase(fCollection)) {
			return table + "." + column.getColumnString();
		}
		return column.getColumnString();
	}

	static ISchemaTableColumn firstColumn(AbsSimpleNode node) {
		// Depth-first search; the first column reference found wins.
		if (node instanceof ISchemaTableColumn) {
			return (ISchemaTableColumn) node;
		}
		for (AbsSimpleNode child : node.getChildren()) {
			ISchemaTableColumn column = firstColumn(child);
			if (column != null) {
				return column;
			}
		}
		return null;
	}

	private BasicDBObject or() {
		List<BasicDBObject> list = new ArrayList<BasicDBObject>();
		list.add(and());
		while (accept(OR)) {
			list.add(and());
		}
		// A single term is returned unwrapped; A=1 OR B=2 gives {$or:[{A:1},{B:2}]}.
		return (list.size() == 1) ? list.get(0) : new BasicDBObject("$or", toList(list));
	}

	/**
	 * 各条件のフィールドが重ならなければ一つにまとめ、重なる比較演算子同士はまとめ、それ以外は$and
	 */
	private BasicDBObject and() {
		List<BasicDBObject> list = new ArrayList<BasicDBObject>();
		list.add(not());
		while (accept(AND)) {
			list.add(not());
		}
		BasicDBObject merged = new BasicDBObject();
		for (BasicDBObject o : list) {
			for (String key : o.keySet()) {
				Object value = o.get(key);
				Object old = merged.get(key);
				// A new field is copied as-is; containsField keeps an IS NULL value (null) from
				// being treated as absent.
				if (old == null && !merged.containsField(key)) {
					merged.put(key, value);
				} else if (old instanceof BasicDBObject && value instanceof BasicDBObject
						&& !key.startsWith("$")
						&& Collections.disjoint(((BasicDBObject) old).keySet(),
								((BasicDBObject) value).keySet())) {
					((BasicDBObject) old).putAll((Map) value);
				} else {
					// A clash that cannot merge drops the merged object and returns all terms
					// under $and; for example, A = 1 AND A = 2 gives {$and:[{A:1},{A:2}]}, whereas
					// A > 1 AND A < 5 merges to {A:{$gt:1,$lt:5}}.
					return new BasicDBObject("$and", toList(list));
				}
			}
		}
		return merged;
	}

	private BasicDBObject not() {
		if (accept(NOT)) {
			BasicDBList list = new BasicDBList();
			list.add(not());
			// NOT is expressed as $nor over one term; for example, NOT A = 1 gives {$nor:[{A:1}]}.
			return new BasicDBObject("$nor", list);
		}
		if (accept(OPENPAREN)) {
			BasicDBObject o = or();
			expect(CLOSEPAREN);
			return o;
		}
		return predicate();
	}

	private BasicDBObject predicate() {
		String field = field();
		// Handles a NOT after the field, as in A NOT LIKE 'x%', which gives {A:{$not:pattern}}.
		boolean not = accept(NOT);
		Token op = next();
		Object condition;
		switch (op.kind) {
		case EQUAL:
			condition = value();
			break;
		case NOTEQUAL:
		case NOTEQUAL2:
		case NOTEQUAL3:
			condition = new BasicDBObject("$ne", value());
			break;
		case LESS:
			condition = new BasicDBObject("$lt", value());
			break;
		case LESSEQUAL:
			condition = new BasicDBObject("$lte", value());
			break;
		case GREATER:
			condition = new BasicDBObject("$gt", value());
			break;
		case GREATEREQUAL:
			condition = new BasicDBObject("$gte", value());
			break;
		case LIKE:
			condition = like(String.valueOf(value()));
			break;
		case IN:
			expect(OPENPAREN);
			BasicDBList values = new BasicDBList();
			do {
				values.add(value());
			} while (accept(COMMA));
			expect(CLOSEPAREN);
			condition = new BasicDBObject(not ? "$nin" : "$in", values);
			// $nin already expresses the negation, so the flag is cleared to avoid an extra $not
			// wrapper.
			not = false;
			break;
		case BETWEEN:
			BasicDBObject range = new BasicDBObject("$gte", value());
			// The AND of BETWEEN is consumed here, so and() never sees it; BETWEEN 1 AND 5 gives
			// {$gte:1,$lte:5}.
			expect(AND);
			range.put("$lte", value());
			condition = range;
			break;
		case IS:
			not = accept(NOT);
			expect(NULL);
			// IS NULL gives {A:null}; IS NOT NULL gives {A:{$ne:null}}.
			condition = not ? new BasicDBObject("$ne", null) : null;
			not = false;
			break;
		default:
			throw unsupported();
		}
		if (not) {
			condition = new BasicDBObject("$not", condition);
		}
		return new BasicDBObject(field, condition);
	}

	/**
	 * LIKEのパターンを正規表現にする(% は任意の文字列、_ は任意の一文字)
	 */
	static Pattern like(String pattern) {
		StringBuilder buf = new StringBuilder("^");
		// The lookarounds split before and after each % or _; for example, "a%b_" gives a, %, b, _
		// and becomes ^\Qa\E.*\Qb\E.$.
		for (String part : pattern.split("(?<=[%_])|(?=[%_])")) {
			if (part.equals("%")) {
				buf.append(".*");
			} else if (part.equals("_")) {
				buf.append('.');
			} else if (part.length() > 0) {
				buf.append(Pattern.quote(part));
			}
		}
		return Pattern.compile(buf.append('$').toString());
	}

	/**
	 * ドットでつないだフィールド名。先頭の表の別名・コレクション名は除く
	 */
	private String field() {
		StringBuilder buf = new StringBuilder(next().image);
		while (accept(DOT)) {
			// A leading qualifier equal to the alias or the collection is dropped; E.ENAME gives
			// ENAME, while ADDR.CITY stays ADDR.CITY.
			if (buf.toString().equalsIgnoreCase(fAlias) || buf.toString().equalsIgnoreCase(fCollection)) {
				buf.setLength(0);
			} else {
				buf.append('.');
			}
			buf.append(next().image);
		}
		return buf.toString().replace("\"", "");
	}

	/**
	 * 文字列、数値(負数、小数を含む)、NULL、TRUE/FALSE
	 */
	private Object value() {
		Token t = next();
		if (t.kind == STRING_LITERAL || t.kind == CHARACTER_LITERAL) {
			// The outer quotes are stripped and doubled quotes are unescaped; 'It''s' gives It's.
			return t.image.substring(1, t.image.length() - 1).replace("''", "'");
		}
		if (t.kind == NULL) {
			return null;
		}
		String text = t.image;
		// A sign token is joined to the following token; - 5 gives "-5", and a plus sign is
		// dropped.
		if (t.kind == MINUS || t.kind == PLUS) {
			text = (t.kind == MINUS ? "-" : "") + next().image;
		}
		// Rejoins a number split into digits, DOT and digits; for example, 1 . 5 gives "1.5".
		if (fPos + 1 < fTokens.size() && fTokens.get(fPos).kind == DOT
				&& fTokens.get(fPos + 1).image.matches("\\d+")) {
			fPos++;
			text += "." + next().image;
		}
		if (text.matches("-?\\d+")) {
			long l = Long.parseLong(text);
			// Integer when the value fits, otherwise Long; 3000000000 gives a Long.
			return (l == (int) l) ? Integer.valueOf((int) l) : Long.valueOf(l);
		}
		// Accepts forms such as .5, -1.5e3 and 2E10.
		if (text.matches("-?\\d*\\.\\d+([eE][-+]?\\d+)?|-?\\d+[eE][-+]?\\d+")) {
			return Double.valueOf(text);
		}
		// Matched case-insensitively; true gives Boolean.TRUE.
		if (text.equalsIgnoreCase("TRUE") || text.equalsIgnoreCase("FALSE")) {
			return Boolean.valueOf(text);
		}
		throw unsupported();
	}

	private Token next() {
		// Running past the end throws instead of returning null, so every caller can assume a
		// token.
		if (fPos >= fTokens.size()) {
			throw unsupported();
		}
		return fTokens.get(fPos++);
	}

	private boolean accept(int kind) {
		if (fPos < fTokens.size() && fTokens.get(fPos).kind == kind) {
			fPos++;
			return true;
		}
		return false;
	}

	private void expect(int kind) {
		if (!accept(kind)) {
			throw unsupported();
		}
	}

	private IllegalArgumentException unsupported() {
		// The message names the token at fPos, or "<end>" if none is left.
		String near = (fPos < fTokens.size()) ? fTokens.get(fPos).image : "<end>";
		return new IllegalArgumentException("cannot convert the condition to mongo near [" + near
				+ "]: " + fSQL);
	}

	private static BasicDBList toList(List<BasicDBObject> list) {
		BasicDBList ret = new BasicDBList();
		ret.addAll(list);
		return ret;
	}

	/**
	 * コレクション名がドットを含む(解析し直すときは '_' に置き換える)
	 */
	public boolean needsRetry() {
		return fCollection != null && fCollection.indexOf('.') >= 0;
	}

	public String getCollection() {
		return fCollection;
	}

	public IDBTable getFirstTable() {
		return fFirstTable;
	}

	public BasicDBObject getReturnFields() {
		return fReturnFields;
	}

	public BasicDBObject getQueryUsedToSearch() {
		return fQueryUsedToSearch;
	}

	public BasicDBObject getOrderBy() {
		return fOrderBy;
	}
}
