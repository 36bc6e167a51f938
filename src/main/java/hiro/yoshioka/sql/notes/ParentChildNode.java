/*
 * Tree node for documents keyed by universal ID, holding subject, name and ref text with a link
 * back to its parent node.
 */
package hiro.yoshioka.sql.notes;

import java.util.LinkedHashMap;
import java.util.Map;

class ParentChildNode {
	ParentChildNode parent;
	Map<String, ParentChildNode> childMap;
	String universalID;
	String subject;
	String name;
	String ref;
	
	public ParentChildNode getChild(String universalID) {
		return childMap.get(universalID);
	}

	/**
	 * Sets the child's parent and stores the child under its universalID. The map is created on
	 * the first add and keeps insertion order, and a second child with the same ID replaces the
	 * first.
	 */
	public void addChild(ParentChildNode p) {
		if (this.childMap == null) {
			this.childMap = new LinkedHashMap<String, ParentChildNode>();
		}
		p.parent = this;
		this.childMap.put(p.universalID, p);
	}
	
	public boolean hasParent() {
		if (parent != null) {
			return true;
		} else {
			return false;
		}
	}

	public boolean hasChild() {
		if (childMap != null && childMap.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only if some direct child has children of its own, that is, the tree reaches two levels
	 * below this node.
	 */
	public boolean hasGrandChild() {
		if (hasChild()) {
			for (ParentChildNode p : childMap.values()) {
				if (p.hasChild()) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Prints this node indented two spaces per depth level, then each child at depth + 1 in
	 * insertion order.
	 */
	public void dump(int depth) {
		for (int i = 0;i < depth;i++) {
			System.out.print("  ");
		}
		System.out.println(universalID + " SUBJECT[" + subject + "](" + name + ")");
		if (hasChild()) {
			for (ParentChildNode p : childMap.values()) {
				p.dump(depth + 1);
			}
		}
	}


}
