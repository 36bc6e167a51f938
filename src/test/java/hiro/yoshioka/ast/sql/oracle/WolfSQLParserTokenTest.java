/*
 * Checks the lexer against the token-kind table. Each quoted entry of
 * WolfSQLParserConstants.tokenImage from kind 5 up is lexed alone by a fresh
 * WolfSQLParserTokenManager and must come back as that same kind, and each unquoted pattern entry
 * must have no literal image. A second test feeds one mixed statement through a single token
 * manager and compares the kind sequence. Comments are expected not as tokens but as special
 * tokens hung on the next real token.
 */
package hiro.yoshioka.ast.sql.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import org.junit.Test;

/**
 * The generated token manager must number its tokens as the checked-in WolfSQLParserConstants do.
 */
public class WolfSQLParserTokenTest {

	/**
	 * Every literal kind lexes from its checked-in image (IGNORE_CASE leaves the token manager's
	 * literal image null for words), and no pattern kind is a literal.
	 */
	@Test
	public void literalImagesMatchCheckedInKinds() {
		// Both tables are indexed by kind, so their lengths must agree; 342 entries means kinds 0
		// to 341.
		String[] literals = WolfSQLParserTokenManager.jjstrLiteralImages;
		assertEquals(342, WolfSQLParserConstants.tokenImage.length);
		assertEquals(342, literals.length);
		// Kinds 0 to 4 are not checked by this loop.
		for (int k = 5; k < 342; k++) {
			String image = WolfSQLParserConstants.tokenImage[k];
			if (image.startsWith("\"")) {
				// Strips the surrounding double quotes, so an entry written as "\"X\"" yields X.
				String text = image.substring(1, image.length() - 1);
				if (literals[k] != null) {
					assertEquals("kind " + k, text, literals[k]);
				}
				// A new token manager per literal, so each one is lexed from the start of its own
				// input with no state left from the previous kind.
				Token t = new WolfSQLParserTokenManager(new SimpleCharStream(new StringReader(text)))
						.getNextToken();
				assertEquals(text, k, t.kind);
				// Lexing keeps the case of its input, so this only holds if the checked-in image
				// is already upper case; symbols are unchanged by toUpperCase.
				assertEquals(text, t.image.toUpperCase());
			} else {
				assertNull("kind " + k + " " + image, literals[k]);
			}
		}
	}

	@Test
	public void lexesCommentsHintsAndOperators() {
		WolfSQLParserTokenManager tm = new WolfSQLParserTokenManager(new SimpleCharStream(
				new StringReader("-- note\nselect /*+ use_nl(e) */ e.a(+), :b, 1..10, 'x''y', \"Quoted\", DEFAULT /* c */ KEY")));
		int[] kinds = { WolfSQLParserConstants.SELECT, WolfSQLParserConstants.HINT_COM_START,
				WolfSQLParserConstants.IDENTIFIER, WolfSQLParserConstants.OPENPAREN,
				WolfSQLParserConstants.IDENTIFIER, WolfSQLParserConstants.CLOSEPAREN,
				WolfSQLParserConstants.HINT_COM_END, WolfSQLParserConstants.IDENTIFIER,
				WolfSQLParserConstants.DOT, WolfSQLParserConstants.IDENTIFIER,
				WolfSQLParserConstants.JOINPLUS, WolfSQLParserConstants.COMMA,
				WolfSQLParserConstants.BIND_LITERAL, WolfSQLParserConstants.COMMA,
				WolfSQLParserConstants.INTEGER_LITERAL, 341, WolfSQLParserConstants.INTEGER_LITERAL,
				WolfSQLParserConstants.COMMA, WolfSQLParserConstants.STRING_LITERAL,
				WolfSQLParserConstants.COMMA, WolfSQLParserConstants.IDENTIFIER,
				WolfSQLParserConstants.COMMA, WolfSQLParserConstants.DEFAULT2,
				WolfSQLParserConstants.KEY, WolfSQLParserConstants.EOF };
		Token first = null;
		Token key = null;
		for (int i = 0; i < kinds.length; i++) {
			Token t = tm.getNextToken();
			assertEquals("token " + i + " " + t.image, kinds[i], t.kind);
			if (i == 0) {
				first = t;
			}
			// Keeps the last KEY token seen; the statement's only KEY is its final word before
			// EOF.
			key = (t.kind == WolfSQLParserConstants.KEY) ? t : key;
		}
		// The leading "-- note" is attached to the first real token, SELECT.
		assertNotNull(first.specialToken);
		assertEquals("-- note", first.specialToken.image);
		assertEquals("/* c */", key.specialToken.image);
	}
}
