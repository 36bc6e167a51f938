/*
 * Carries one completion decision: a type, an optional column or table reference being typed, and
 * an ordered set of keyword suggestions, plus the back word and the error token, all of which
 * toString prints.
 */
package hiro.yoshioka.ast.sql.util;

import hiro.yoshioka.ast.sql.IQueryTableExpression;
import hiro.yoshioka.ast.sql.ISchemaTableColumn;
import hiro.yoshioka.ast.sql.IToken;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * カーソル位置で何を補完するか。種別は 0:なし 10:カラム 100:テーブル 1000:キーワード(期待トークン)。
 */
public class ASTAssist {

	public static final int NOTHING = 0;
	public static final int COLUMN = 10;
	public static final int TABLE = 100;
	public static final int KEY = 1000;

	protected int fType;

	/**
	 * 入力中のカラム参照(カラム補完のとき)
	 */
	public ISchemaTableColumn fASTSchemaTableColumn;

	/**
	 * 入力中のテーブル参照(テーブル補完のとき)
	 */
	public IQueryTableExpression fASTQueryTableExpressionClause;

	/**
	 * Insertion order is kept and duplicates are dropped.
	 */
	protected Set<String> fKeyWords = new LinkedHashSet<String>();

	protected BackWord fBackWord;

	IToken fErrorToken;

	public ASTAssist(int type) {
		fType = type;
	}

	public ASTAssist(int type, ISchemaTableColumn column) {
		this(type);
		fASTSchemaTableColumn = column;
	}

	public ASTAssist(int type, IQueryTableExpression table) {
		this(type);
		fASTQueryTableExpressionClause = table;
	}

	public int getType() {
		return fType;
	}

	public boolean isKey() {
		return fType == KEY;
	}

	/**
	 * 種別も提案キーワードもない
	 */
	public boolean isNothing() {
		// A NOTHING type that carries keywords, as used for the words offered after a WHERE
		// condition, does not count as nothing.
		return fType == NOTHING && fKeyWords.isEmpty();
	}

	/**
	 * パーサが期待していたトークン("GROUP BY"など)をキーワードとして加える
	 */
	public void setExpedtedTokens(Iterator expected) {
		while (expected.hasNext()) {
			// Each expected token is turned into text with String.valueOf and passed through
			// addKeyWord.
			addKeyWord(String.valueOf(expected.next()));
		}
	}

	public void addKeyWords(String[] keys) {
		for (String key : keys) {
			addKeyWord(key);
		}
	}

	private void addKeyWord(String key) {
		// Surrounding spaces are trimmed and blank keys skipped.
		key = key.trim();
		if (key.length() > 0) {
			fKeyWords.add(key);
		}
	}

	public String[] getKeyWords() {
		return fKeyWords.toArray(new String[fKeyWords.size()]);
	}

	public void setBackWord(BackWord backWord) {
		fBackWord = backWord;
	}

	/**
	 * 構文エラーになったトークン(エラー回復したノードに付く)
	 */
	public IToken getErrorToken() {
		return fErrorToken;
	}

	public void setErrorToken(IToken errorToken) {
		fErrorToken = errorToken;
	}

	public String toString() {
		StringBuilder buf = new StringBuilder(getClass().getSimpleName());
		buf.append("[type=").append(fType).append(" keys=").append(fKeyWords);
		if (fASTSchemaTableColumn != null) {
			buf.append(" column=").append(fASTSchemaTableColumn.infomation());
		}
		if (fASTQueryTableExpressionClause != null) {
			buf.append(" table=").append(fASTQueryTableExpressionClause.infomation());
		}
		if (fErrorToken != null) {
			buf.append(" error=").append(fErrorToken.getImage());
		}
		// The BackWord is printed through its own toString, or as "null" when unset.
		return buf.append(" backWord=").append(fBackWord).append("]").toString();
	}
}
