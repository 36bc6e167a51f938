/*
 * Builds an image from a parsed XML node and renders it as an HTML img tag. The constructor copies
 * the size attributes, takes the first child's name as the format and the child's text as base64
 * content. toHtmlString calls decode to write the decoded bytes into a file under the given
 * directory, then points the tag at that file's URI.
 */
package hiro.yoshioka.sql.notes.ddl;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.UUID;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Picture extends PardefElement implements Serializable{

	private static final long serialVersionUID = 8396435261631891923L;

	String height;
	String width;
	String scaledheight;
	String scaledwidth;
	String format;


	/**
	 * Transient, so after deserialization it is null until decode runs again.
	 */
	private transient File decodedFile;

	//	<!ELEMENT picture (image)>
	//	<!ATTLIST picture
	//	height CDATA #IMPLIED		# 画像の高さ
	//	width CDATA #IMPLIED		# 画像の幅
	//	scaledheight CDATA #IMPLIED	# 表示する画像の高さ
	//	scaledwidth CDATA #IMPLIED	# 表示する画像の幅
	//	>
	//	<!ELEMENT image (pbm | gif | jpeg | png)>

	public Picture(final Node atts){

		final NamedNodeMap names = atts.getAttributes();
		this.height = Form.getAttrValueString(names, "height");
		this.width = Form.getAttrValueString(names, "width");
		this.scaledheight = Form.getAttrValueString(names, "scaledheight");
		this.scaledwidth = Form.getAttrValueString(names, "scaledwidth");

		// With no child node, the format and the text stay null.
		final Node f = atts.getFirstChild();
		if(f != null){
			this.setFormat(f.getNodeName());
			this.setCharactor(f.getTextContent());
		}
	}

	public void setFormat(final String format){
		this.format = format;
	}
	public String getFormat(){
		return this.format;
	}

	private void decode(final File imgDir ) throws IOException, MessagingException{
		// Returns early only when the text is empty and a file already exists; otherwise each call
		// writes a new file. A null text throws here, and toHtmlString catches that.
		if(this.charactors.length() == 0 && this.decodedFile != null){return;}
		// A random name avoids clashes in the shared directory; for example, a child named png
		// gives a name like <uuid>.png.
		this.decodedFile = new File(imgDir, UUID.randomUUID().toString()+"." + this.format);
		final FileOutputStream fo = new FileOutputStream(this.decodedFile);
		// The text is turned into UTF-8 bytes and read back through a base64-decoding stream.
		final InputStream in = MimeUtility.decode(new ByteArrayInputStream(this.charactors.getBytes("UTF-8")), "base64");
		final byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) != -1) {
			fo.write(buf, 0, len);
		}
		in.close();
		fo.flush();
		fo.close();
	}

	@Override
	public String toHtmlString(final ResultSetDataHolder rdh, final int row, final File imgDir) {
		try {
			this.decode(imgDir);
			if(this.decodedFile == null){return "no pircure";}
			// The size attributes appear only when set. A scaledwidth of 120 with an empty
			// scaledheight gives <img src="file:..." width=120 >.
			if( StringUtil.isEmpty(this.scaledheight)){
				if( StringUtil.isEmpty(this.scaledwidth)){
					return String.format("<img src=\"%s\" >", this.decodedFile.toURI() );
				}else{
					return String.format("<img src=\"%s\" width=%s >", this.decodedFile.toURI(), this.scaledwidth);
				}
			}else{
				if( StringUtil.isEmpty(this.scaledwidth)){
					return String.format("<img src=\"%s\" height=%s  >", this.decodedFile.toURI(), this.scaledheight);
				}else{
					return String.format("<img src=\"%s\"  height=%s width=%s >", this.decodedFile.toURI(),this.scaledheight, this.scaledwidth);
				}
			}

		} catch (final Exception e) {
			// Any failure in decoding or writing ends up here and falls through to the fixed
			// fallback text.
			e.printStackTrace();
		}
		return "no pircure";
	}

	@Override
	public void setCharactor(final String charctors) {
		super.setCharactor(charctors);
	}


	@Override
	public String itemToHtmlString() {
		// Returns a fixed label and does not decode anything.
		return "!!! Picture !!! ";
	}
}
