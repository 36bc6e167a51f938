/*
 * Builds a rule list whose order decides precedence: comments, single-quoted strings, numbers and
 * whitespace match before the word rule, so words inside them are never colored as keywords.
 * setConnectionProperties rebuilds all rules and tokens, adding the function and keyword lists of
 * the connection's DBRoot when loaded and always the parser's keywords. isKeyWord lets
 * KeyBigAction recognise keyword spans by token identity.
 */
package hiro.yoshioka.sql.ui.editor;

import hiro.yoshioka.ast.sql.oracle.WolfSQLParserConstants;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBRoot;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWhitespaceDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

/**
 * SQLエディタの色付けを行うスキャナ。<br>
 * コメント、文字列、数値、SQLキーワード(パーサのトークン)、記号を色付けする。 接続のDBRootを取り込み済みなら、
 * そのDBのキーワード(SQLKeywords)と関数(String/Numeric/System/TimeDateFunctions)も色付けする。
 */
public class SQLCodeScanner extends RuleBasedScanner {

	/** tokenImageのうち、1語のキーワードのもの("SELECT"など) */
	private static final Pattern KEYWORD_IMAGE = Pattern.compile("\"(\\w+)\"");

	/**
	 * Recreated on each setConnectionProperties call; isKeyWord compares identity, so tokens read
	 * before a rebuild no longer match.
	 */
	private Token fKeyWordToken;

	/**
	 * Starts without a connection, so only parser keywords are colored until a connection is set.
	 */
	public SQLCodeScanner(SQLColorProvider provider) {
		setConnectionProperties(provider, null);
	}

	/**
	 * 接続に合わせて規則を作り直す。
	 * 
	 * @param provider
	 * @param properties
	 *            null又はDBRoot未取り込みの場合は、パーサのキーワードのみ色付けする
	 */
	public void setConnectionProperties(SQLColorProvider provider,
			ConnectionProperties properties) {
		Token defaultToken = token(provider, SQLColorProvider.DEFAULT, SWT.NONE);
		fKeyWordToken = token(provider, SQLColorProvider.SQL_KEYWORD, SWT.BOLD);

		List<IRule> rules = new ArrayList<IRule>();
		rules.add(new EndOfLineRule("--", token(provider,
				SQLColorProvider.SQL_SINGLELINE_COMMENT, SWT.NONE)));
		rules.add(new MultiLineRule("/*", "*/", token(provider,
				SQLColorProvider.SQL_MULTILINE_COMMENT, SWT.NONE), (char) 0, true));
		rules.add(new SingleLineRule("'", "'", token(provider,
				SQLColorProvider.SQL_STRING, SWT.NONE)));
		rules.add(new NumberRule(token(provider, SQLColorProvider.SQL_NUMBER,
				SWT.NONE)));
		rules.add(new WhitespaceRule(new IWhitespaceDetector() {
			public boolean isWhitespace(char c) {
				return Character.isWhitespace(c);
			}
		}));

		SQLKeyWordRule wordRule = new SQLKeyWordRule(defaultToken, token(
				provider, SQLColorProvider.PUNCT, SWT.NONE));
		DBRoot root = properties == null ? null : properties
				.getDBRootResource();
		if (root != null) {
			wordRule.addKeyWords(split(root.getPropertyValue("StringFunctions")),
					token(provider, SQLColorProvider.SQL_STRING_FUNCTION, SWT.NONE));
			wordRule.addKeyWords(split(root.getPropertyValue("NumericFunctions")),
					token(provider, SQLColorProvider.SQL_NUMBER_FUNCTION, SWT.NONE));
			wordRule.addKeyWords(split(root.getPropertyValue("SystemFunctions")),
					token(provider, SQLColorProvider.SQL_SYSTEM_FUNCTION, SWT.NONE));
			wordRule.addKeyWords(split(root.getPropertyValue("TimeDateFunctions")),
					token(provider, SQLColorProvider.SQL_TIME_DATE_FUNCTION, SWT.NONE));
			// Database SQL keywords share fKeyWordToken with the parser keywords, so both are bold
			// and both are uppercased by KeyBigAction; the function lists use their own tokens.
			wordRule.addKeyWords(split(root.getPropertyValue("SQLKeywords")),
					fKeyWordToken);
		}
		wordRule.addKeyWords(getParserKeyWords(), fKeyWordToken);
		rules.add(wordRule);

		setRules(rules.toArray(new IRule[rules.size()]));
		setDefaultReturnToken(defaultToken);
	}

	/**
	 * @return キーワードの色付けに使うトークンならtrue
	 */
	boolean isKeyWord(IToken token) {
		return token == fKeyWordToken;
	}

	/**
	 * パーサが知っているキーワード(WolfSQLParserConstants.tokenImageのうち1語のもの)
	 */
	static String[] getParserKeyWords() {
		List<String> list = new ArrayList<String>();
		for (String image : WolfSQLParserConstants.tokenImage) {
			Matcher m = KEYWORD_IMAGE.matcher(image);
			// Only images that are one quoted word match: a quoted SELECT yields SELECT, while
			// <IDENTIFIER> or a quoted <= does not.
			if (m.matches()) {
				list.add(m.group(1));
			}
		}
		return list.toArray(new String[list.size()]);
	}

	private static String[] split(String commaSeparated) {
		// Null or blank values give no words; otherwise commas with surrounding spaces separate
		// words, e.g. " LEFT , RIGHT,TRIM " gives LEFT, RIGHT and TRIM.
		if (commaSeparated == null || commaSeparated.trim().length() == 0) {
			return new String[0];
		}
		return commaSeparated.trim().split("\\s*,\\s*");
	}

	private static Token token(SQLColorProvider provider, RGB rgb, int style) {
		// Only the foreground is set; the background stays null.
		return new Token(new TextAttribute(provider.getColor(rgb), null, style));
	}
}
