/*
 * Converts the whole document in the direction chosen at construction: toJava wraps each line in
 * an escaped string literal joined with +, and toSQL gathers the literal contents back into lines,
 * undoing the escapes.
 */
package hiro.yoshioka.sql.ui.editor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IDocument;

/**
 * エディタのSQLをJavaの文字列連結に変換する(又はその逆を行う)アクション。<br>
 * SQL→Java: 1行を1つの文字列リテラルにし、"+"で連結する。 Java→SQL: 各行の文字列リテラルの中身を取り出して行とする。
 */
public class SQL2JavaStringAction extends Action {

	/** Javaの文字列リテラル */
	private static final Pattern LITERAL = Pattern
			.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");

	private IDocument fDocument;

	private boolean fToJava;

	/**
	 * @param document
	 * @param toJava
	 *            SQL→Javaならtrue、Java→SQLならfalse
	 */
	public SQL2JavaStringAction(IDocument document, boolean toJava) {
		super(Messages.getString(toJava ? "SQL2JavaStringAction.toJava"
				: "SQL2JavaStringAction.toSQL"));
		fDocument = document;
		fToJava = toJava;
	}

	public void run() {
		String text = fDocument.get();
		fDocument.set(fToJava ? toJava(text) : toSQL(text));
	}

	static String toJava(String sql) {
		// Any line break style splits lines, and split drops trailing empty lines.
		String[] lines = sql.split("\r\n|\r|\n");
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				buf.append("\n + ");
			}
			// Each literal ends with an added space so joined lines stay apart, e.g. SELECT * and
			// FROM T become "SELECT * " and, on the next line, + "FROM T ".
			buf.append('"').append(
					lines[i].replace("\\", "\\\\").replace("\"", "\\\"")
							.replace("\t", "\\t")).append(" \"");
		}
		return buf.toString();
	}

	static String toSQL(String java) {
		String[] lines = java.split("\r\n|\r|\n");
		StringBuilder buf = new StringBuilder();
		for (String line : lines) {
			Matcher m = LITERAL.matcher(line);
			StringBuilder lineBuf = new StringBuilder();
			boolean found = false;
			// Several literals on one line are concatenated; lines with no literal, such as Java
			// comments, are skipped.
			while (m.find()) {
				found = true;
				lineBuf.append(unescape(m.group(1)));
			}
			if (found) {
				if (buf.length() > 0) {
					buf.append("\n");
				}
				// Trailing whitespace is stripped, removing the space toJava added; a blank SQL
				// line, saved as " ", comes back as an empty line.
				buf.append(lineBuf.toString().replaceFirst("\\s+$", ""));
			}
		}
		return buf.toString();
	}

	private static String unescape(String s) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A lone trailing backslash is kept; any escaped character other than t, n or r stands
			// for itself, so \" gives a quote and \\ a backslash.
			if (c == '\\' && i + 1 < s.length()) {
				c = s.charAt(++i);
				switch (c) {
				case 't':
					c = '\t';
					break;
				case 'n':
					c = '\n';
					break;
				case 'r':
					c = '\r';
					break;
				}
			}
			buf.append(c);
		}
		return buf.toString();
	}
}
