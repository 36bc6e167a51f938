package hiro.yoshioka.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * ファイル先頭の内容(マジックナンバー)から判定するファイルの種類
 */
public enum FileExtentionType {
	PDF("pdf", "%PDF"),
	GIF("gif", "GIF8"),
	PNG("png", "PNG\r\n\u001a\n"),
	JPG("jpg", "JFIF", "Exif"),
	ZIP("zip", "PK\u0003\u0004"),
	BMP("bmp", "BM");

	private final String fName;

	private final String[] fMagics;

	private FileExtentionType(String name, String... magics) {
		fName = name;
		fMagics = magics;
	}

	/** 拡張子 */
	public String getName() {
		return fName;
	}

	/**
	 * ファイル先頭の文字列から判定します。ASCII 以外のバイトが文字化けしていても判定できるよう、
	 * 先頭12文字以内にある識別文字列で判定します(BMP は先頭のみ)。
	 * 
	 * @return 判定できない場合 null
	 */
	public static FileExtentionType parse(String head) {
		if (head == null) {
			return null;
		}
		for (FileExtentionType type : values()) {
			for (String magic : type.fMagics) {
				int idx = head.indexOf(magic);
				if (idx == 0 || (idx > 0 && idx < 12 && type != BMP)) {
					return type;
				}
			}
		}
		return null;
	}

	/**
	 * ファイルの先頭256バイトから判定します。
	 * 
	 * @return 判定できない、または読めない場合 null
	 */
	public static FileExtentionType parseByFile(File file) {
		byte[] buf = new byte[256];
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			int len = in.read(buf);
			return len <= 0 ? null : parse(new String(buf, 0, len, StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
