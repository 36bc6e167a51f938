/*
 * Describes a token: kind, begin and end line and column, image text, next token and attached
 * special token.
 */
package hiro.yoshioka.ast.sql;

public interface IToken {
	int getKind();

	int getBeginLine();

	int getBeginColumn();

	int getEndLine();

	int getEndColumn();

	IToken getNext();

	IToken getSpecialToken();
	void setSpecialToken(IToken specialToken);

	String toString();

	String getImage();
}
