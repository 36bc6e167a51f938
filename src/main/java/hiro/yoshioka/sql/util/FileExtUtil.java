/*
 * Prints the file type that `FileExtentionType.parseByFile` detects for each of three fixed file
 * paths. It ignores its arguments and serves as a standalone check.
 */
package hiro.yoshioka.sql.util;

import hiro.yoshioka.util.FileExtentionType;

import java.io.File;

public class FileExtUtil {
	public static void main(String[] args) {
		String bmp = "/Users/sampleuser/Downloads/colorchar_adobe.bmp" ;
		String pdf = "/Users/sampleuser/tools/eclipse36/Eclipse.app/Contents/MacOS/blob/B__6208828401569426174.pdf" ;
		String txt = "/Users/sampleuser/tools/eclipse36/Eclipse.app/Contents/MacOS/blob/B__828135338622617229.bmp" ;

		System.out.println(FileExtentionType.parseByFile(new File(bmp)));
		System.out.println(FileExtentionType.parseByFile(new File(pdf)));
		System.out.println(FileExtentionType.parseByFile(new File(txt)));

	}
}
