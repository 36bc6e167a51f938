/*
 * Base node of a tree of database objects. Each node keeps a parent link, a name, a comment, an
 * optional alias, a Properties bag and an ordered map of children. putResource and getResource
 * both upper-case the key, so a child is found by its name in any case and, with alias lookup on,
 * by its alias as well. The name and comment getters never return null, so the display helpers and
 * the prefix and substring searches can work on upper-cased text directly. One Properties bag
 * serves both the string accessors and the Eclipse property-sheet methods, and it is created on
 * first write.
 */
package hiro.yoshioka.sql.resource;

import hiro.yoshioka.util.StringUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * 各DB要素(テーブル、カラムなど)を表すリソースです<br>
 */
public abstract class DBResource implements IDBResource, Serializable, IPropertySource {
	private static final long serialVersionUID = 9999521409956L;

	transient protected Log fLogger = LogFactory.getLog(getClass());

	protected IDBResource _parent;

	protected String name;

	protected String comment;

	/**
	 * Kept in insertion order, so getChildAt, listResources and the searches return children in
	 * the order they were put.
	 */
	protected Map<String, IDBResource> _children = new LinkedHashMap<String, IDBResource>();

	protected int fResouceKind;

	/**
	 * DBのプロパティ情報達
	 */
	protected Properties fProperties;

	/**
	 * 有効フラグ
	 */
	protected boolean valid = true;

	/**
	 * イメージ
	 */
	public transient static Object image;

	/**
	 * 別名
	 */
	protected String alias = "";

