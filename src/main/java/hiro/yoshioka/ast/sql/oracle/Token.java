package hiro.yoshioka.ast.sql.oracle;

import hiro.yoshioka.ast.sql.IToken;

/**
 * A token of the SQL input as the token manager produces it. Comments are special tokens hanging
 * off the following token.
 */
public class Token implements IToken, java.io.Serializable {
	private static final long serialVersionUID = 1L;

	public int kind;
	public int beginLine;
	public int beginColumn;
	public int endLine;
	public int endColumn;
	public String image;
	public Token next;
	public Token specialToken;

	public Token() {
	}

	public Token(int kind) {
		this(kind, null);
	}

	public Token(int kind, String image) {
		this.kind = kind;
		this.image = image;
	}

	public static Token newToken(int ofKind, String image) {
		return new Token(ofKind, image);
	}

	public static Token newToken(int ofKind) {
		return newToken(ofKind, null);
	}

	public Object getValue() {
		return null;
	}

	public int getKind() {
		return kind;
	}

	public int getBeginLine() {
		return beginLine;
	}

	public int getBeginColumn() {
		return beginColumn;
	}

	public int getEndLine() {
		return endLine;
	}

	public int getEndColumn() {
		return endColumn;
	}

	public IToken getNext() {
		return next;
	}

	public IToken getSpecialToken() {
		return specialToken;
	}

	public void setSpecialToken(IToken specialToken) {
		// Accepts only this package's Token; any other IToken implementation throws
		// ClassCastException here.
		this.specialToken = (Token) specialToken;
	}

	public String getImage() {
		return image;
	}

	/**
	 * The images of the special tokens (comments) before this token, oldest first, each followed
	 * by a line break.
	 */
	public String getSpecialTokensImage() {
		if (specialToken == null) {
			return "";
		}
		// Special tokens chain backwards through specialToken from the one nearest this token.
		// Walk to the oldest, then follow next forward.
		Token t = specialToken;
		while (t.specialToken != null) {
			t = t.specialToken;
		}
		StringBuilder buf = new StringBuilder();
		for (; t != null; t = t.next) {
			buf.append(t.image);
			// An image that already ends in \n gets no second break. Others get the platform line
			// separator, or \n if the property is unset.
			if (!t.image.endsWith("\n")) {
				buf.append(System.getProperty("line.separator", "\n"));
			}
		}
		return buf.toString();
	}

	public String toString() {
		return image;
	}
}
