/*
 * Formats SQL in two steps. The tree walk only maps each token to the innermost node covering it;
 * when the outermost doJob returns, format reads the token chain from the root's first token and
 * rebuilds the text, using that map so keywords inside identifier nodes do not open clauses. A
 * stack of Frames tracks each query and parenthesised subquery over one shared Out, while a SELECT
 * column list collects one Out per column that flush writes out at the next clause, closing paren,
 * semicolon or end.
 */
package hiro.yoshioka.ast.sql.oracle.util;

import hiro.yoshioka.ast.sql.oracle.SimpleNode;
import hiro.yoshioka.ast.sql.oracle.Token;
import hiro.yoshioka.ast.sql.oracle.WolfSQLParserConstants;
import hiro.yoshioka.ast.sql.util.ASTFormatingInfo;
import hiro.yoshioka.ast.sql.util.StringFormat;
import hiro.yoshioka.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SQLを整形するVisitor。jjtAccept(visitor, ASTFormatingInfo)で根から呼ぶと整形した文字列を返す。<br>
 * 句(SELECT, FROM, WHERE, GROUP BY, ...)ごとに改行して中身を一段下げ、条件のAND/ORで改行し、副問合せは
 * さらに下げる。SELECTのカラムはStringFormatで並べる。トークンとコメントはすべて残す(SELECTカラムの中の
 * コメントは、カラムの行末に置くか並びの前へ移す)。
 */
public class CodeFormatingVisitor extends DefaultSQLNodeVisitor implements WolfSQLParserConstants {

	/**
	 * 行を改める句のキーワード
	 */
	static final Set<Integer> CLAUSES = new HashSet<Integer>(Arrays.asList(SELECT, FROM, WHERE,
			GROUP, ORDER, HAVING, UNION, INTERSECT, MINUS2, SET, VALUES, CONNECT, START, INSERT,
			UPDATE, DELETE, RETURNING));

	/**
	 * 句のキーワードと同じ行に続けるキーワード(GROUP BY, UNION ALL, INSERT INTO, SELECT DISTINCTなど)。ヒントも続ける
	 */
	static final Set<Integer> COMPANIONS = new HashSet<Integer>(Arrays.asList(BY, ALL, WITH,
			INTO, DISTINCT, UNIQUE, FROM));

	/**
	 * 識別子として使われたキーワードを持つノード(句とみなさない)
	 */
	static final Set<String> IDENTIFIERS = new HashSet<String>(Arrays.asList("ASTIdentifier",
			"ASTtableIdentifier", "ASTSchemaTableColumn", "ASTIDDot", "ASTtableIDDot", "ASTAtID"));

	static final String LS = StringUtil.LINE_SEPARATOR;

	/**
	 * Keyed by token instance; a child's put replaces its parent's entry, so the innermost
	 * covering node wins.
	 */
	Map<Token, SimpleNode> fOwner = new IdentityHashMap<Token, SimpleNode>();

	/**
	 * Only the outermost doJob, back at zero after its children, formats; nested calls return
	 * null.
	 */
	int fVisitDepth;

	ASTFormatingInfo fInfo;

	/**
	 * 出力先(文全体、又はSELECTカラムひとつ)
	 */
	class Out {
		StringBuilder buf = new StringBuilder();
		int level;
		boolean lineStart = true;
		/**
		 * False for column Outs, because flush appends their first line to a line that is already
		 * indented.
		 */
		boolean indentFirst;
		List<String> trailing = new ArrayList<String>();
		List<String> leading = new ArrayList<String>();

		Out(boolean indentFirst, int level) {
			this.indentFirst = indentFirst;
			this.level = level;
		}

		/**
		 * Ends the line only when it holds text, so several calls in a row make no blank line and
		 * just set the level used by the next append.
		 */
		void newLine(int newLevel) {
			trimEnd(buf);
			if (buf.length() > 0 && !lineStart) {
				buf.append(LS);
			}
			level = newLevel;
			lineStart = true;
		}

		void append(String s, int gap) {
			if (lineStart) {
				if (buf.length() > 0 || indentFirst) {
					buf.append(indent(level));
				}
				lineStart = false;
			} else {
				for (int i = 0; i < gap; i++) {
					buf.append(' ');
				}
			}
			buf.append(s);
		}
	}

	/**
	 * 問合せひとつ分(文、又は括弧内の副問合せ)
	 */
	class Frame {
		/**
		 * base is the indent of this query's clause keywords and depth the paren depth of its own
		 * clauses and commas; for a subquery, out is the enclosing frame's Out.
		 */
		int base;
		int depth;
		Out out;
		List<Out> items;
		List<String> moved = new ArrayList<String>();

		Frame(int base, int depth, Out out) {
			this.base = base;
			this.depth = depth;
			this.out = out;
		}

