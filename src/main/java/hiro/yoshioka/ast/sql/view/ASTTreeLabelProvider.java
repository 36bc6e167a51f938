/*
 * Builds the label a JFace viewer shows for a syntax-tree node. It starts from the node's string
 * form, adds the first token's image in brackets and, when there is a separate last token, that
 * token's image after "..". Nodes flagged as containing an error get their error string appended.
 */
package hiro.yoshioka.ast.sql.view;

import hiro.yoshioka.ast.sql.AbsSimpleNode;
import hiro.yoshioka.ast.sql.IToken;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * 解析木のノードを「ノード名 [最初のトークン .. 最後のトークン]」で表示する。エラーノードにはそのメッセージを付ける。
 */
public class ASTTreeLabelProvider extends LabelProvider {

	public String getText(Object element) {
		AbsSimpleNode node = (AbsSimpleNode) element;
		StringBuilder buf = new StringBuilder(String.valueOf(node));
		IToken first = node.getFirstToken();
		IToken last = node.getLastToken();
		if (first != null && first.getImage() != null) {
			buf.append(" [").append(first.getImage());
			// The test "last != first" compares identity, so a node with a single token shows
			// "Node [SELECT]" and not "Node [SELECT .. SELECT]".
			if (last != null && last != first && last.getImage() != null) {
				buf.append(" .. ").append(last.getImage());
			}
			buf.append(']');
		}
		if (node.containErrorNode) {
			buf.append(" !! ").append(node.getErrorString());
		}
		return buf.toString();
	}
}
