/* Stand-in for the Notes/Domino Java API (stubs/domino, see README): a plain replacement that answers from the
 * in-memory model of its data file, with only the members the program's sql/notes runners call. */
package lotus.domino;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A selection formula, evaluated on each document: an optional SELECT, then item names, "strings" (with \"),
 * numbers, @All/@True/@False, the comparisons = != &lt;&gt; &lt; &gt; &lt;= &gt;=, ! &amp; | and parentheses.
 * A comparison holds when it holds for any value of a multi-value item; an item that is missing is "". Values
 * compare as numbers when both are numbers, else as text ignoring case.
 */
final class Formula {
	private static final Pattern TOKEN = Pattern
			.compile("\\s*(\"(?:\\\\.|[^\"\\\\])*\"|-?\\d+(?:\\.\\d+)?|[@$\\w]+|!=|<>|<=|>=|[=<>&|!()])");

	private static final List<String> TRUE = Collections.singletonList("1"), FALSE = Collections.singletonList("0");

	private final List<String> fTokens = new ArrayList<String>();

	private int fPos;

	private Document fDocument;

	Formula(String text) {
		Matcher m = TOKEN.matcher(text);
		int at = 0;
		while (at < text.length() && text.substring(at).trim().length() > 0) {
			if (!m.find(at) || m.start() != at) {
				throw new NotesException("Formula error at " + at + ": " + text);
			}
			fTokens.add(m.group(1));
			at = m.end();
		}
	}

	boolean selects(Document doc) {
		fDocument = doc;
		fPos = 0;
		if ("SELECT".equalsIgnoreCase(peek())) {
			fPos++;
		}
		boolean ret = fTokens.size() == fPos || truth(or());
		if (fPos < fTokens.size()) {
			throw new NotesException("Formula error near " + peek());
		}
		return ret;
	}

	private String peek() {
		return fPos < fTokens.size() ? fTokens.get(fPos) : "";
	}

	private boolean accept(String token) {
		if (token.equals(peek())) {
			fPos++;
			return true;
		}
		return false;
	}

	private static boolean truth(List<String> v) {
		return v.contains("1");
	}

	private List<String> or() {
		List<String> v = and();
		while (accept("|")) {
			v = truth(and()) | truth(v) ? TRUE : FALSE;
		}
		return v;
	}

	private List<String> and() {
		List<String> v = not();
		while (accept("&")) {
			v = truth(not()) & truth(v) ? TRUE : FALSE;
		}
		return v;
	}

	private List<String> not() {
		return accept("!") ? (truth(not()) ? FALSE : TRUE) : comparison();
	}

	private List<String> comparison() {
		List<String> left = term();
		String op = peek();
		if (!op.matches("=|!=|<>|<|>|<=|>=")) {
			return left;
		}
		fPos++;
		List<String> right = term();
		boolean negated = op.equals("!=") || op.equals("<>"), any = false;
		for (String l : left) {
			for (String r : right) {
				int c = compare(l, r);
				any |= negated || op.equals("=") ? c == 0
						: op.startsWith("<") && c < 0 || op.startsWith(">") && c > 0 || op.endsWith("=") && c == 0;
			}
		}
		return any ^ negated ? TRUE : FALSE;
	}

	private List<String> term() {
		String t = peek();
		fPos++;
		if (t.equals("(")) {
			List<String> v = or();
			if (!accept(")")) {
				throw new NotesException("Formula error: ) expected near " + peek());
			}
			return v;
		} else if (t.startsWith("\"")) {
			return Collections.singletonList(t.substring(1, t.length() - 1).replaceAll("\\\\(.)", "$1"));
		} else if (t.matches("-?\\d.*")) {
			return Collections.singletonList(t);
		} else if (t.equalsIgnoreCase("@All") || t.equalsIgnoreCase("@True")) {
			return TRUE;
		} else if (t.equalsIgnoreCase("@False")) {
			return FALSE;
		} else if (t.isEmpty() || !t.matches("[$\\w]+")) {
			throw new NotesException("Formula error near " + (t.isEmpty() ? "the end" : t));
		}
		Item item = fDocument.getFirstItem(t);
		List<String> v = item == null ? null : item.getTexts();
		return v == null || v.isEmpty() ? Collections.singletonList("") : v;
	}

	static int compare(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim()));
		} catch (NumberFormatException e) {
			return a.compareToIgnoreCase(b);
		}
	}
}
