/*
 * Appends the special-token text of each node's first token to one shared buffer, in pre-order.
 * Each doJob call returns the buffer's contents so far, and the buffer is never cleared.
 */
package hiro.yoshioka.ast.sql.oracle.util;

import hiro.yoshioka.ast.sql.oracle.SimpleNode;
import hiro.yoshioka.ast.sql.oracle.Token;

public class SpecialTokenCollectorVisitor extends DefaultSQLNodeVisitor {

	StringBuilder _buf = new StringBuilder();
	
	public Object doJob(SimpleNode node, Object data) {
		_buf.append(((Token) node.getFirstToken()).getSpecialTokensImage() );
		for(int ord = 0; ord < node.jjtGetNumChildren(); ord++) {
			SimpleNode n = (SimpleNode)node.jjtGetChild(ord);
			n.jjtAccept(this,data);
		}
		return _buf.toString();
	}

}
