/*
 * Walks the tree in pre-order and adds to v the error token recorded in each node's fASTAssist.
 * Nodes that lack an fASTAssist or whose error token is null are skipped, but their children are
 * still visited.
 */
package hiro.yoshioka.ast.sql.oracle.util;

import hiro.yoshioka.ast.sql.oracle.SimpleNode;

public class WolfParserExceptionCollatorSQLNodeVisitor extends DefaultSQLNodeVisitor {

	public Object doJob(SimpleNode node, Object data) {
		// エラートークンを持つノードからエラートークンを収集する。
		if(node.fASTAssist!=null) {
			if(node.fASTAssist.getErrorToken() !=null) {
				v.add(node.fASTAssist.getErrorToken());
			}
		}
		for(int ord = 0; ord < node.jjtGetNumChildren(); ord++) {
			SimpleNode n = (SimpleNode)node.jjtGetChild(ord);
			n.jjtAccept(this,data);
		}
		return v;
	}
	
}
