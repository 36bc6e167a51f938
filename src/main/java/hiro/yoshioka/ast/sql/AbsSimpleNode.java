package hiro.yoshioka.ast.sql;

/**
 * Parser-independent base of every syntax tree node: parent/child links, the first and last token
 * the node spans, and the error state error recovery leaves on it.
 */
public abstract class AbsSimpleNode {
	/**
	 * Shared by every leaf, so getChildren never returns null.
	 */
	private static final AbsSimpleNode[] EMPTY = new AbsSimpleNode[0];

	protected AbsSimpleNode parent;
	protected AbsSimpleNode[] children;
	protected IToken firstToken;
	protected IToken lastToken;

	/**
	 * True when parsing this node failed and the parser skipped the rest of it.
	 */
	public boolean containErrorNode;
	protected String fErrorString;

	/**
	 * Node kind; for the Oracle parser one of WolfSQLParserTreeConstants.
	 */
	public abstract int getID();

	/**
	 * Never null; a leaf returns an empty array.
	 */
	public AbsSimpleNode[] getChildren() {
		return (children == null) ? EMPTY : children;
	}

	public AbsSimpleNode getParent() {
		return parent;
	}

	/**
	 * Puts the child at position i, growing the child array as needed, and links it to this node.
	 */
	public void addChild(AbsSimpleNode n, int i) {
		// The array is sized exactly i + 1. Adding index 3 to a leaf gives length 4, with slots 0
		// to 2 null until filled.
		if (children == null) {
			children = new AbsSimpleNode[i + 1];
		} else if (i >= children.length) {
			AbsSimpleNode c[] = new AbsSimpleNode[i + 1];
			System.arraycopy(children, 0, c, 0, children.length);
			children = c;
		}
		// An existing child at i is replaced, and its parent link is left unchanged.
		children[i] = n;
		n.parent = this;
	}

	public IToken getFirstToken() {
		return firstToken;
	}

	public void setFirstToken(IToken token) {
		firstToken = token;
	}

	public IToken getLastToken() {
		return lastToken;
	}

	public void setLastToken(IToken token) {
		lastToken = token;
	}

	public String getErrorString() {
		return fErrorString;
	}

	/**
	 * Marks this node as an error node with the given message.
	 */
	public void setErrorString(String errorString) {
		// Any call, even with null, marks the node as an error node.
		containErrorNode = true;
		fErrorString = errorString;
	}
}
