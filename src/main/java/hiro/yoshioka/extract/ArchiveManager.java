/*
 * Lists the names of non-directory entries in a zip or jar file whose full path matches a regular
 * expression. The archive is always closed before the method returns or throws.
 */
package hiro.yoshioka.extract;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * アーカイブ(jar, zip)の中のエントリを調べます。
 */
public class ArchiveManager {

	/**
	 * 名前が正規表現に一致するエントリの名前(例: org/h2/Driver.class)を返します。
	 */
	public String[] lookup2Strings(File archive, String regex) throws IOException {
		List<String> ret = new ArrayList<String>();
		ZipFile zip = new ZipFile(archive);
		try {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				// String.matches must match the whole entry name, so a pattern needs a leading
				// ".*" to find a class in any package.
				if (!entry.isDirectory() && entry.getName().matches(regex)) {
					ret.add(entry.getName());
				}
			}
		} finally {
			// The finally block also closes the archive when an invalid pattern throws
			// PatternSyntaxException inside the loop.
			zip.close();
		}
		return ret.toArray(new String[ret.size()]);
	}
}