		Out current() {
			return (items == null) ? out : items.get(items.size() - 1);
		}
	}

	public Object doJob(SimpleNode node, Object data) {
		if (node.getFirstToken() != null && node.getLastToken() != null) {
			for (Token t = (Token) node.getFirstToken(); t != null; t = t.next) {
				fOwner.put(t, node);
				if (t == node.getLastToken()) {
					break;
				}
			}
		}
		fVisitDepth++;
		for (int i = 0; i < node.jjtGetNumChildren(); i++) {
			((SimpleNode) node.jjtGetChild(i)).jjtAccept(this, data);
		}
		fVisitDepth--;
		if (fVisitDepth > 0) {
			return null;
		}
		fInfo = (ASTFormatingInfo) data;
		return format((Token) node.getFirstToken());
	}

	String format(Token first) {
		LinkedList<Frame> frames = new LinkedList<Frame>();
		frames.push(new Frame(0, 0, new Out(true, 0)));
		int depth = 0;
		// Count of open BETWEENs, so the AND of BETWEEN 1 AND 5 does not start a condition line.
		int between = 0;
		// Each entry holds the paren depth of an expanded DECODE, its comma count and the indent
		// level for its broken lines.
		LinkedList<int[]> decodes = new LinkedList<int[]>();
		Token prev = null;
		for (Token t = first; t != null; prev = t, t = t.next) {
			Frame f = frames.peek();
			comments(t, prev, f);
			if (t.kind == EOF) {
				break;
			}
			Out out = f.current();
			int gap = gap(prev, t);
			boolean clauseLevel = (depth == f.depth) && structural(t);
			// INTO counts as a clause only inside a SELECT list, and FOR only when UPDATE follows.
			if (clauseLevel && (CLAUSES.contains(t.kind) || t.kind == INTO && f.items != null
					|| t.kind == FOR && t.next != null && t.next.kind == UPDATE)) {
				flush(f);
				out = f.out;
				out.newLine(f.base);
				out.append(t.image, 0);
				int clause = t.kind;
				for (boolean hint = false; t.next != null && (hint || t.next.kind == HINT_COM_START
						|| COMPANIONS.contains(t.next.kind) && !(t.kind == SELECT && t.next.kind == FROM));) {
					prev = t;
					t = t.next;
					comments(t, prev, f);
					out.append(t.image, (t.kind == HINT_COM_START || !hint) ? 1 : gap(prev, t));
					hint = (t.kind == HINT_COM_START) || hint && t.kind != HINT_COM_END;
				}
				if (t.next != null && t.next.kind == UPDATE && t.kind == FOR) {
					prev = t;
					t = t.next;
					out.append(t.image, 1);
				}
				// t is now the last keyword taken, so after UNION ALL the next SELECT stays at
				// base; other clauses put their contents one level in.
				if (t.kind == UNION || t.kind == ALL || t.kind == INTERSECT || t.kind == MINUS2) {
					out.newLine(f.base);
				} else {
					out.newLine(f.base + 1);
				}
				if (clause == SELECT) {
					f.items = new ArrayList<Out>();
					f.items.add(new Out(false, f.base + 1));
				}
				continue;
			}
			if (clauseLevel && (t.kind == AND || t.kind == OR) && between == 0) {
				out.newLine(f.base + 1);
				out.append(t.image, 0);
				continue;
			}
			if (t.kind == BETWEEN) {
				between++;
			} else if (t.kind == AND && between > 0) {
				between--;
			}
			// A column comma is not written here; it starts the next column's Out, and flush joins
			// the columns again.
			if (t.kind == COMMA && f.items != null && depth == f.depth) {
				f.items.add(new Out(false, f.base + 1));
				continue;
			}
			if (t.kind == OPENPAREN) {
				out.append(t.image, gap);
				depth++;
				if (t.next != null && (t.next.kind == SELECT || t.next.kind == WITH)) {
					frames.push(new Frame(out.level + 1, depth, out));
				} else if (prev != null && prev.kind == DECODE && fInfo.isExpandDecode()) {
					decodes.push(new int[] { depth, 0, out.level + 1 });
				}
				continue;
			}
			if (t.kind == CLOSEPAREN) {
				// Ends the current subquery: its columns are flushed, the frame popped and the
				// paren put on its own line at base - 1, the level of the line that held the
				// opening paren.
				if (depth == f.depth && frames.size() > 1) {
					flush(f);
					frames.pop();
					f.out.newLine(f.base - 1);
					f.out.append(t.image, 0);
				} else {
					out.append(t.image, gap);
				}
				if (!decodes.isEmpty() && decodes.peek()[0] == depth) {
					decodes.pop();
				}
				depth--;
				continue;
			}
			out.append(t.image, gap);
			// Breaks after every other comma: DECODE(a, 1, 'x', 2, 'y') breaks at counts 0 and 2,
			// giving "DECODE(a,", then "1, 'x',", then "2, 'y')".
			if (t.kind == COMMA && !decodes.isEmpty() && decodes.peek()[0] == depth
					&& decodes.peek()[1]++ % 2 == 0) {
				out.newLine(decodes.peek()[2]);
			}
			if (t.kind == SEMICOLON && depth == 0) {
				flush(f);
				f.out.newLine(0);
			}
		}
		// push adds at the head, so the last frame is the outermost one, whose Out holds all the
		// text; frames of unclosed subqueries are flushed too.
		Frame f = frames.getLast();
		while (frames.size() > 0) {
			flush(frames.pop());
		}
		return f.out.buf.toString().replaceAll("\\s+$", "");
	}