	public DBResource(IDBResource parent) {
		_parent = parent;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * alias starts as the empty string, so a node with no setAlias call, or one after clearAlias,
	 * reports no alias and is skipped by alias lookup.
	 */
	public boolean hasAlias() {
		return !StringUtil.isEmpty(alias);
	}

	public void clearAlias() {
		alias = "";
	}

	public String getAlias() {
		return alias;
	}

	public Properties getProperties() {
		return fProperties;
	}

	public void setProperties(Properties p) {
		fProperties = p;
	}

	public String getPropertyValue(String key) {
		if (fProperties == null) return "";
		return StringUtil.nvl(fProperties.getProperty(key));
	}

	public void setPropertyValue(String key, String value) {
		if (fProperties == null) {
			fProperties = new Properties();
		}
		fProperties.setProperty(key, value);
	}

	/**
	 * Clears only the children and the properties; name, comment, alias and parent stay, so the
	 * node can still be shown and found by name.
	 */
	public void slimUp() {
		System.out.println(getName() + "// slim up");
		_children.clear();
		if (fProperties != null) {
			fProperties.clear();
		}
	}

	/**
	 * 子リソースからindex番目の要素を取り出します。
	 */
	public IDBResource getChildAt(int index) {
		// Copies all values into a new list on every call, so each lookup costs time linear in the
		// child count; an out-of-range index throws IndexOutOfBoundsException.
		return new ArrayList<IDBResource>(_children.values()).get(index);
	}

	/**
	 * 子リソースの要素数(hashMapのサイズ)を返します。
	 */
	public int childrenNum() {
		return _children.size();
	}

	/**
	 * 子リソースのhashMapに要素が１つでも存在する場合、trueを返します。
	 * サイズが0の時、falseを返します。
	 */
	public boolean hasChildren() {
		if (_children.size() > 0) return true;
		return false;
	}

	/**
	 * 自分の名前を返します。未設定の場合は空文字を返します
	 */
	public String getName() {
		return name == null ? "" : name;
	}

	/**
	 * Parent SCOTT and name EMP give SCOTT.EMP; a missing or nameless parent gives just EMP.
	 */
	public String getNameWithParentName() {
		if (getParent() == null) return getName();
		String str = getParent().getName();
		if (str.length() > 0) {
			return String.format("%s.%s", getParent().getName(), getName());
		} else {
			return getName();
		}
	}

	/**
	 * 
	 * 名前＋コメントを取得します
	 */
	public String getNameWithComment() {
		return getNameWithComment(null, 0);
	}

	/**
	 * 
	 * 名前＋コメントを取得します
	 */
	public String getNameWithComment(Charset charset, int maxColumnNameLen) {
		// A limit of zero or less quotes the whole comment, e.g. EMP with comment Staff gives EMP
		// "Staff"; a positive limit first passes the comment through StringUtil.cutByBytes with
		// the charset. With no comment, only the name is returned.
		if (getComment().length() > 0) {
			if (maxColumnNameLen <= 0) return String.format("%s \"%s\"", getName(), getComment());
			return String.format("%s \"%s\"", getName(), StringUtil.cutByBytes(getComment(), maxColumnNameLen, charset));
		} else {
			return getName();
		}
	}

	/**
	 * 
	 * 名前＋コメントを取得します
	 */
	public String getNameWithAsComment() {
		return getNameWithAsComment(null, 0);
	}

	/**
	 * 
	 * 名前＋コメントを取得します
	 */
	public String getNameWithAsComment(Charset charset, int maxColumnNameLen) {
		// Same rules as getNameWithComment, giving EMP As "Staff" for that example.
		if (getComment().length() > 0) {
			if (maxColumnNameLen <= 0) return String.format("%s As \"%s\"", getName(), getComment());
			return String.format("%s As \"%s\"", getName(), StringUtil.cutByBytes(getComment(), maxColumnNameLen, charset));
		} else {
			return getName();
		}
	}

	/**
	 * 
	 * 名前(大文字)を取得します
	 */
	public String getUName() {
		return getName().toUpperCase();
	}

	/**
	 * 
	 * このリソースの名前が検索文字列に合致するかどうかを判定します
	 * 
	 * @param string
	 * @return 名前が先頭から合致すればtrue
	 */
	public boolean startsNameWith(String string) {
		// Both sides are upper-cased, so emp_master matches Emp; a null argument throws
		// NullPointerException.
		return getUName().startsWith(string.toUpperCase());
	}

	/**
	 * 
	 * このリソースのコメントが検索文字列に合致するかどうかを判定します
	 * 
	 * @param string
	 * @return コメントが先頭から合致すればtrue
	 */
	public boolean startsCommentWith(String string) {
		return getUComment().startsWith(string.toUpperCase());
	}

	/**
	 * 名前を設定します。
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment == null ? "" : comment;
	}

	public String getUComment() {
		return getComment().toUpperCase();
	}

	public void setComment(String str) {
		comment = str;
	}

	/**
	 * Recurses up the parent chain until a node answers for itself, as DBRoot does by returning
	 * this; a chain that ends without such a node yields null.
	 */
	public DBRoot getRoot() {
		IDBResource parent = getParent();
		if (parent == null) return null;
		return parent.getRoot();
	}

	/**
	 * 親リソースを返します。
	 *
	 */
	public IDBResource getParent() {
		return _parent;
	}

	public String getImageString() {
		return "\u211b";
	}

	public IDBResource[] listArrayResources() {
		List<IDBResource> list = listResources();
		return list.toArray(new IDBResource[list.size()]);
	}

	/**
	 * このリソースが保持している子リソースを取得する
	 * 
	 */
	public List<IDBResource> listResources() {
		// A new list on each call, so callers can change it without touching _children.
		ArrayList<IDBResource> list = new ArrayList<IDBResource>();
		list.addAll(_children.values());
		return list;
	}

	/**
	 * このリソースが保持している子リソースから、名前かコメントに検索文字列を含む要素を取得する
	 * 
	 */
	protected List<DBResource> listResources(String pattern) {
		List<DBResource> list = new ArrayList<DBResource>();
		IDBResource target[] = listArrayResources();
		// Upper-cased once because containKeyInNameOrComment expects an upper-case key: emp
		// matches any child whose name or comment contains EMP. Children come through
		// listArrayResources, so a subclass override of listResources decides which ones are
		// searched, and each is cast to DBResource.
		pattern = pattern.toUpperCase();

		for (int i = 0; i < target.length; i++) {
			DBResource resource = (DBResource) target[i];
			if (resource.containKeyInNameOrComment(pattern)) list.add(resource);
		}

		return list;
	}

	/**
	 * このリソースが保持している子リソースから、検索文字列の前方が合致する要素を取得する
	 * 
	 */
	public List<IDBResource> startsWithResourceLists(String pattern) {
		ArrayList<IDBResource> list = new ArrayList<IDBResource>();
		IDBResource target[] = listArrayResources();

		for (int i = 0; i < target.length; i++) {
			IDBResource resource = target[i];
			if (resource.getUName().startsWith(pattern.toUpperCase())) {
				list.add(resource);
			}
		}
		return list;
	}

	/**
	 * Any exception in the checks is swallowed and counts as no match.
	 */
	protected boolean containKeyInNameOrComment(String upperString) {
		try {
			if (getUName().indexOf(upperString) >= 0) return true;
			if (getUComment().indexOf(upperString) >= 0) return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * リソースの集合を設定します
	 * 
	 * @param map
	 */
	public void setResources(Map<String, IDBResource> map) {
		// Keeps the caller's map itself, so later putResource calls write into it; its keys are
		// not upper-cased here, so getResource finds only entries already keyed in upper case.
		_children = map;
	}

	/**
	 * 指定した名称の子リソースを取得します(大文字小文字の区別なし)
	 * 
	 * @param key
	 */
	public IDBResource getResource(String key) {
		return getResource(key, false);
	}

	/**
	 * 指定した名称の子リソースを取得します
	 * 
	 * @param key
	 */
	public IDBResource getResource(String key, boolean considerAlias) {
		if (key == null) return null;
		// A null key returns null; EMP, emp and Emp all reach the same entry.
		IDBResource ret = _children.get(key.toUpperCase());
		if (ret != null) return ret;

		if (considerAlias == false) return null;

		// キーで見つからない場合は別名で探す
		Iterator iterator = _children.values().iterator();
		// Scans in insertion order, and the first child whose alias equals the key ignoring case
		// wins, so duplicate aliases resolve to the earliest child.
		while (iterator.hasNext()) {
			IDBResource child = (IDBResource) iterator.next();
			if (child.hasAlias() && child.getAlias().equalsIgnoreCase(key)) return child;
		}
		return null;
	}

	/**
	 * リソースを登録します。
	 * 
	 * @param key
	 * @param child
	 */
	public void putResource(String key, IDBResource child) {
		// A name that differs only in case replaces the earlier child, and the new child takes its
		// position in the ordered map.
		_children.put(key.toUpperCase(), child);
	}

	/**
	 * このインスタンスの状態を、人間が読める形の<code>String</code>にして返します。
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(getClass().getName());
		buf.append(" UNAME[").append(getUName());
		buf.append("] ChildNum:");
		buf.append(_children.size());
		return buf.toString();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// fLogger is transient, so it must be recreated after default deserialization; otherwise
		// it stays null and logging calls such as DBRoot's lookup warnings throw
		// NullPointerException.
		in.defaultReadObject();
		fLogger = LogFactory.getLog(getClass());
	}

	/**
	 * 有効かどうかを返します
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * 有効フラグを設定する
	 * 
	 * @param valid
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public Object getImage() {
		return image;
	}

	/**
	 * このリソースに関連する別のリソースから値を取得します。
	 * 
	 * @param tbl
	 */
	public void setValueFromOld(IDBResource tbl) {
	} // null実装

	public Object getEditableValue() {
		return null;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		IPropertyDescriptor descriptor[] = new IPropertyDescriptor[0];
		if (fProperties == null) return descriptor;

		try {

			// Sized from the current property count, with each key used as both descriptor id and
			// display name. Any RuntimeException, such as a non-String key failing the cast,
			// yields an empty array.
			descriptor = new IPropertyDescriptor[fProperties.size()];
			int i = 0;
			for (Iterator ite = fProperties.keySet().iterator(); ite.hasNext();) {
				String key = (String) ite.next();
				descriptor[i] = new TextPropertyDescriptor(key, key);
				i++;
			}
			return descriptor;

		} catch (RuntimeException e) {
			e.printStackTrace();
			return new IPropertyDescriptor[0];
		}
	}

	/**
	 * Unlike the String overload, a key absent from existing properties gives null from
	 * Properties.getProperty rather than an empty string.
	 */
	public Object getPropertyValue(Object id) {
		if (fProperties == null) return "";
		return fProperties.getProperty((String) id);
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object key, Object value) {
		if (fProperties == null) {
			fProperties = new Properties();
		}
		fProperties.setProperty(StringUtil.nvl(key), StringUtil.nvl(value));
	}

	/**
	 * このリソースのハッシュコード値を取得します。
	 * ハッシュコード値はクラス名 + リソース名 の文字列のハッシュコード値に一致します。
	 */
	public int hashCode() {
		// Built from the class name and the name only, so nodes of the same class with equal names
		// under different parents, such as two EMP tables in different schemas, share a hash code.
		return (getClass().getName() + getName()).hashCode();
	}

	public void setParent(INameFamily parent) {
	}
}
