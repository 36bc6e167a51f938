/*
 * A JFace scanner rule that classifies what the scanner reads next. A punctuation character
 * returns the punctuation token after one character is consumed. A word starting with a letter is
 * looked up case-insensitively in the keyword map, falling back to the default token. Anything
 * else is unread and reported as UNDEFINED.
 */
package hiro.yoshioka.sql.ui.editor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class SQLKeyWordRule implements IRule {

	private IToken token;
	private IToken tokenp;
	private Map<String, IToken> keywords1 = new HashMap<String, IToken>();

	public SQLKeyWordRule(IToken t1, IToken t2) {
		this.token = t1;
		this.tokenp=t2;

	}

	
	public IToken evaluate(ICharacterScanner scanner) {
		// Because \p{Punct} includes '_', a leading underscore is returned as the punctuation
		// token, with one character consumed.
		char c = (char) scanner.read();
		if(Character.toString(c).matches("\\p{Punct}")){
			
			return this.tokenp;
		}
		if (!Character.isLetter(c) && (c != '_')) {
			scanner.unread();
			return Token.UNDEFINED;
		}

		StringBuffer value = new StringBuffer();
		do {
			value.append(c);
			c = (char) scanner.read();
		} while (Character.isLetterOrDigit(c) || c == '_');
		

		// The loop reads one character past the word (or end of input), and this single unread
		// returns it to the scanner.
		scanner.unread();

		IToken retVal = this.keywords1.get(value.toString().toUpperCase());
		if (retVal != null) {
			return retVal;
		} else {
			return token;
		}
	}

	/**
	 * Keys are stored upper-cased to match the lookup in evaluate; adding the same word again
	 * replaces its token.
	 */
	public void addKeyWords(String[] strings, Token t) {
		for (int i = 0; i < strings.length; i++) {
			keywords1.put(strings[i].toUpperCase(), t);
		}
	}


}
