/*
 * Reflective wrapper around a database object. Plain getters forward to same-named methods through
 * WolfObject.invoke, and list getters wrap each Vector element in a WolfForm or WolfView. search
 * looks up its target method directly instead. getACL reads the roles, then walks the entries from
 * first to next, converting levels and user types through LevelType and UserType into an ACL named
 * after the database title.
 */
package hiro.yoshioka.sql.notes.reflect;

import hiro.yoshioka.sql.notes.ddl.ACL;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * lotus.domino.Database のラッパー
 */
public class WolfDatabase extends WolfObject {

	public WolfDatabase(Object database) {
		super(database);
	}

	static WolfDatabase wrap(Object database) {
		return database == null ? null : new WolfDatabase(database);
	}

	public String getTitle() throws IllegalAccessException, InvocationTargetException {
		return invokeString("getTitle");
	}

	public String getCategories() throws IllegalAccessException, InvocationTargetException {
		return invokeString("getCategories");
	}

	public String getFilePath() throws IllegalAccessException, InvocationTargetException {
		return invokeString("getFilePath");
	}

	public String getFileName() throws IllegalAccessException, InvocationTargetException {
		return invokeString("getFileName");
	}

	public String getTemplateName() throws IllegalAccessException, InvocationTargetException {
		return invokeString("getTemplateName");
	}

	public String getServer() throws IllegalAccessException, InvocationTargetException {
		return invokeString("getServer");
	}

	/**
	 * 現在のユーザーのアクセスレベル(LevelTypeの値)
	 */
	public Integer getCurrentAccessLevel() throws IllegalAccessException, InvocationTargetException {
		// A null result passes through as null; any non-Integer result fails the cast.
		return (Integer) invoke("getCurrentAccessLevel");
	}

	public boolean isOpen() throws IllegalAccessException, InvocationTargetException {
		// A null or non-Boolean result reads as false.
		return Boolean.TRUE.equals(invoke("isOpen"));
	}

	public void open() throws IllegalAccessException, InvocationTargetException {
		invoke("open");
	}

	public List<WolfForm> getForms() throws IllegalAccessException, InvocationTargetException {
		List<WolfForm> list = new ArrayList<WolfForm>();
		// Elements are wrapped in the order the Vector returns them.
		for (Object form : (Vector<?>) invoke("getForms")) {
			list.add(new WolfForm(form));
		}
		return list;
	}

	public List<WolfView> getViews() throws IllegalAccessException, InvocationTargetException {
		List<WolfView> list = new ArrayList<WolfView>();
		for (Object view : (Vector<?>) invoke("getViews")) {
			list.add(new WolfView(view));
		}
		return list;
	}

	/**
	 * @return 無ければnull
	 */
	public WolfView getView(String name) throws IllegalAccessException, InvocationTargetException {
		Object view = invoke("getView", name);
		return view == null ? null : new WolfView(view);
	}

	/**
	 * 検索式に合うドキュメントを最大max件(0なら全件)取り出します
	 */
	public WolfDocumentCollection search(String formula, int max) throws IllegalAccessException,
			InvocationTargetException {
		// Picks the first public method named search with three parameters, whatever their types,
		// so the generic name-and-type lookup in WolfObject is not used here. max is autoboxed to
		// Integer for the int parameter.
		for (java.lang.reflect.Method m : fNotesObject.getClass().getMethods()) {
			// search(String, DateTime, int): DateTimeはnull(日付で絞らない)
			if ("search".equals(m.getName()) && m.getParameterTypes().length == 3) {
				m.trySetAccessible();
				return new WolfDocumentCollection(m.invoke(fNotesObject, formula, null, max));
			}
		}
		// Reached only when the wrapped class has no three-parameter search method.
		throw new IllegalArgumentException("no method search(String,DateTime,int)");
	}

	public WolfDocument getDocumentByUNID(String unid) throws IllegalAccessException, InvocationTargetException {
		return WolfDocument.wrap(invoke("getDocumentByUNID", unid));
	}

	public WolfNoteCollection createNoteCollection(boolean selectAllFlag) throws IllegalAccessException,
			InvocationTargetException {
		return new WolfNoteCollection(invoke("createNoteCollection", selectAllFlag));
	}

	/**
	 * アクセス制御リストを読み込みます
	 */
	public ACL getACL() throws IllegalAccessException, InvocationTargetException {
		Object acl = invoke("getACL");
		// The ACL is named after the title, which costs one more reflective call.
		ACL ret = new ACL(getTitle());
		for (Object role : (Vector<?>) invokeOn(acl, "getRoles")) {
			ret.addRole(String.valueOf(role));
		}
		// getNextEntry takes the current entry and returns the one after it; the loop ends when it
		// returns null.
		for (Object entry = invokeOn(acl, "getFirstEntry"); entry != null; entry = invokeOn(acl, "getNextEntry",
				entry)) {
			List<String> roles = new ArrayList<String>();
			for (Object role : (Vector<?>) invokeOn(entry, "getRoles")) {
				roles.add(String.valueOf(role));
			}
			ret.addEntry(String.valueOf(invokeOn(entry, "getName")),
					LevelType.parse((Integer) invokeOn(entry, "getLevel")),
					UserType.parse((Integer) invokeOn(entry, "getUserType")), roles);
		}
		// By now every role and entry has been converted into Strings and parsed enums in ret, so
		// ret holds nothing from the ACL object being recycled.
		invokeOn(acl, "recycle");
		return ret;
	}
}
