package hiro.yoshioka.ast.sql.oracle;

import hiro.yoshioka.ast.sql.AbsSQLParser;
import hiro.yoshioka.ast.sql.AbsSimpleNode;
import hiro.yoshioka.ast.sql.util.ASTAssist;

/**
 * Base of the Oracle syntax tree nodes built by WolfSQLParser. Children and tokens are kept in
 * AbsSimpleNode; fASTAssist carries what completion should offer at this node (set on error
 * nodes, with the error token and the expected tokens).
 */
public class SimpleNode extends AbsSimpleNode implements Node {
	protected int id;
	protected Object value;
	protected AbsSQLParser parser;

	public ASTAssist fASTAssist;

	public SimpleNode(int i) {
		id = i;
	}

	/**
	 * This keeps the parser that built the node; nodes made with the id-only constructor have
	 * none.
	 */
	public SimpleNode(AbsSQLParser p, int i) {
		this(i);
		parser = p;
	}

	public void jjtOpen() {
	}

	public void jjtClose() {
	}

	public void jjtSetParent(Node n) {
		// The casts assume every node in the tree is an AbsSimpleNode; any other Node type throws
		// ClassCastException.
		parent = (AbsSimpleNode) n;
	}

	public Node jjtGetParent() {
		return (Node) parent;
	}

	public void jjtAddChild(Node n, int i) {
		addChild((AbsSimpleNode) n, i);
	}

	public Node jjtGetChild(int i) {
		// children is null when there are no children, so check jjtGetNumChildren first.
		return (Node) children[i];
	}

	public int jjtGetNumChildren() {
		// A node without children reports 0 rather than failing.
		return (children == null) ? 0 : children.length;
	}

	public void jjtSetValue(Object value) {
		this.value = value;
	}

	public Object jjtGetValue() {
		return value;
	}

	public Token jjtGetFirstToken() {
		// The cast assumes the token stored in AbsSimpleNode is a Token of this package.
		return (Token) firstToken;
	}

	public void jjtSetFirstToken(Token token) {
		firstToken = token;
	}

	public Token jjtGetLastToken() {
		return (Token) lastToken;
	}

	public void jjtSetLastToken(Token token) {
		lastToken = token;
	}

	public int getId() {
		return id;
	}

	/**
	 * This is the same as getId.
	 */
	public int getID() {
		return id;
	}

	/** Accept the visitor. **/
	public Object jjtAccept(WolfSQLParserVisitor visitor, Object data) {
		return visitor.visit(this, data);
	}

	/** Accept the visitor. **/
	public Object childrenAccept(WolfSQLParserVisitor visitor, Object data) {
		// The children's return values are dropped and data itself is returned, so visitors share
		// state through data.
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				((Node) children[i]).jjtAccept(visitor, data);
			}
		}
		return data;
	}

	public String toString() {
		// id indexes jjtNodeName, so it must be one of the tree constants.
		return WolfSQLParserTreeConstants.jjtNodeName[id];
	}

	public String toString(String prefix) {
		return prefix + toString();
	}

	/**
	 * Prints the subtree, one node a line, indented by depth; error nodes are marked with "!".
	 */
	public void dump(String prefix) {
		// This writes to standard output, with one more space of indent per level.
		System.out.println(toString(prefix) + (containErrorNode ? " !" : ""));
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				SimpleNode n = (SimpleNode) children[i];
				// Null child slots are skipped; every other child must be a SimpleNode.
				if (n != null) {
					n.dump(prefix + " ");
				}
			}
		}
	}
}
