/*
 * Contract for a parser used by editor completion: once a cursor position is set, callers fetch
 * the completion context, the error tokens and the nodes to fold.
 */
package hiro.yoshioka.ast.sql.util;

import hiro.yoshioka.ast.sql.AbsSimpleNode;
import hiro.yoshioka.ast.sql.IToken;

import java.util.List;

/**
 * エディタの入力補完に使うパーサ。setRowColumnで指定した位置の補完候補を返す。
 */
public interface IProposalableParserUtil extends IParserUtil {

	/**
	 * カーソル位置の補完情報(実体はASTProposalableAssist)
	 */
	public ASTAssist getASTAssist();

	public ASTProposalableAssist getASTProposalableAssist();

	/**
	 * 構文エラー、又はtypoと思われるトークン
	 */
	public List<IToken> getAllErrorTokens();

	/**
	 * 折りたたみ対象のノード。解析木がなければnull
	 */
	public AbsSimpleNode[] getFoldingNodes();
}
