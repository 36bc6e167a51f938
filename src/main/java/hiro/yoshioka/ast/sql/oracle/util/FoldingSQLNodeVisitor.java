/*
 * Collects into v every node whose ID is in the fixed set below. Children are visited before the
 * node itself is tested, so nested matching nodes land in v ahead of the nodes that enclose them.
 */
package hiro.yoshioka.ast.sql.oracle.util;

import hiro.yoshioka.ast.sql.oracle.SimpleNode;

/**
 * 折りたたみ対象となるノードを収集するVisitor
 */
public class FoldingSQLNodeVisitor extends DefaultSQLNodeVisitor {

	public Object doJob(SimpleNode node, Object data) {
		for(int ord = 0; ord < node.jjtGetNumChildren(); ord++) {
			SimpleNode n = (SimpleNode)node.jjtGetChild(ord);
			n.jjtAccept(this,data);
		}
		// 折りたたみ対象のノードID
		switch(node.getID()) {
			case 59:
			case 67:
			case 69:
			case 85:
			case 87:
			case 88:
				v.add(node);
				break;
		}
		return v;
	}
}
