/*
 * Turns a size spec into a browser window size: either two comma-separated numbers, or the name or
 * info text of a DisplayResolution constant. The constructor tries the number pattern first and
 * otherwise looks up the enum, so only one of the two forms is stored. The getters prefer the
 * enum's sizes when one was found, getDimension wraps them for Selenium, and isMaximize flags the
 * size-less constant.
 */
package hiro.yoshioka.selenium;

import hiro.yoshioka.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openqa.selenium.Dimension;

/**
 * 画面サイズを管理するクラス
 */
public class WindowSize {

	// 幅
	private int width;
	// 高さ
	private int height;
	// 表示解像度
	public DisplayResolution display_resolution;

	/**
	 * 表示解像度
	 */
	public enum DisplayResolution {
		/**
		 * Sizes are held as strings and turned into ints by WindowSize's getters. VGA and SVGA
		 * share one info string, so parse by that string returns VGA, the one declared first.
		 */
		HVGA("480", "320", "iPhone, 3G, 3GS"),
		VGA("640", "480", "DOS/V"),
		WVGA("800", "480", "Nexus One"),
		SVGA("800", "600", "DOS/V"),
		XGA("1024", "768", "IBM PS/2"),
		HD720p("1280", "720", "HD (720p)"),
		WXGA("1280", "768", "B5サイズ程度のノートパソコン"),
		XGAplus("1152", "864", "XGA+"),
		iPhone6("1334", "750", "iPhone6"),
		WXGAWideXGA("1280", "800", "WXGA (Wide XGA)"),
		HD("1366", "768", "2008年ノートパソコン"),
		FWXGAFull_WXGA("1366", "768", "FWXGA (Full-WXGA)"),
		SXGA("1280", "1024", "SXGA"),
		SXGAplus("1400", "1050", "SXGA+"),
		FHD("1920", "1080", "一般的なディスプレイ"),
		// 最大化（幅・高さは持たない）
		Maximize("", "", "");

		// 幅
		public String width;
		// 高さ
		public String height;
		// 情報
		public String info;
		
		private DisplayResolution(String width, String height, String info)
		{
			this.width = width;
			this.height = height;
			this.info = info;
		}

		public String getWidth() {
			return width;
		}

		public String getHeight() {
			return height;
		}

		public String getInfo() {
			return info;
		}
		


		/**
		 * 名前（大文字小文字を区別しない）または情報文字列から表示解像度を取得する。
		 * "max" / "maximize" の場合は Maximize を返す。
		 * @param itypeString 解像度の名前または情報文字列
		 * @return 該当する表示解像度（該当なしの場合は null）
		 */
		public static DisplayResolution parse(String itypeString) {
			
			// Checked before the loop because the name test alone would not match the short
			// spelling "max".
			if ( itypeString.equalsIgnoreCase("max") 
					|| itypeString.equalsIgnoreCase("maximize") ) {
				return Maximize;
			}
			
			for (DisplayResolution me : DisplayResolution.values() ) {
				
				if ( me.name().equalsIgnoreCase(itypeString) ) {
					return me;
				}
				
				// Info text must match exactly, unlike the case-insensitive name test above.
				if ( me.getInfo().equals(itypeString) ) {
					return me;
				}
				
			}
			
			return null;
		}

	}
	
	/**
	 * Allows spaces, but not tabs, around each number and the comma; compiled again for every
	 * instance.
	 */
	Pattern p1 = Pattern.compile("[ ]*(\\d+)[ ]*,[ ]*(\\d+)[ ]*");
	
	/**
	 * コンストラクタ
	 * @param target "幅,高さ" 形式、または表示解像度の名前
	 */
	WindowSize(String target) {
		
		Matcher m = p1.matcher(target);
		
		// find accepts a match anywhere in the text, so "size 1024 , 768" gives width 1024 and
		// height 768 and leaves display_resolution null.
		if ( m.find() ) {
			this.width = StringUtil.parseIntNoneException(m.group(1) , 100);
			this.height = StringUtil.parseIntNoneException(m.group(2) , 100);
		}
		else {
			// Text that matches neither form leaves display_resolution null, so the getters return
			// the default 0 for width and height.
			this.display_resolution = DisplayResolution.parse(target);
		}
	}

	public int getWidth()
	{
		// A resolution found by name takes precedence over the numeric fields, which stay unset in
		// that case.
		if ( display_resolution != null ) {
			return Integer.parseInt(display_resolution.getWidth());
		}
		
		return this.width;
	}

	public int getHeight()
	{
		if ( display_resolution != null ) {
			return Integer.parseInt(display_resolution.getHeight());
		}
		
		return height;
	}

	/**
	 * Dimension取得
	 * @return 幅・高さの Dimension
	 */
	public Dimension getDimension()
	{
		return new Dimension(this.getWidth(), this.getHeight() );
	}

	/**
	 * 表示解像度取得
	 * @return 表示解像度（指定がない場合は null）
	 */
	public DisplayResolution getDisplay_resolution()
	{
		return this.display_resolution;
	}

	/**
	 * 最大化対象かの確認
	 * （解像度に“Maximize”が指定されている場合に、最大化対象とする）
	 * 
	 * @return 最大化対象の場合 true
	 */
	public boolean isMaximize() {
		
		if ( this.display_resolution == null ) {
			return false;
		}
		
		return DisplayResolution.Maximize.equals(this.display_resolution);
	}
}
