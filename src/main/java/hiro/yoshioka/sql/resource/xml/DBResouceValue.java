/*
 * Base bean for detached copies of resources. Every getter turns null into "", so callers can use
 * length() and toUpperCase() without null checks. toString gives the name with its comment.
 */
package hiro.yoshioka.sql.resource.xml;

import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.INameFamily;

import java.io.Serializable;
import java.util.Properties;

/**
 * DBリソースの値を写し取ったBeanです。DBRootから切り離して、図(lst)やデータ生成定義(gen)と一緒に
 * XML(XMLEncoder)やシリアライズで保存できます。
 */
public class DBResouceValue implements INameFamily, Serializable {
	private static final long serialVersionUID = 8860390012473502001L;

	private String name = "";
	private String comment = "";
	private String alias = "";
	/**
	 * The copying constructor does not fill this; subclasses set it themselves.
	 */
	private DBResouceValue parent;
	private Properties properties;

	public DBResouceValue() {
	}

	/**
	 * リソースの名前・コメント・別名・プロパティを写し取ります(親は写し取りません)
	 */
	public DBResouceValue(IDBResource resource) {
		// A null resource leaves every field at its default.
		if (resource == null) return;
		name = resource.getName();
		comment = resource.getComment();
		alias = resource.getAlias();
		if (resource.getProperties() != null) {
			// Cloning lets later changes to the resource's own Properties leave this copy
			// unchanged.
			properties = (Properties) resource.getProperties().clone();
		}
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUName() {
		return getName().toUpperCase();
	}

	public String getComment() {
		return comment == null ? "" : comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getAlias() {
		return alias == null ? "" : alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public boolean hasAlias() {
		return getAlias().length() > 0;
	}

	public void clearAlias() {
		alias = "";
	}

	public DBResouceValue getParent() {
		return parent;
	}

	public void setParent(DBResouceValue parent) {
		this.parent = parent;
	}

	public void setParent(INameFamily parent) {
		// Throws ClassCastException when the parent is not a DBResouceValue.
		this.parent = (DBResouceValue) parent;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * 名前＋コメント(例 EMP "社員")。コメントが無ければ名前だけ
	 */
	public String getNameWithComment() {
		return getNameWithComment(0);
	}

	/**
	 * 名前＋コメント。コメントはmaxCommentLength文字までに切り詰めます(0以下なら切り詰めない)
	 */
	public String getNameWithComment(int maxCommentLength) {
		String c = getComment();
		if (c.length() == 0) return getName();
		// This cuts characters, not bytes. For example, a comment of "Employee master" with a
		// limit of 8 gives EMP "Employee".
		if (maxCommentLength > 0 && c.length() > maxCommentLength) {
			c = c.substring(0, maxCommentLength);
		}
		return String.format("%s \"%s\"", getName(), c);
	}

	public String toString() {
		return getNameWithComment();
	}
}