	/**
	 * SELECTカラムの並びを書き出す。コメントを残すとき、DECODEを展開して複数行になるときは一行に一つ
	 */
	void flush(Frame f) {
		if (f.items == null) {
			return;
		}
		List<Out> items = f.items;
		f.items = null;
		Out out = f.out;
		for (String comment : f.moved) {
			out.append(comment, 0);
			out.newLine(f.base + 1);
		}
		f.moved.clear();
		List<String> texts = new ArrayList<String>();
		// Columns go one per line when comments are kept or a column spans lines, such as an
		// expanded DECODE; otherwise StringFormat gets the texts with a line break plus indent as
		// separator.
		boolean oneByLine = fInfo.isSelectColumnCommentOn();
		for (Out item : items) {
			trimEnd(item.buf);
			texts.add(item.buf.toString());
			oneByLine |= item.buf.indexOf(LS) >= 0;
		}
		if (!oneByLine) {
			out.append(StringFormat.format(texts, fInfo, "", LS + indent(f.base + 1)), 0);
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			Out item = items.get(i);
			for (String comment : item.leading) {
				out.append(comment, 0);
				out.newLine(f.base + 1);
			}
			out.append(texts.get(i) + (i < items.size() - 1 ? "," : ""), 0);
			for (String comment : item.trailing) {
				out.append(comment, 1);
			}
			if (i < items.size() - 1) {
				out.newLine(f.base + 1);
			}
		}
	}

	/**
	 * トークンの前のコメントを書く。前のトークンと同じ行のものはその行末に、他は独立した行に。
	 * SELECTカラムの中のコメントは、カラムの行に残すか並びの前へ移す。
	 */
	void comments(Token t, Token prev, Frame f) {
		if (t.specialToken == null) {
			return;
		}
		Token c = t.specialToken;
		while (c.specialToken != null) {
			c = c.specialToken;
		}
		for (; c != null && c != t; c = c.next) {
			String image = c.image.replaceAll("[\r\n]+$", "");
			boolean trailing = (prev != null && c.beginLine == prev.endLine);
			boolean line = image.startsWith("--");
			if (f.items != null) {
				Out item = f.current();
				if (!fInfo.isSelectColumnCommentOn()) {
					f.moved.add(image);
				} else if (trailing && f.items.size() > 1 && item.buf.length() == 0) {
					f.items.get(f.items.size() - 2).trailing.add(image);
				} else if (trailing) {
					item.trailing.add(image);
				} else {
					item.leading.add(image);
				}
				continue;
			}
			Out out = f.out;
			if (!trailing && !out.lineStart) {
				out.newLine(out.level);
			}
			out.append(image, 1);
			// A line comment must end the line or the next token would fall inside it; a comment
			// on its own line also gets a line to itself.
			if (line || !trailing) {
				out.newLine(out.level);
			}
			prev = c;
		}
	}

	/**
	 * 元のトークン間の空白の数。改行をまたぐときは一つ。ContinuingBlank2aBlankなら高々一つ
	 */
	int gap(Token prev, Token t) {
		if (prev == null || prev.endLine != t.beginLine) {
			return 1;
		}
		// Columns are inclusive: prev ending at 5 and t starting at 9 give a gap of 3.
		int gap = Math.max(0, t.beginColumn - prev.endColumn - 1);
		return fInfo.isContinuingBlank2aBlank() ? Math.min(1, gap) : gap;
	}

	boolean structural(Token t) {
		SimpleNode owner = fOwner.get(t);
		// Tokens without an owner count as structural.
		return owner == null || !IDENTIFIERS.contains(owner.getClass().getSimpleName());
	}

	String indent(int level) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < level; i++) {
			buf.append(fInfo.getIndent());
		}
		return buf.toString();
	}

	static void trimEnd(StringBuilder buf) {
		while (buf.length() > 0 && buf.charAt(buf.length() - 1) == ' ') {
			buf.setLength(buf.length() - 1);
		}
	}
}
