/*
 * Base of every wrapper. It holds one non-null API object and calls its methods by name through
 * reflection, choosing the first public method whose name and arity match and whose parameter
 * types accept the arguments' runtime classes. Primitive parameters are matched through their box
 * types. Lookups are cached for the whole process by class, name and argument classes, so repeat
 * calls skip the scan.
 */
package hiro.yoshioka.sql.notes.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Notes API(lotus.domino)のオブジェクトをリフレクションで操作するラッパーの基底です。<br>
 * Notes.jar/NCSO.jarは実行時にClassManagerで読み込むため、コンパイル時には参照しません。
 */
public abstract class WolfObject {

	/**
	 * Key format: for getView("x") on class C the key is "C#getView,java.lang.String"; a null
	 * argument adds ",null".
	 */
	private static final Map<String, Method> METHOD_CACHE = new ConcurrentHashMap<String, Method>();

	/** ラップしているNotes APIのオブジェクト */
	protected final Object fNotesObject;

	protected WolfObject(Object notesObject) {
		// Rejecting null here means every invoke and recycle has a target.
		if (notesObject == null) {
			throw new IllegalArgumentException("notes object is null");
		}
		fNotesObject = notesObject;
	}

	public Object getNotesObject() {
		return fNotesObject;
	}

	/**
	 * 名前と引数が合う公開メソッドを呼びます。該当するメソッドが無い場合はIllegalArgumentExceptionです。
	 */
	protected Object invoke(String name, Object... args) throws IllegalAccessException, InvocationTargetException {
		return invokeOn(fNotesObject, name, args);
	}

	static Object invokeOn(Object target, String name, Object... args) throws IllegalAccessException,
			InvocationTargetException {
		// When the target is a Class, its static method is called with a null receiver;
		// WolfSession.create relies on this for the factory class.
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		Method m = findMethod(c, name, args);
		return m.invoke(target instanceof Class ? null : target, args);
	}

	private static Method findMethod(Class<?> c, String name, Object[] args) {
		StringBuilder key = new StringBuilder(c.getName()).append('#').append(name);
		for (Object a : args) {
			key.append(',').append(a == null ? "null" : a.getClass().getName());
		}
		Method ret = METHOD_CACHE.get(key.toString());
		if (ret != null) return ret;
		// The first match in getMethods order wins, so when overloads accept the same arguments,
		// that order decides which one runs.
		for (Method m : c.getMethods()) {
			if (m.getName().equals(name) && accepts(m.getParameterTypes(), args)) {
				// Lets a public method declared by a non-public implementing class be invoked; the
				// boolean result is not checked.
				m.trySetAccessible();
				METHOD_CACHE.put(key.toString(), m);
				return m;
			}
		}
		throw new IllegalArgumentException("no method " + key);
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		// Arity must match exactly.
		if (types.length != args.length) return false;
		for (int i = 0; i < types.length; i++) {
			// null fits any reference parameter but no primitive one.
			if (args[i] == null) {
				if (types[i].isPrimitive()) return false;
			} else if (!box(types[i]).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> box(Class<?> c) {
		if (!c.isPrimitive()) return c;
		if (c == int.class) return Integer.class;
		if (c == boolean.class) return Boolean.class;
		if (c == long.class) return Long.class;
		if (c == double.class) return Double.class;
		if (c == short.class) return Short.class;
		if (c == float.class) return Float.class;
		if (c == byte.class) return Byte.class;
		// After the seven checks above, the only primitive left that can be a parameter type is
		// char.
		return Character.class;
	}

	protected String invokeString(String name, Object... args) throws IllegalAccessException,
			InvocationTargetException {
		Object o = invoke(name, args);
		// Any non-null result is turned into text by toString; null stays null.
		return o == null ? null : o.toString();
	}

	/**
	 * Notes APIのメモリを解放します
	 */
	public void recycle() throws IllegalAccessException, InvocationTargetException {
		invoke("recycle");
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + fNotesObject + "]";
	}
}
