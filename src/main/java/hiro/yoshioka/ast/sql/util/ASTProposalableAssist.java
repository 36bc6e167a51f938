/*
 * Extends the completion context of ASTAssist with two result lists: the database resources found
 * as candidates and the CompletionProposal objects handed to the editor. An instance is built by
 * copying the type, schema-table-column part, query table expression clause, keywords, back word
 * and error token from a plain ASTAssist. Callers then add resources and proposals, and each
 * proposal takes its replacement range from a BackWord.
 */
package hiro.yoshioka.ast.sql.util;

import hiro.yoshioka.sql.resource.IDBResource;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.swt.graphics.Image;

/**
 * ASTAssistに、補完候補のリソースとエディタへ渡す CompletionProposal を持たせたもの
 */
public class ASTProposalableAssist extends ASTAssist {

	protected static Log fLogger = LogFactory.getLog(ASTProposalableAssist.class);

	List<IDBResource> fResourceList = new ArrayList<IDBResource>();

	List<CompletionProposal> fProposalList = new ArrayList<CompletionProposal>();

	public ASTProposalableAssist(ASTAssist assist) {
		super(assist.getType());
		fASTSchemaTableColumn = assist.fASTSchemaTableColumn;
		fASTQueryTableExpressionClause = assist.fASTQueryTableExpressionClause;
		// Keywords are added into this object's own list, so later filtering does not touch the
		// source assist's list.
		fKeyWords.addAll(assist.fKeyWords);
		fBackWord = assist.fBackWord;
		setErrorToken(assist.getErrorToken());
	}

	public boolean isColumn() {
		return fType == COLUMN;
	}

	public boolean isTable() {
		return fType == TABLE;
	}

	public void resetAssistType2Table() {
		fType = TABLE;
	}

	/**
	 * 入力中の語で始まるキーワード(大文字小文字を区別しない)
	 */
	public String[] getKeyWords(BackWord backWord) {
		// A null backWord gives an empty prefix, so every keyword matches; typing "wh" gives
		// prefix "WH", which matches "WHERE".
		String prefix = (backWord == null) ? "" : backWord.getLastWord().toUpperCase();
		List<String> list = new ArrayList<String>();
		for (String key : fKeyWords) {
			if (key.toUpperCase().startsWith(prefix)) {
				list.add(key);
			}
		}
		return list.toArray(new String[list.size()]);
	}

	public void addProposal(CompletionProposal proposal) {
		fProposalList.add(proposal);
	}

	/**
	 * 入力中の語を置き換える候補を加える。修飾子付き("E.ENAME")の候補は語全体を、それ以外はドットより後を置き換える。
	 */
	public void addProposal(BackWord backWord, String replacementString, Image image, String info) {
		// Example with "E.EN" typed: the replacement "E.ENAME" contains a dot, so all 4 characters
		// are replaced, while "ENAME" replaces only the 2 characters "EN" after the dot. In both
		// cases the cursor ends after the inserted text.
		boolean whole = replacementString.indexOf('.') >= 0;
		fProposalList.add(new CompletionProposal(replacementString, backWord
				.getReplacementOffset(whole), backWord.getReplacementLength(whole),
				replacementString.length(), image, null, null, info));
	}

	public void add(IDBResource resource) {
		fResourceList.add(resource);
	}

	public void addAll(List list) {
		fResourceList.addAll(list);
	}

	public IDBResource[] proposalDBResources() {
		return fResourceList.toArray(new IDBResource[fResourceList.size()]);
	}

	public List<CompletionProposal> getProposalList() {
		return fProposalList;
	}

	/**
	 * 候補を適用した後の文をログに出す
	 */
	public void dumpCnvText(String sql, BackWord backWord, String replacementString) {
		// Uses the same whole-word rule as addProposal, so the logged text is what applying the
		// proposal would produce.
		boolean whole = replacementString.indexOf('.') >= 0;
		int offset = backWord.getReplacementOffset(whole);
		fLogger.info("cnv[" + sql.substring(0, offset) + replacementString
				+ sql.substring(offset + backWord.getReplacementLength(whole)) + "]");
	}

	public String toString() {
		return super.toString() + " resources=" + fResourceList.size() + " proposals="
				+ fProposalList.size();
	}
}
