/*
 * Builds a form definition from a DOM element and renders documents through it as HTML. The
 * constructor reads the name and the pipe-separated alias list, then readBody walks the child tree
 * depth-first and flattens it, in document order, into a list of Text, Field and Picture elements.
 * isNamed matches a requested name against the name and aliases. toHtmlString concatenates each
 * element's HTML for one row of a ResultSetDataHolder: Text gives fixed escaped text, and Field
 * looks up that row's value by field name.
 */
package hiro.yoshioka.sql.notes.ddl;

import hiro.yoshioka.sdh.ResultSetDataHolder;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * DXLの&lt;form&gt;要素から読んだフォームの定義です。本文は文字列・フィールド・画像の並び(PardefElement)で、
 * ドキュメントの値を埋めたHTMLにできます。
 */
public class Form implements Serializable {
	private static final long serialVersionUID = -5206934478516180201L;

	private final String name;

	private final List<String> aliases = new ArrayList<String>();

	private final List<PardefElement> elements = new ArrayList<PardefElement>();

	/**
	 * 本文の文字列
	 */
	static class Text extends PardefElement {
		private static final long serialVersionUID = -5206934478516180202L;

		Text(String s) {
			setCharactor(s);
		}

		@Override
		public String toHtmlString(ResultSetDataHolder rdh, int row, File imgDir) {
			return itemToHtmlString();
		}

		@Override
		public String itemToHtmlString() {
			return escape(charactors);
		}
	}

	/**
	 * 本文中のフィールド。ドキュメントの同じ名前の値を表示します。
	 */
	static class Field extends PardefElement {
		private static final long serialVersionUID = -5206934478516180203L;

		Field(String fieldName) {
			setCharactor(fieldName);
		}

		@Override
		public String toHtmlString(ResultSetDataHolder rdh, int row, File imgDir) {
			// The value comes from the row's column with the same name as the field; null data
			// becomes "" through escape.
			return escape(rdh.getStringData(row, charactors));
		}

		@Override
		public String itemToHtmlString() {
			// Shows the field name instead of a value, e.g. a field Subject gives "[Subject]".
			return "[" + escape(charactors) + "]";
		}
	}

	public Form(Node formNode) {
		NamedNodeMap atts = formNode.getAttributes();
		this.name = getAttrValueString(atts, "name");
		// "[|]" is a regex for a literal pipe, so "A | B||" gives "A" and "B" after trimming, and
		// empty pieces are dropped; a missing attribute yields "" and therefore no aliases.
		for (String alias : getAttrValueString(atts, "alias").split("[|]")) {
			if (alias.trim().length() > 0) {
				aliases.add(alias.trim());
			}
		}
		readBody(formNode);
	}

	private void readBody(Node node) {
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Whitespace-only text, such as indentation between tags, is skipped; non-blank text
			// is kept untrimmed.
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				if (n.getTextContent().trim().length() > 0) {
					elements.add(new Text(n.getTextContent()));
				}
			} else if ("field".equals(n.getNodeName())) {
				elements.add(new Field(getAttrValueString(n.getAttributes(), "name")));
			} else if ("picture".equals(n.getNodeName())) {
				elements.add(new Picture(n));
			} else if (n.getNodeType() == Node.ELEMENT_NODE) {
				readBody(n);
				if ("par".equals(n.getNodeName())) {
					elements.add(new Text("\n"));
				}
			}
		}
	}

	/**
	 * 属性の値。属性が無ければ空文字
	 */
	public static String getAttrValueString(NamedNodeMap names, String key) {
		if (names == null) return "";
		Node n = names.getNamedItem(key);
		// A missing attribute map or attribute both give "", so callers can split or compare
		// without null checks.
		return n == null ? "" : n.getNodeValue();
	}

	static String escape(String s) {
		// & is replaced first so the entities added afterwards are not escaped again; e.g. "a<b\n"
		// becomes "a&lt;b<br>".
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
	}

	public String getName() {
		return name;
	}

	public List<String> getAliases() {
		// Callers get a read-only view, so aliases can only be set by the constructor.
		return Collections.unmodifiableList(aliases);
	}

	/**
	 * フォームの名前か別名がnameと一致するか(大文字小文字を区別しない)
	 */
	public boolean isNamed(String formName) {
		// A null name never matches. Otherwise the comparison ignores case against the name first,
		// then each alias.
		if (formName == null) return false;
		if (name.equalsIgnoreCase(formName)) return true;
		for (String alias : aliases) {
			if (alias.equalsIgnoreCase(formName)) return true;
		}
		return false;
	}

	/**
	 * rdhのrow行目のドキュメントをこのフォームで表示したHTML。画像はimgDirに書き出します。
	 */
	public String toHtmlString(ResultSetDataHolder rdh, int row, File imgDir) {
		StringBuilder buf = new StringBuilder();
		for (PardefElement e : elements) {
			buf.append(e.toHtmlString(rdh, row, imgDir));
		}
		return buf.toString();
	}
}
