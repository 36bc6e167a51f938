/*
 * Wraps an item. getType maps the API's int type through ItemType.parse, and isIgnoreItem and
 * isRichText both build on it. Rich-text items can also be rendered as escaped HTML text or have
 * their file attachments extracted to a directory.
 */
package hiro.yoshioka.sql.notes.reflect;

import hiro.yoshioka.sql.resource.notes.ItemType;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * lotus.domino.Item (RichTextItem) のラッパー
 */
public class WolfItem extends WolfObject {

	/** 値として扱えない(設計要素や署名などの)アイテムの種別 */
	static final Set<ItemType> IGNORE_TYPES = EnumSet.of(ItemType.ERRORITEM, ItemType.UNAVAILABLE, ItemType.SIGNATURE,
			ItemType.ICON, ItemType.USERDATA, ItemType.QUERYCD, ItemType.ACTIONCD, ItemType.ASSISTANTINFO,
			ItemType.VIEWMAPDATA, ItemType.VIEWMAPLAYOUT, ItemType.LSOBJECT, ItemType.COLLATION,
			ItemType.EMBEDDEDOBJECT, ItemType.OTHEROBJECT, ItemType.HTML);

	/** EmbeddedObject.EMBED_ATTACHMENT */
	static final int EMBED_ATTACHMENT = 1454;

	public WolfItem(Object item) {
		super(item);
	}

	public String getName() throws IllegalAccessException, InvocationTargetException {
		return invokeString("getName");
	}

	public ItemType getType() throws IllegalAccessException, InvocationTargetException {
		return ItemType.parse((Integer) invoke("getType"));
	}

	public boolean isIgnoreItem() throws IllegalAccessException, InvocationTargetException {
		// Each call makes a fresh reflective getType call; nothing is cached.
		return IGNORE_TYPES.contains(getType());
	}

	public boolean isRichText() throws IllegalAccessException, InvocationTargetException {
		return getType() == ItemType.RICHTEXT;
	}

	/**
	 * リッチテキストの文字列をHTMLにします(特殊文字をエスケープし、改行を&lt;br&gt;にする)
	 */
	public String getRichText2HtmlString() throws IllegalAccessException, InvocationTargetException {
		String text = invokeString("getText");
		// A null text gives null rather than "".
		if (text == null) return null;
		// & is escaped first so later entities are not escaped twice. Quotes are escaped as well,
		// and \r\n is matched before \r or \n, so "a\r\nb" gives "a<br>b" rather than two breaks.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replaceAll("\r\n|\r|\n", "<br>");
	}

	/**
	 * リッチテキストの添付ファイルをoutDirに書き出します
	 * 
	 * @return 書き出したファイル。リッチテキストでない場合はnull
	 */
	public List<File> saveAttachment(File outDir) throws IllegalAccessException, InvocationTargetException {
		// null here means not rich text, which is different from an empty list: rich text with no
		// attachments.
		if (!isRichText()) return null;
		List<File> ret = new ArrayList<File>();
		for (Object eo : (Vector<?>) invoke("getEmbeddedObjects")) {
			// Only attachments are extracted; other embedded objects are skipped but still
			// recycled below.
			if (((Integer) invokeOn(eo, "getType")).intValue() == EMBED_ATTACHMENT) {
				// The directory is created only when there is an attachment to write.
				outDir.mkdirs();
				// Only the last name part of the source is kept, so "dir/report.pdf" becomes
				// outDir/report.pdf, and attachments sharing a file name map to the same path.
				File f = new File(outDir, new File(String.valueOf(invokeOn(eo, "getSource"))).getName());
				invokeOn(eo, "extractFile", f.getAbsolutePath());
				ret.add(f);
			}
			// Every embedded object is recycled after use, attachment or not.
			invokeOn(eo, "recycle");
		}
		return ret;
	}
}
