/*
 * Loads classes from jar files added at run time, through one cached URLClassLoader whose parent
 * is this class's own loader. add_lib records each jar URL once and drops the cached loader, so
 * the next lookup builds a fresh loader over every URL added so far. getClassForName initializes
 * the class and turns any failure into null. getClassInstanceOf loads classes without initializing
 * them and keeps only concrete implementations of the given type.
 */
package hiro.yoshioka.classmanager;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 追加したJarファイルからクラスを読み込みます(JDBCドライバ、Notes.jar など)。
 */
public class ClassManager {

	protected static Log fLogger = LogFactory.getLog(ClassManager.class);

	private final List<URL> fUrls = new ArrayList<URL>();

	private URLClassLoader fLoader;

	/**
	 * Jarファイルを読み込み先に加えます。
	 */
	public void add_lib(File jarFile) {
		URL url;
		try {
			// The absolute path is used so that a relative and an absolute File for the same jar
			// give equal URLs and the contains check drops the duplicate.
			url = jarFile.getAbsoluteFile().toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(jarFile.toString(), e);
		}
		if (!fUrls.contains(url)) {
			fUrls.add(url);
			// Clearing the cache makes getLoader build a new loader that includes this URL; a jar
			// that is already listed leaves the loader as it is.
			fLoader = null;
		}
	}

	private ClassLoader getLoader() {
		if (fLoader == null) {
			fLoader = new URLClassLoader(fUrls.toArray(new URL[fUrls.size()]), ClassManager.class.getClassLoader());
		}
		return fLoader;
	}

	/**
	 * @return 読み込めない場合は null
	 */
	public Class<?> getClassForName(String className) {
		try {
			return Class.forName(className, true, getLoader());
		} catch (Throwable e) {
			fLogger.warn("class not found [" + className + "]", e);
			return null;
		}
	}

	/**
	 * classNames のうち、type を実装する具象クラスの名前を返します。読み込めないクラスは除きます。
	 */
	public List<String> getClassInstanceOf(Class<?> type, String[] classNames) {
		List<String> ret = new ArrayList<String>();
		for (String name : classNames) {
			try {
				// Passing false for initialization means static initializers do not run just to
				// test a class's type.
				Class<?> c = Class.forName(name, false, getLoader());
				if (type.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())) {
					ret.add(name);
				}
			} catch (Throwable e) {
				// 依存クラスが無いなどで読み込めないクラスは対象外
			}
		}
		return ret;
	}
}
