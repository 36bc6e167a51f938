/*
 * Walks the databases of a directory: call getFirstDatabase, then getNextDatabase repeatedly until
 * it returns null. getNextDatabase takes no argument, so the position is kept by the wrapped
 * object.
 */
package hiro.yoshioka.sql.notes.reflect;

import java.lang.reflect.InvocationTargetException;

/**
 * lotus.domino.DbDirectory のラッパー
 */
public class WolfDBDirectory extends WolfObject {

	public WolfDBDirectory(Object dbDirectory) {
		super(dbDirectory);
	}

	/**
	 * @param type DbDirectoryのファイル種別(1247: DATABASE)
	 * @return 無ければnull
	 */
	public WolfDatabase getFirstDatabase(int type) throws IllegalAccessException, InvocationTargetException {
		// wrap turns a null result into null instead of letting the WolfObject constructor reject
		// it.
		return WolfDatabase.wrap(invoke("getFirstDatabase", type));
	}

	/**
	 * @return 無ければnull
	 */
	public WolfDatabase getNextDatabase() throws IllegalAccessException, InvocationTargetException {
		return WolfDatabase.wrap(invoke("getNextDatabase"));
	}
}
