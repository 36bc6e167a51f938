/*
 * Entry point for the wrappers. create calls the static createSession on a factory class supplied
 * at runtime. The session then hands out directory, database and exporter wrappers, all of which
 * route their calls through WolfObject.
 */
package hiro.yoshioka.sql.notes.reflect;

import java.lang.reflect.InvocationTargetException;

/**
 * lotus.domino.Session のラッパー
 */
public class WolfSession extends WolfObject {

	public WolfSession(Object session) {
		super(session);
	}

	/**
	 * NotesFactory.createSession(host, user, password) でセッションを作ります。hostが空ならローカルのセッションです。
	 */
	public static WolfSession create(Class<?> notesFactory, String host, String user, String password)
			throws IllegalAccessException, InvocationTargetException {
		// Passing the Class makes invokeOn call the static method. The lookup needs a
		// three-parameter createSession whose reference types accept the host, user and password
		// values.
		return new WolfSession(invokeOn(notesFactory, "createSession", host, user, password));
	}

	public String getPlatform() throws IllegalAccessException, InvocationTargetException {
		return invokeString("getPlatform");
	}

	public String getNotesVersion() throws IllegalAccessException, InvocationTargetException {
		return invokeString("getNotesVersion");
	}

	public String getUserName() throws IllegalAccessException, InvocationTargetException {
		return invokeString("getUserName");
	}

	public WolfDBDirectory getDbDirectory(String server) throws IllegalAccessException, InvocationTargetException {
		// The result is wrapped directly, so a null result throws IllegalArgumentException from
		// the WolfObject constructor.
		return new WolfDBDirectory(invoke("getDbDirectory", server));
	}

	/**
	 * @return 開けない(見つからない)場合はnull
	 */
	public WolfDatabase getDatabase(String server, String filePath) throws IllegalAccessException,
			InvocationTargetException {
		// Boolean.FALSE selects the three-argument getDatabase overload whose last parameter is a
		// boolean; a null result is returned as null.
		Object db = invoke("getDatabase", server, filePath, Boolean.FALSE);
		return db == null ? null : new WolfDatabase(db);
	}

	public WolfDxlExporter createDxlExporter() throws IllegalAccessException, InvocationTargetException {
		return new WolfDxlExporter(invoke("createDxlExporter"));
	}
}
