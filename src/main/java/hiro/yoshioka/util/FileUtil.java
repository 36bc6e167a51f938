/*
 * Static helpers read files into bytes, text or lines, save a serialized object and clean file
 * names for Windows. An instance names a classpath resource next to a given class and opens it as
 * a buffered stream.
 */
package hiro.yoshioka.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ファイル操作のユーティリティ。インスタンスはクラスと同じ場所にあるリソースを読みます。
 */
public class FileUtil {

	protected static Log fLogger = LogFactory.getLog(FileUtil.class);

	/** 一時ファイルのフォルダ */
	public static final File TMP_DIR = new File(System.getProperty("java.io.tmpdir"));

	private final Class<?> fClass;

	private final String fResourceName;

	/**
	 * @param clazz
	 *            リソースと同じパッケージのクラス
	 * @param resourceName
	 *            リソース名(例: sample.xls)
	 */
	public FileUtil(Class<?> clazz, String resourceName) {
		fClass = clazz;
		fResourceName = resourceName;
	}

	/**
	 * リソースのストリーム。リソースが無い場合は null
	 */
	public BufferedInputStream getStream() {
		// Class.getResourceAsStream looks up a relative name in the class's own package and
		// returns null when the resource is missing.
		java.io.InputStream in = fClass.getResourceAsStream(fResourceName);
		return in == null ? null : new BufferedInputStream(in);
	}

	public static byte[] getBytes(File file) throws IOException {
		// Reads the whole file into memory, so it suits small files only.
		return Files.readAllBytes(file.toPath());
	}

	/** 既定の文字コードで読んだファイルの内容 */
	public static String getText(File file) throws IOException {
		return new String(getBytes(file), Charset.defaultCharset());
	}

	public static String getText(File file, String encoding) throws IOException {
		// An unknown encoding name throws UnsupportedEncodingException, which is an IOException.
		return new String(getBytes(file), encoding);
	}

	/**
	 * 既定の文字コードで読んだファイルの行。読めない場合は空の配列
	 */
	public static String[] getTexts(File file) {
		try {
			// Bytes that cannot be decoded also throw an IOException, so they too give an empty
			// array.
			List<String> lines = Files.readAllLines(file.toPath(), Charset.defaultCharset());
			return lines.toArray(new String[lines.size()]);
		} catch (IOException e) {
			fLogger.warn("", e);
			return StringUtil.EMPTY_STRING_ARRAY;
		}
	}

	/**
	 * オブジェクトを直列化して保存します。
	 */
	public static boolean save(File file, Object object) throws IOException {
		// The object must be serializable or writeObject throws. Closing the stream flushes the
		// buffered bytes to the file.
		ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		try {
			out.writeObject(object);
		} finally {
			out.close();
		}
		// Returns true whenever no exception was thrown.
		return true;
	}

	/**
	 * Windows のファイル名に使えない文字(\ / : * ? " &lt; &gt; |)を replacement に置き換えます。
	 */
	public static String renameForWindows(String name, String replacement) {
		// The backslash is escaped twice in the pattern. For example, "a:b?.txt" with "_" gives
		// "a_b_.txt". replacement follows replaceAll rules, so "$" and "\" in it have special
		// meaning.
		return name.replaceAll("[\\\\/:*?\"<>|]", replacement);
	}
}
