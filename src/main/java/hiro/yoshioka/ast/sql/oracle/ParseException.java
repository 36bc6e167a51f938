/*
 * Carries a parser error. The three-argument constructor stores the last good token, the expected
 * token-kind sequences and the token image table, and builds the message from them.
 * getExpectedTokenList turns the same data into plain keyword strings for completion. add_escapes
 * makes token text printable in the message.
 */
package hiro.yoshioka.ast.sql.oracle;

import hiro.yoshioka.ast.sql.IParserException;
import hiro.yoshioka.ast.sql.IToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Thrown when the parser meets a token it cannot accept. currentToken is the last token consumed
 * successfully; the expected token sequences name what could have followed it.
 */
public class ParseException extends Exception implements IParserException {
	private static final long serialVersionUID = 1L;

	/**
	 * Falls back to "\n" when the line.separator property is unset.
	 */
	protected static String EOL = System.getProperty("line.separator", "\n");

	public Token currentToken;
	/**
	 * Each row is one acceptable sequence of token kinds, and each kind indexes tokenImage.
	 */
	public int[][] expectedTokenSequences;
	public String[] tokenImage;

	public ParseException(Token currentTokenVal, int[][] expectedTokenSequencesVal,
			String[] tokenImageVal) {
		super(initialise(currentTokenVal, expectedTokenSequencesVal, tokenImageVal));
		currentToken = currentTokenVal;
		expectedTokenSequences = expectedTokenSequencesVal;
		tokenImage = tokenImageVal;
	}

	/**
	 * The message-only constructors leave the token fields null, so getExpectedTokenList returns
	 * an empty list.
	 */
	public ParseException() {
		super();
	}

	public ParseException(String message) {
		super(message);
	}

	public IToken getCurrentToken() {
		return currentToken;
	}

	/**
	 * The expected token sequences as text, e.g. "OR" or "GROUP BY": literal tokens only (no
	 * &lt;IDENTIFIER&gt; or &lt;EOF&gt;), without quotes, each once, in grammar order.
	 */
	public List getExpectedTokenList() {
		List<String> list = new ArrayList<String>();
		if (expectedTokenSequences == null) {
			return list;
		}
		// A sequence containing any image that does not start with a quote is dropped whole. For
		// example, the quoted "GROUP" and "BY" give "GROUP BY", while a sequence with <IDENTIFIER>
		// is skipped.
		outer: for (int[] seq : expectedTokenSequences) {
			StringBuilder buf = new StringBuilder();
			for (int kind : seq) {
				String image = tokenImage[kind];
				if (!image.startsWith("\"")) {
					continue outer;
				}
				if (buf.length() > 0) {
					buf.append(' ');
				}
				// Strips the surrounding quotes and turns each doubled backslash into one.
				buf.append(image.substring(1, image.length() - 1).replace("\\\\", "\\"));
			}
			// Duplicates are removed with a linear contains check, so the first occurrence fixes
			// the order.
			if (!list.contains(buf.toString())) {
				list.add(buf.toString());
			}
		}
		return list;
	}

	public Iterator getExpectedTokenIterator() {
		return getExpectedTokenList().iterator();
	}

	private static String initialise(Token currentToken, int[][] expectedTokenSequences,
			String[] tokenImage) {
		StringBuilder expected = new StringBuilder();
		int maxSize = 0;
		// maxSize, the length of the longest sequence, caps how many tokens after currentToken the
		// message shows.
		for (int i = 0; i < expectedTokenSequences.length; i++) {
			if (maxSize < expectedTokenSequences[i].length) {
				maxSize = expectedTokenSequences[i].length;
			}
			for (int j = 0; j < expectedTokenSequences[i].length; j++) {
				expected.append(tokenImage[expectedTokenSequences[i][j]]).append(' ');
			}
			// A sequence whose last kind is not 0 gets "..." appended.
			if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0) {
				expected.append("...");
			}
			expected.append(EOL).append("    ");
		}
		StringBuilder retval = new StringBuilder("Encountered \"");
		Token tok = currentToken.next;
		for (int i = 0; i < maxSize; i++) {
			if (i != 0) {
				retval.append(' ');
			}
			// Reaching a kind-0 token prints its image and stops the loop.
			if (tok.kind == 0) {
				retval.append(tokenImage[0]);
				break;
			}
			retval.append(' ').append(tokenImage[tok.kind]).append(" \"")
					.append(add_escapes(tok.image)).append(" \"");
			tok = tok.next;
		}
		// Reports the position of the first token that was not consumed.
		if (currentToken.next != null) {
			retval.append("\" at line ").append(currentToken.next.beginLine).append(", column ")
					.append(currentToken.next.beginColumn);
		}
		retval.append('.').append(EOL);
		// One sequence gives the singular heading and several give the plural; zero sequences give
		// no "expecting" part.
		if (expectedTokenSequences.length == 1) {
			retval.append("Was expecting:").append(EOL).append("    ").append(expected);
		} else if (expectedTokenSequences.length > 1) {
			retval.append("Was expecting one of:").append(EOL).append("    ").append(expected);
		}
		return retval.toString();
	}

	static String add_escapes(String str) {
		StringBuilder retval = new StringBuilder();
		char ch;
		for (int i = 0; i < str.length(); i++) {
			switch (ch = str.charAt(i)) {
			case '\b':
				retval.append("\\b");
				continue;
			case '\t':
				retval.append("\\t");
				continue;
			case '\n':
				retval.append("\\n");
				continue;
			case '\f':
				retval.append("\\f");
				continue;
			case '\r':
				retval.append("\\r");
				continue;
			case '\"':
				retval.append("\\\"");
				continue;
			case '\'':
				retval.append("\\\'");
				continue;
			case '\\':
				retval.append("\\\\");
				continue;
			default:
				if (ch < 0x20 || ch > 0x7e) {
					String s = "0000" + Integer.toString(ch, 16);
					retval.append("\\u" + s.substring(s.length() - 4, s.length()));
				} else {
					retval.append(ch);
				}
			}
		}
		return retval.toString();
	}
}
