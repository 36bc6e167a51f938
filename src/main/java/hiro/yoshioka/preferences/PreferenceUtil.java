/*
 * Static helpers around the plugin's preference store, which every accessor fetches fresh from
 * Activator.getDefault(). Most getters return the stored value when the key is known and fall back
 * to the store default otherwise; the variants taking ignoreStoreDefault return null for unknown
 * keys instead. The class also builds JDBC connection Properties, seeds the SQL template store
 * from a bundled templates.xml, keeps a static per-key cache of SWT Colors, and copies, saves or
 * loads objects through Java serialization or XMLEncoder/XMLDecoder.
 */
package hiro.yoshioka.preferences;

import hiro.yoshioka.ast.sql.util.ASTFormatingInfo;
import hiro.yoshioka.sql.params.DBConnectionInitialItem;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.util.FileUtil;
import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.wolfdbmanager.Activator;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateReaderWriter;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class PreferenceUtil {
	protected static Log fLogger = LogFactory.getLog(PreferenceUtil.class.getClass());
    private static	DBRoot fDefaultRoot = null;
    private static	DBRoot fDefaultEditorRoot = null;
    public static Properties getHSQLMirrorConnectProperties(){
    	Properties info = new Properties();
    	info.put("url","jdbc:hsqldb:hsql://127.0.0.1:"+getString("HSQL_PORT"));
    	info.put("user", "sa");
    	info.put("password", "");
    	return info;
    }
    /**
     * Returns null when no item is selected. internal_logon is added only when it has
     * non-whitespace text, so "  " is left out.
     */
    public static Properties getConnectProperties(DBConnectionInitialItem selectedItem){
    	if(selectedItem != null){
    		Properties info = new Properties();
    		info.put("url",selectedItem.fURL);
    		info.put("user", selectedItem.fUser);
    		info.put("password", selectedItem.fPassWord);
    		if((selectedItem.fInternalLogon != null) && (selectedItem.fInternalLogon.trim().length() != 0)){
    			info.put("internal_logon", selectedItem.fInternalLogon);
    		}
    		return info;
    	}
    	return null;
    }

	/**
	 * Only the first FontData of the stored array is used. If the key is unknown or reading it
	 * throws, the store's default font array is used instead.
	 */
	static public FontData getFont(String name){
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		try{
			if (store.contains(name)) {
				return PreferenceConverter.getFontDataArray(store,name)[0];
			}
		}catch(Exception e){
			fLogger.error("getInt["+name+"]store[" + store + "]",e);
		}
		return PreferenceConverter.getDefaultFontDataArray(store,name)[0];
	}
	/**
	 * Any exception while reading the stored int is logged and the store default is returned.
	 */
	static public int getInt(String name){
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		try{
			if (store.contains(name)) {
				return store.getInt(name);
			}
		}catch(Exception e){
			fLogger.error("getInt["+name+"]store[" + store + "]",e);
		}
		return store.getDefaultInt(name);
	}

	/**
	 * Delegates to createColor, so repeated calls for the same key return the same cached Color
	 * even when a different Display is passed.
	 */
	public static Color getColor(String key, Display display){
		IPreferenceStore store =
			Activator.getDefault().getPreferenceStore();
		return createColor(store,key,display);
	}

	static public boolean getBoolean(String name){
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		try{
			if (store.contains(name)) {
				return store.getBoolean(name);
			}
		}catch(Exception e){
			fLogger.error("getBooleant["+name+"]store[" + store + "]",e);
		}
		return store.getDefaultBoolean(name);
	}
	/**
	 * A new TemplateStore is built on every call. If loading finds no templates, the bundled
	 * templates.xml is read and saved back under SQL_TEMPLATES, so later loads find them in the
	 * store. Read or save failures are only printed, and the store is still returned, possibly
	 * empty.
	 */
	static public TemplateStore getTemplateStore(){
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		TemplateStore templateStore = new TemplateStore(store,"SQL_TEMPLATES"); //$NON-NLS-1$
		try{
			templateStore.load();
			if(templateStore.getTemplates().length == 0){
				try {
					TemplateReaderWriter reader = new TemplateReaderWriter();
					// The resource is located through FileUtil relative to this class.
					BufferedInputStream input = new FileUtil(PreferenceUtil.class, "templates.xml").getStream();
					try {
			            final TemplatePersistenceData[] datas = reader.read(input, null);
			     		for (int i= 0; i < datas.length; i++) {
			    	         final TemplatePersistenceData data= datas[i];
			    	         templateStore.add(data);
		    		    }
			     		templateStore.save();
					}finally{
						try {
							input.close();
						}catch (IOException x) { }
					}
				}catch(Exception ee){
					ee.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return templateStore;
	}

	static public String getString(String name){
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		if (store.contains(name))
			return store.getString(name);
		return store.getDefaultString(name);
	}
	/**
	 * IPreferenceStore.contains is also true for keys that only have a default. Either that
	 * default or the explicitly stored value is returned. Null means the key is wholly unknown.
	 */
	static public String getString(String name, boolean ignoreStoreDefault){
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		if (store.contains(name)){
			if(store.isDefault(name) || ignoreStoreDefault){
				return store.getDefaultString(name);
			}else{
				return store.getString(name);
			}
		}
		return null;
	}
	static public RGB getRGB(String key)
	{
		return getRGB(key,false);
	}

	/**
	 * Follows the same rule as getString(String, boolean): the default color is returned when the
	 * key is at its default or when asked to ignore the stored value, and null when the key is
	 * unknown.
	 */
	static public RGB getRGB(String key ,boolean ignoreStoreDefault){
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		if(store.contains(key)){
			if(store.isDefault(key) || ignoreStoreDefault){
				return PreferenceConverter.getDefaultColor(store, key);
			}else{
				return PreferenceConverter.getColor(store, key);
			}
		}
		return null;
	}
	/**
	 * Deep copy by serializing target to a byte array and reading it back, so every object in its
	 * graph must be Serializable. On any failure the stack trace is printed and null is returned.
	 */
	static public Object copyObject(Object target){
		ObjectOutputStream out = null ;
		ObjectInputStream in = null;
		Object newObject = null ;
		try{
			ByteArrayOutputStream bout = new ByteArrayOutputStream() ;
			out = new ObjectOutputStream(bout);
			out.writeObject(target);
			out.flush();
			byte  bytes[] = bout.toByteArray();
			in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			newObject = in.readObject();
		}catch(Exception e){
			e.printStackTrace();
		} finally {
			try{
				if(in  != null)
					in.close();
				if(out != null)
					out.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return newObject;
	}
	/**
	 * The thread's context class loader is switched to this class's loader while the encoder
	 * writes, then set back after close. Any Throwable makes the method return false, and true
	 * means the encoder was closed.
	 */
	static public boolean saveXML(File f,Object saveObject){
		XMLEncoder encoder = null;
		try{
			fLogger.info("save file->"+f);
			ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
			ClassLoader newLoader = PreferenceUtil.class.getClassLoader();
			Thread.currentThread().setContextClassLoader(newLoader);
			encoder = new XMLEncoder(
					new BufferedOutputStream(
							new FileOutputStream(f)
							)
					);
			encoder.writeObject(saveObject);
			encoder.close();
			Thread.currentThread().setContextClassLoader(oldLoader);
		}catch(Throwable e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns null only when the file cannot be opened. Other exceptions from readObject are not
	 * caught here, and the decoder is closed in every case once it exists.
	 */
	static public Object readObjectXML(File f){
		XMLDecoder decoder = null;
		try{
			decoder = new XMLDecoder(
					new BufferedInputStream(
							new FileInputStream(f)
							)
					);
			return decoder.readObject();
		}catch (FileNotFoundException e0) {
				e0.printStackTrace();
				return null;
		}finally{
			if (decoder != null) {
				decoder.close();
			}
		}
	}
	/**
	 * Exceptions from writing are logged and turn into false. An IOException from close in the
	 * finally block is thrown to the caller instead.
	 */
	static public boolean save(File f,Object saveObject) throws IOException {
	    ObjectOutputStream out = null;
	    try {
		    out = new ObjectOutputStream (new FileOutputStream(f));
		    out.writeObject(saveObject);
	    }catch(Exception e){
	    	fLogger.error(e);
	    	return false;
	    } finally {
	    	if(out != null)
		    	out.close();
	    }
	    return true;
	}
	/**
	 * Closing the ObjectInputStream also closes the caller's stream. A failed close returns null
	 * from the finally block, discarding an object that was already read.
	 */
	static public Object readObject(BufferedInputStream stream) {
	    Object nObject = null;
	    ObjectInputStream in = null;
	    try {
	    	in = new ObjectInputStream(stream);
	    	nObject = in.readObject();
	  	} catch (Exception e) {
	  		fLogger.error("Deserialize error",e);
	  		return null;
	  	} finally {
	  		if (in != null){
	  			try {
	  				in.close();
	  			} catch (IOException e) {
					return null;
				}
	  		}
	  	}
	  	return nObject;
	}

	/**
	 * A missing path or a directory yields null without opening anything. Deserialization errors
	 * are logged only at trace level without the exception and also yield null.
	 */
	static public Object readObject(File f){
		ObjectInputStream in = null;
		try{
			if(!f.exists() || !f.isFile()){
				fLogger.trace("File Not Found or Not File ["+f.getAbsolutePath()+"]");
				return null;
			}
			in = new ObjectInputStream(new FileInputStream(f));
			return in.readObject();
		}catch(Exception e){
			fLogger.trace("Deserialize error");
			return null;
		}finally{
			if (in !=null){
				try {
					in.close();
				} catch (IOException e) {
					return null;
				}
			}
		}
	}

	/**
	 * filename is a preference key, and its stored or default value is used as the path.
	 */
	public static File getFileByString(String filename) {
		return new File(PreferenceUtil.getString(filename));
	}

	/**
	 * Builds formatter settings from preferences. The stored COLUMN_MODE is shifted by one, so a
	 * stored 0 becomes mode 1. max_col_len is always 180 whatever the preferences hold.
	 */
	public static ASTFormatingInfo getFormatterInfo(String input){
		ASTFormatingInfo info = new ASTFormatingInfo(input);
		info.setIndentInfo(getBoolean("BOOLEAN_INDENT_BY_TAB"), getInt("INDENT_NUM"));
		info.col_num = getInt("COLUMN_NUM");
		info.mode = getInt("COLUMN_MODE") + 1;
		info.left = getBoolean("BOOLEAN_ALIGHN_LEFT");
		info.setExpandDecode(getBoolean("BOOLEAN_DECODE_CARE"));
		info.setContinuingBlank2aBlank(getBoolean("BOOLEAN_CONTINUING_BLANK_2_BLANK"));
		info.setSelectColumnCommentOn(getBoolean("BOOLEAN_LEAVE_COLUMN_COMMENT"));
		info.max_col_len = 180;
		return info;
	}

	// Colors created from preferences, cached per key
	private static HashMap<String,Color>  disposeColorMap = new HashMap<String,Color>();
	/**
	 * The cache is checked before the store, so a key's first resolved color stays in use even if
	 * the preference changes later. Only non-null colors are cached, so a key with no color is
	 * looked up again on every call.
	 */
	private static Color createColor(IPreferenceStore store, String s, Display display) {
		if(disposeColorMap.containsKey(s)){
			return disposeColorMap.get(s);
		}
		RGB rgb=null;
		if (store.contains(s)) {
			if(store.isDefault(s)){
				rgb = PreferenceConverter.getDefaultColor(store, s);
			}else{
				rgb = PreferenceConverter.getColor(store, s);
			}
			if(rgb !=null){
				Color c =new Color(display, rgb);
				disposeColorMap.put(s, c);
				return c;
			}
		}
		return null;
	}
	/**
	 * Each setter writes straight to the plugin store; persisting the store is left to the store
	 * itself.
	 */
	public static void setInt(String key, int state) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue(key, state);
	}
	public static void setRGBString(String key, RGB rgb) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// Stores the color as comma-separated components, so RGB(255, 0, 128) is written as
		// "255,0,128".
		store.setValue(key,rgb.red+","+rgb.green+","+rgb.blue);
	}
	public static void setString(String key, String string) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue(key ,string);
	}
	public static void setBoolean(String key, boolean bool) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		store.setValue(key ,bool);
	}
	/**
	 * Only the exact, case-sensitive names Black, Red and White map to a color. Any other value,
	 * including an unset one, gives null.
	 */
	public static Color getStatusForeground(){
		String colorName = getString("STATUS_FORE_COLOR");
		if("Black".equals(colorName)) return ColorConstants.black;
		else if("Red".equals(colorName)) return ColorConstants.red;
		else if("White".equals(colorName)) return ColorConstants.white;
		return null;
	}
	/**
	 * Returns null when the preference is empty according to StringUtil.isEmpty.
	 */
	public static String [] getExternalJars() {
		String jars = getString("RHINO_EXTERNAL_JARS");
		if(StringUtil.isEmpty(jars)){
			return null;
		}
		// Splits on the platform path separator, so on Unix "a.jar:b.jar" yields two entries.
		return jars.split(File.pathSeparatorChar+"");
	}

}
