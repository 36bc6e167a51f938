/*
 * Wraps one HSSF workbook that is either read from an .xls file or stream, or created empty, and
 * then edited and saved. With a file or stream constructor, init() must run before anything uses
 * fHSSFWorkbook; it builds the shared fonts and styles, which the no-arg constructor builds at
 * once. Helpers turn 1-based row numbers and column letters into POI's 0-based indices, copy rows
 * and sheets while shifting formula rows, cache generated styles in fStyleMap, place pictures and
 * render cell values as strings. save writes the result to fFile or to a given file.
 */
package hiro.yoshioka.job;

import hiro.yoshioka.preferences.PreferenceUtil;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFDataFormatter;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPicture;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.eclipse.swt.graphics.FontData;

/**
 * POIを使ってExcel(2003)を出力する.
 */
public abstract class AbsBasicPoiWriter {

	/**
	 * Font data read through PreferenceUtil under the EXCEL_FONT_NAME key each time an instance is
	 * created.
	 */
	protected FontData fd = PreferenceUtil
	        .getFont("EXCEL_FONT_NAME");

	protected Log fLogger = LogFactory.getLog(this.getClass());

	/**
	 * Splits an A1-style reference into letters and digits, e.g. "B12" gives "B" and "12";
	 * getHSSFCellByA1(sheet, colRow) uses it.
	 */
	Pattern P_ALPFA_NUM = Pattern.compile("([a-zA-Z]+)([0-9]+)");

	/**
	 * Fonts are created by initFonts and stay null until it runs.
	 */
	HSSFFont fontBlue;
	HSSFFont fontGray; 
	HSSFFont fontRed;

	/**
	 * Styles are created by initStyles, which reads fontBlue and fontRed, so initFonts must run
	 * first.
	 */
	HSSFCellStyle styleHeader;

	HSSFCellStyle styleBorderLeftBottom;
	HSSFCellStyle styleBorderBottom;
	HSSFCellStyle styleBordered;
	HSSFCellStyle styleLinkedBorderLeftBottom;
	HSSFCellStyle styleLinkedBorderBottom;
	HSSFCellStyle styleLinkedBordered;
	HSSFCellStyle styleErrorBordered;
	HSSFCellStyle styleErrorBorderedTopDashed;

	protected static final String EXTENSION = ".xls";

	HSSFFont black_font_8;
	HSSFFont white_font_8;
	HSSFFont white_bold_font_8;
	short format_h_m_s;
	short format_h_m;
	short format_y_m_d;
	short format_y_m;
	short format_y_m_d_h_m_s;

	HSSFFont link_font_8;
	
	HSSFFont link_font;	
	HSSFCellStyle link_style;



	File xlsFile;
	InputStream xlsFileInputStream;
	Map beans ;

	/**
	 * Null after the File or stream constructor until init() reads the workbook.
	 */
	protected HSSFWorkbook fHSSFWorkbook;

	OutputStream output_stream;

	Map<String, HSSFCellStyle> cellStyleMap = new HashMap<>();
	Map<String, HSSFFont> fontMap = new HashMap<>();
	Map<String, byte[]> bar_code_image_map = new HashMap<>();
	Map<String, byte[]> picture_image_map = new HashMap<>();
	/**
	 * Source for init(); init closes it but leaves the field set, and close() closes it again and
	 * clears it.
	 */
	private BufferedInputStream fFileInputStream;



	/**
	 * @param file
	 */
	public AbsBasicPoiWriter(File file) {
		// Only records the file; call init() to load it before using any helper.
		fFile = file;
	}

	public AbsBasicPoiWriter() {
		// A blank workbook needs no init(); fonts go before styles because the linked and error
		// styles use them.
		fHSSFWorkbook = new HSSFWorkbook();
		initFonts();
		initStyles();
	}

	/**
	 * @param stream
	 */
	public AbsBasicPoiWriter(BufferedInputStream stream)  {
		// The caller's stream is read and closed by init().
		fFileInputStream = stream;
	}



	protected File fFile;



	/**
	 * 初期化
	 */
	public boolean init() {
		try {
			// A caller-supplied stream takes precedence; fFile is opened only when no stream was
			// given.
			if(fFileInputStream == null){
				fFileInputStream = new BufferedInputStream(new FileInputStream(
					fFile));
			}
			// Fonts and styles are rebuilt after loading because they must belong to this workbook
			// instance.
			fHSSFWorkbook = new HSSFWorkbook(fFileInputStream);
			initFonts();
			initStyles();
		} catch (IOException ex) {
			fLogger.warn("Excel ", ex);
			return false;
		}
		finally{
			// The stream is closed whether or not loading succeeded, so init() cannot be retried
			// on the same stream.
			try {
				if (fFileInputStream != null) {
					fFileInputStream.close();
				}
			} catch (IOException e) {
				fLogger.warn("", e);
			}
		}
		return true;
	}

	/**
	 * Adds three italic fonts to the workbook each time it is called: blue underlined, 40% gray
	 * and red.
	 */
	public void initFonts() {
		//フォントをワークブックに追加.
		fontBlue = fHSSFWorkbook.createFont();
		fontBlue.setItalic(true);
		fontBlue.setUnderline(HSSFFont.U_SINGLE);
		fontBlue.setColor(HSSFColor.BLUE.index);

		fontGray = fHSSFWorkbook.createFont();
		fontGray.setItalic(true);
		fontGray.setColor(HSSFColor.GREY_40_PERCENT.index);

		fontRed = fHSSFWorkbook.createFont();
		fontRed.setItalic(true);
		fontRed.setColor(HSSFFont.COLOR_RED);

	}

	/**
	 * Each call adds new style records to the workbook; the two error styles differ only in a
	 * dashed top border.
	 */
	public void initStyles() {
		//ヘッダースタイル.
		styleHeader = fHSSFWorkbook.createCellStyle();
		styleHeader.setWrapText(true);
		this.setBorderThin(styleHeader, HSSFCellStyle.BORDER_THIN);
		styleHeader.setBorderBottom(HSSFCellStyle.BORDER_DOUBLE);
		styleHeader.setFillForegroundColor(HSSFColor.PALE_BLUE.index);
		styleHeader.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);

		//罫線つきスタイル.
		styleBordered = fHSSFWorkbook.createCellStyle();
		this.setBorderThin(styleBordered, HSSFCellStyle.BORDER_THIN);

		//左下ボーダー付きスタイル
		styleBorderLeftBottom = fHSSFWorkbook.createCellStyle();
		styleBorderLeftBottom.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		styleBorderLeftBottom.setBorderBottom(HSSFCellStyle.BORDER_THIN);

		//ボーダーつきのスタイル(下線)
		styleBorderBottom = fHSSFWorkbook.createCellStyle();
		styleBorderBottom.setBorderBottom(HSSFCellStyle.BORDER_THIN);

		//リンク入り罫線付きスタイル
		styleLinkedBordered = fHSSFWorkbook.createCellStyle();
		styleLinkedBordered.setFont(fontBlue);
		this.setBorderThin(styleLinkedBordered, HSSFCellStyle.BORDER_THIN);

		//リンク入り左下ボーダー付きスタイル.
		styleLinkedBorderLeftBottom = fHSSFWorkbook.createCellStyle();
		styleLinkedBorderLeftBottom.setFont(fontBlue);
		styleLinkedBorderLeftBottom.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		styleLinkedBorderLeftBottom.setBorderBottom(HSSFCellStyle.BORDER_THIN);	
		
		//リンク入り下ボーダー付きスタイル.
		styleLinkedBorderBottom = fHSSFWorkbook.createCellStyle();
		styleLinkedBorderBottom.setFont(fontBlue);
		styleLinkedBorderBottom.setBorderBottom(HSSFCellStyle.BORDER_THIN);		
		
		
		//エラースタイル
		styleErrorBordered = fHSSFWorkbook.createCellStyle();
		styleErrorBordered.setFont(fontRed);
		this.setBorderThin(styleErrorBordered, HSSFCellStyle.BORDER_THIN);

		styleErrorBorderedTopDashed = fHSSFWorkbook.createCellStyle();
		styleErrorBorderedTopDashed.setFont(fontRed);
		this.setBorderThin(styleErrorBorderedTopDashed, HSSFCellStyle.BORDER_THIN);
		styleErrorBorderedTopDashed.setBorderTop(HSSFCellStyle.BORDER_DASHED);

	}

	/**
	 * @param i
	 * @return
	 */
	public static String num2Alpha(int i) {
		// Converts a 0-based column index to letters, e.g. 2 gives "C" and 27 gives 27 % 26 = 1
		// and 27 / 26 = 1, so "AB".
		int nfA2Z = 26;
		
		int numA26 = i % nfA2Z;
		int div26 = i / nfA2Z;
		
		// The quotient is 1-based for the first letter (1 means 'A'), which is why 'A' - 1 is
		// added.
		if (div26 > 0) {
//			 2桁は1繰り上がっているので 大文字Aに戻す
			return String.valueOf((char) (div26 + 'A' - 1))
					+ String.valueOf((char) (numA26 + 'A'));
		} else {
			return String.valueOf((char) (numA26 + 'A'));
		}
	}

	/**
	 * 列記号から内部の列番号へ変換
	 * @param col 列記号(A-Z,AA-AZ)
	 * @return
	 */
	protected short getIndexByColAlphName(String col){
		// Lower-cases the name and maps single letters to 0..25 and "AA".."AZ" to 26..51, e.g. "C"
		// gives 2 and "AC" gives 26 + 2 = 28.
		int icol = 0;
		col = col.toLowerCase();
		int nfA2Z = 26;
		if(1 == col.length()){
			char c = col.charAt(0);
			icol = c - 'a';			
		}else if(2 == col.length()){
			//26から26*2のレンジで考える.
			char c = col.charAt(0);
			if(c=='a'){
				icol = nfA2Z + (col.charAt(1) - 'a');
			}
		}else{
			// Names of any other length, including the empty string, are rejected.
			throw new IllegalArgumentException("Out of range.");
		}


		return (short) icol;
	}	
	
	/**
	 * @param originalStyle
	 * @return
	 */
	protected HSSFCellStyle cloneCellStyle(HSSFCellStyle originalStyle) {
		// The font is looked up by index in fHSSFWorkbook, so the original style must come from
		// this workbook; the copy is a new style record.
		HSSFCellStyle newStyle = fHSSFWorkbook.createCellStyle();
		newStyle.setAlignment(originalStyle.getAlignment());
		newStyle.setBorderBottom(originalStyle.getBorderBottom());
		newStyle.setBorderLeft(originalStyle.getBorderLeft());
		newStyle.setBorderRight(originalStyle.getBorderRight());
		newStyle.setBorderTop(originalStyle.getBorderTop());
		newStyle.setBottomBorderColor(originalStyle.getBottomBorderColor());
		newStyle.setDataFormat(originalStyle.getDataFormat());
		newStyle.setFillBackgroundColor(originalStyle.getFillBackgroundColor());
		newStyle.setFillForegroundColor(originalStyle.getFillForegroundColor());
		newStyle.setFillPattern(originalStyle.getFillPattern());
		newStyle.setFont(fHSSFWorkbook.getFontAt(originalStyle.getFontIndex()));
		newStyle.setHidden(originalStyle.getHidden());
		newStyle.setIndention(originalStyle.getIndention());
		newStyle.setLeftBorderColor(originalStyle.getLeftBorderColor());
		newStyle.setLocked(originalStyle.getLocked());
		newStyle.setRightBorderColor(originalStyle.getRightBorderColor());
		newStyle.setRotation(originalStyle.getRotation());
		newStyle.setTopBorderColor(originalStyle.getTopBorderColor());
		newStyle.setVerticalAlignment(originalStyle.getVerticalAlignment());
		newStyle.setWrapText(originalStyle.getWrapText());
		return newStyle;
	}

	/**
	 * Applies the same border kind to all four sides.
	 */
	private void setBorderThin(HSSFCellStyle style, short bkind) {
		style.setBorderTop(bkind);
		style.setBorderBottom(bkind);
		style.setBorderLeft(bkind);
		style.setBorderRight(bkind);
	}

	/**
	 * @param wrap
	 * @param border
	 * @param font
	 * @param fontsize
	 * @param cell_color
	 * @param fill_pattern
	 * @return
	 */
	protected HSSFCellStyle getHSSFCellStyle(
		boolean wrap,
		short border,
		String font,
		short fontsize,
		boolean fItalic,
		short fg,
		short cell_color,
		short fill_pattern) {
		// Delegates with rotation 0, which leaves the style's rotation untouched.
		return getHSSFCellStyle(wrap,
			border,
			font,
			fontsize,
			fItalic,
			fg,
			cell_color,
			fill_pattern,
			(short) 0);
	}

	/**
	 * Cache of generated styles shared by both getHSSFCellStyle overloads and getChangeBoxStyle,
	 * so equal requests reuse one workbook style.
	 */
	protected HashMap<String, HSSFCellStyle> fStyleMap = new HashMap<>();

	/**
	 * @param wrap
	 * @param border
	 * @param font
	 * @param fontsize
	 * @param cell_color
	 * @param fill_pattern
	 * @param rotation
	 * @return
	 */
	protected HSSFCellStyle getHSSFCellStyle(
		boolean wrap,
		short border,
		String font,
		short fontsize,
		boolean fItalic,
		short fg,
		short cell_color,
		short fill_pattern,
		short rotation) {
		// The key is wrap/border/font/fontsize/fg/cell_color/fill_pattern/rotation, e.g.
		// "false/1/null/0/-1/-1/0/0" for a bordered style with no font and no fill.
		String key =
			"" + wrap + "/" + border + "/" + font + "/" + fontsize + "/" + fg + "/" + cell_color + "/" + fill_pattern + "/" + rotation;
		HSSFCellStyle style = fStyleMap.get(key);
		if (style == null) {
			style = fHSSFWorkbook.createCellStyle();
			style.setWrapText(wrap);
			this.setBorderThin(style, border);
			// A new font is created only when a name and a positive size are given; otherwise the
			// workbook's default font applies.
			if (font != null && fontsize > 0) {
				HSSFFont font2 = fHSSFWorkbook.createFont();
				try {
					font2.setFontName(font);
				} catch (Exception e) {
					fLogger.warn("", e);
					e.printStackTrace();
				}
				font2.setFontHeightInPoints(fontsize);
				// A negative fg keeps the font's default colour; the same negative convention
				// disables fill for cell_color below.
				if (fg >= 0) {
					font2.setColor(fg);
				}
				font2.setItalic(fItalic);
				style.setFont(font2);
			}
			// Fill is set with a white background colour and the caller's pattern; a negative
			// cell_color leaves the cell unfilled.
			if (cell_color >= 0) {
				style.setFillForegroundColor(cell_color);
				style.setFillBackgroundColor(HSSFColor.WHITE.index);
				style.setFillPattern(fill_pattern);
			}
			if (rotation != 0) {
				style.setRotation(rotation);
			}
			fStyleMap.put(key, style);
		}
		return style;
	}

	/**
	 * @return
	 */
	protected HSSFCellStyle getChangeBoxStyle() {
		// Cached in fStyleMap under a fixed key, so it is built once per writer with a 9-point
		// font and a light turquoise solid fill.
		final String key = "CHANGE_BOX";
		HSSFCellStyle style = fStyleMap.get(key);
		if (style == null) {
			style = fHSSFWorkbook.createCellStyle();
			this.setBorderThin(style, (short) 13);
			style.setFillForegroundColor(HSSFColor.LIGHT_TURQUOISE.index);
			style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
			style.setWrapText(true);
			HSSFFont font2 = fHSSFWorkbook.createFont();
			font2.setFontName("ＭＳ Ｐゴシック");
			font2.setFontHeightInPoints((short) 9);
			style.setFont(font2);
			fStyleMap.put(key, style);
		}
		return style;
	}

	/**
	 * @param patriarch null指定OKで、一度目はcreateDrawingPatriarchが呼ばれる
	 * @param sheet
	 * @param row 1-オリジン
	 * @param colIdx 0-オリジン
	 */
	protected HSSFPatriarch addPicture(
		HSSFPatriarch patriarch,
		HSSFSheet sheet,
		int row,
		int colIdx,
		byte[] bytes,
		int picture_type,
		int height) {
		// Pass the returned patriarch into later calls so one sheet reuses it.
		if (patriarch == null) {
			patriarch = sheet.createDrawingPatriarch();
		}
		//指定行がない場合は生成する.
		HSSFRow grow = sheet.getRow(row - 1);
		if (grow == null) {
			grow = sheet.createRow(row - 1);
		}
		// Offsets 1023 and 255 are HSSF's full width and height within a cell, so the anchor
		// covers exactly column colIdx of that row.
		HSSFClientAnchor anchor =
		new HSSFClientAnchor(
			0,
			0,
			1023,
			255,
			(short) colIdx,
			grow.getRowNum(),
			(short) colIdx,
			grow.getRowNum());
		int pictureIdx = fHSSFWorkbook.addPicture(bytes, picture_type);
		HSSFPicture picture = patriarch.createPicture(anchor, pictureIdx);
		//画像に合わせて高さを調節する
		try {
			// A height of 0 uses the image's own height in points; any other value is taken as
			// points directly.
			if (height == 0) {
				Dimension dimension = picture.getImageDimension();
				grow.setHeightInPoints((short) dimension.getHeight());
			} else {
				grow.setHeightInPoints((short) height);
			}
			// Resizing, then matching the row height to the resized anchor and resizing again,
			// makes the row fit the picture.
			picture.resize();
			//行の高さをアンカーの高さに合わせる
			float anchorHeight = anchor.getAnchorHeightInPoints(sheet);
			grow.setHeightInPoints(anchorHeight);
			picture.resize();

		} catch (ArithmeticException e) {
			// The picture stays added even when this sizing fails, and the patriarch is still
			// returned.
			e.printStackTrace();

		}
		return patriarch;

	}

	protected boolean close() {
		boolean ret = false;
		// Returns true only when an open stream was closed without error; the field is cleared
		// either way.
		if(fFileInputStream != null){
			try {
				fFileInputStream.close();
				ret = true;
			} catch (IOException e) {
				fLogger.warn("",e);
			}
			fFileInputStream = null;			
		}
		return ret;
	}


	/**
	 * @param sheet
	 * @param col 列のアルファベット(A-Z,AA-AZなど)
	 * @param row 1-オリジンの行番号
	 * @return セル
	 */
	protected HSSFCell createHSSFCell(HSSFSheet sheet, String col, int row) {
		// Column letters go through getIndexByColAlphName, e.g. ("C", 5) addresses index 2 on row
		// index 4.
		return createHSSFCell(sheet, getIndexByColAlphName(col), row);
	}

	/**
	 * @param sheet
	 * @param col 0-オリジンの列番号
	 * @param row 1-オリジンの行番号
	 * @return
	 */
	protected HSSFCell createHSSFCell(HSSFSheet sheet, short col, int row) {
		HSSFCell ret = null;
		// Missing rows and cells are created, so the result is never null.
		HSSFRow grow = sheet.getRow(row - 1);
		if (grow == null) {
			grow = sheet.createRow(row - 1);
		}
		ret = grow.getCell(col);
		if(ret == null){
			ret = grow.createCell(col);
		}
		return ret;
	}



	/**
	 * @param sheet
	 * @param col 列のアルファベット(A-Z,AA-AZなど)
	 * @param row 1-オリジンの行番号
	 */
	protected void removeHSSFCellByA1(HSSFSheet sheet, String col, int row) {
		HSSFCell ret = null;
		// A missing row gives a null rows and a NullPointerException that is logged as
		// "Row:[row/col]" and rethrown; a missing cell in an existing row is a no-op.
		HSSFRow rows = sheet.getRow(row - 1);
		try {
			ret = rows.getCell(getIndexByColAlphName(col));
			if (ret != null) {
				rows.removeCell(ret);
			}
		} catch (NullPointerException e) {

			fLogger.warn(
					new StringBuilder().append("Row:[").append(row).append("/")
							.append(col).append("]").toString(),
					e);
			throw e;
		}
	}

	/**
	 * @param sheet
	 * @param col 列のアルファベット(A-Z,AA-AZなど)
	 * @param row 1-オリジンの行番号
	 */
	protected void setBlankHSSFCellByA1(HSSFSheet sheet, String col, int row) {
		HSSFCell ret = null;
		// Same lookup rules as removeHSSFCellByA1, but the cell is kept and turned blank, which
		// clears its value but keeps its style.
		HSSFRow rows = sheet.getRow(row - 1);
		try {
			ret = rows.getCell(getIndexByColAlphName(col));
			if (ret != null) {
				ret.setCellType(Cell.CELL_TYPE_BLANK);
			}
		} catch (NullPointerException e) {

			fLogger.warn(
				new StringBuilder().append("Row:[").append(row).append("/")
						.append(col).append("]").toString(),
				e);
			throw e;
		}
	}

	/**
	 * @param sheet
	 * @param col 列のアルファベット(A-Z,AA-AZなど)
	 * @param row 1-オリジンの行番号
	 * @return セル
	 */
	protected HSSFCell getHSSFCellByA1(HSSFSheet sheet, String col, int row) {
		HSSFCell ret = null;
		// Returns null for a missing cell in an existing row; a missing row raises a new
		// NullPointerException carrying "Row:[row/col]", whose original is only logged.
		HSSFRow rows = sheet.getRow(row - 1);
		try {
			ret = rows.getCell(getIndexByColAlphName(col));
		} catch (NullPointerException e) {

			fLogger.warn(
					new StringBuilder().append("Row:[").append(row).append("/")
							.append(col).append("]").toString(),
					e);
			throw new NullPointerException(
					new StringBuilder().append("Row:[").append(row).append("/")
							.append(col).append("]").toString());
		}
		return ret;
	}

	protected HSSFCell getHSSFCellByA1(HSSFSheet sheet, String colRow) {
		// find() takes the first letters-then-digits run, e.g. "B12" calls getHSSFCellByA1(sheet,
		// "B", 12); text with no such run returns null.
		Matcher m = P_ALPFA_NUM.matcher(colRow);
		if (m.find()) {
			return getHSSFCellByA1(sheet, m.group(1),
					Integer.parseInt(m.group(2)));
		}
		return null;
	}

	/**
	 * @param makeSheetName
	 * @param useSheetName
	 * @param remove
	 * @return
	 */
	protected HSSFSheet copySheet(
			String makeSheetName,
			String useSheetName,
			boolean remove) {
		// Removing first lets the clone take makeSheetName without clashing with an existing
		// sheet.
		if(remove){
			int index = fHSSFWorkbook.getSheetIndex(makeSheetName);
			if (index >= 0) {
				// すでに同じ名前のシートが存在するので、remove
				fHSSFWorkbook.removeSheetAt(index);
			}
		}
		int cindex = fHSSFWorkbook.getSheetIndex(useSheetName);
		// cloneSheet appends the copy as the last sheet, which is why that last index is renamed.
		HSSFSheet cSheet = fHSSFWorkbook.cloneSheet(cindex);
		fHSSFWorkbook.setSheetName(
			fHSSFWorkbook.getNumberOfSheets() - 1,
			makeSheetName);
		return cSheet;

	}



	/**
	 * @param rowNum
	 * @param templateRowNum
	 */
	protected void insertRow(
		HSSFSheet sheet,
		int rowNum,
		int templateRowNum,
		boolean doRefStyle) {
		// rowを下方向にずらす.
		sheet.shiftRows(
			rowNum - 1,
			sheet.getLastRowNum(),
			1,
			true,
			false);
		// The shift runs before this, so templateRowNum is read in the shifted layout; a template
		// at or below rowNum must be given by its new, one-higher number.
		HSSFRow row = sheet.createRow(rowNum - 1);
		// templateを使う
		HSSFRow templateRow = sheet.getRow(templateRowNum - 1);
		row.setHeight(templateRow.getHeight());
		row.setHeightInPoints(templateRow.getHeightInPoints());
		// getLastCellNum is one past the last cell index; empty template cells are skipped and
		// stay absent in the new row.
		for (int i = 0; i < templateRow.getLastCellNum(); i++) {
			HSSFCell templateCell = templateRow.getCell((short) i);
			if (templateCell == null) {
				continue;
			}
			HSSFCell cell = row.createCell((short) i);
			if(doRefStyle){
				//同じ参照という意味なのでスタイルはイミュータブルを必要とする.
				//→　テンプレートを壊す可能性がある.
				cell.setCellStyle(templateCell.getCellStyle());				
			}else{
				//イミュータブルなスタイルを保持するにはClone版の必要がある
				cell.setCellStyle(this.cloneCellStyle(templateCell
					.getCellStyle()));
			}
			// Formulas move by the row distance, e.g. template 4 copied to row 5 turns "A4+B4"
			// into "A5+B5".
			this.copy(templateCell, cell, rowNum - templateRowNum);
		}
	}

	protected void tuneInExactlyRow(HSSFSheet sheet, int rowNum, int addRowNum) {
		// The row must exist; each formula cell is rebuilt with its rows moved by addRowNum and
		// keeps its original style.
		HSSFRow row = sheet.getRow(rowNum -1);
		for (int i = 0; i < row.getLastCellNum(); i++) {
			HSSFCell cell = row.getCell((short) i);
			if(cell != null && Cell.CELL_TYPE_FORMULA == cell.getCellType()){
				String f = getTunedCellFormula(cell, addRowNum);
				HSSFCellStyle style = cell.getCellStyle();				
				//数式セルを空白にしてから作り直す
				cell.setCellType(Cell.CELL_TYPE_BLANK);
				HSSFCell new_cell = row.createCell((short) i);
				new_cell.setCellStyle(style);
				new_cell.setCellFormula(f);				
			}
		}
	}


	static final Pattern fRowNumPattern = Pattern.compile("([a-zA-Z]+)(\\d+)");

	/**
	 * 数式中のセル参照の行番号をaddRowNumだけずらす.
	 * @param cell
	 * @param addRowNum
	 * @return
	 */
	private String getTunedCellFormula(HSSFCell cell, int addRowNum) {
		// Every letters-then-digits run in the formula gets addRowNum added to its digits, e.g.
		// "SUM(A3:A7)" with 2 becomes "SUM(A5:A9)".
		String f = cell.getCellFormula();

		Matcher matcher = fRowNumPattern.matcher(f);
		StringBuffer sb = new StringBuffer();
        // A row written after a $, as in "A$3", does not match the pattern and keeps its number.
        while(matcher.find()) {
            int irow = Integer.parseInt(matcher.group(2));
            String newRow = String.valueOf(irow + addRowNum);
            matcher.appendReplacement(
            		sb,
            		new StringBuilder()
            				.append(matcher.group(1))
            				.append(newRow).toString() );
        }
        matcher.appendTail(sb);


		return sb.toString();
	}

	/**
	 * @param sheet
	 * @param color 背景色定数
	 * @param rownum 行
	 * @param beginColumn 列(開始)
	 * @param endColumn 列(終了)
	 */
	protected void setBackGround(
		HSSFSheet sheet,
		short color,
		int rownum,
		String beginColumn,
		String endColumn) {
		// The column range is inclusive, e.g. "A" to "C" colours indices 0, 1 and 2 of the 1-based
		// row rownum.
		int begin = getIndexByColAlphName(beginColumn);
		int end = getIndexByColAlphName(endColumn);
		HSSFRow row = sheet.getRow(rownum - 1);
		for (int i = begin; i <= end; i++) {
			// The cell's existing style object is changed in place, so every cell sharing it, such
			// as rows inserted with doRefStyle true, changes too; the row and every cell in the
			// range must exist.
			HSSFCellStyle cellstyle = row.getCell((short) i).getCellStyle();
			cellstyle.setFillForegroundColor(color);
			cellstyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		}
	}

	/**
	 * セルの値をコピーする. 数式は行番号をdivRowだけずらす.
	 * @param from
	 * @param to
	 * @param divRow
	 */
	protected void copy(HSSFCell from, HSSFCell to, int divRow) {
		// Blank and error cells get only the type, since no case below copies their values.
		to.setCellType(from.getCellType());

		switch (from.getCellType()) {
			case Cell.CELL_TYPE_NUMERIC :
				to.setCellValue(from.getNumericCellValue());
				break;
			case Cell.CELL_TYPE_STRING :
				to.setCellValue(from.getStringCellValue());
				break;
			case Cell.CELL_TYPE_FORMULA :
				to.setCellFormula(getTunedCellFormula(from, divRow));
				break;
			case Cell.CELL_TYPE_BOOLEAN :
				to.setCellValue(from.getBooleanCellValue());
				break;
		}
	}

	/**
	 * @param regex
	 * @param replacement
	 * @param source
	 * @return
	 */
	public static String regReplace(String regex, String replacement, String source) {
		// The pattern is compiled per call, and replacement follows Matcher rules, so "$1" inserts
		// group 1, e.g. ("a(\\d)", "b$1", "a1a2") gives "b1b2".
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(source);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(sb, replacement);
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	protected String getCellString(HSSFCell cell) {
		String cellValue = null;
		if (cell == null) {
			return cellValue;
		}
		switch (cell.getCellType()) {
			case Cell.CELL_TYPE_NUMERIC : // 数値型
				// Date-formatted numbers render as yyyy-MM-dd HH:mm:ss through String.format's %tF
				// %tT.
				if (PoiDateUtil.isCellDateFormatted(cell)) {
					cellValue = String.format("%tF %tT",
					        cell.getDateCellValue(),
							cell.getDateCellValue());
					break;
				} else {
					// The displayed text is parsed back as a BigDecimal so plain numbers keep
					// their shown precision; text that does not parse, e.g. "1,234", falls back to
					// the raw double and gives "1234".
					HSSFDataFormatter formatter = new HSSFDataFormatter();
					String retValue = formatter.formatCellValue(cell);
					// 末尾の"_ "を取り除く.
					if(retValue.endsWith("_ ")){
						retValue = retValue.substring(0, retValue.length() - 2);
					}
					BigDecimal decimal;
					try {
						decimal = new BigDecimal(retValue);
					} catch (NumberFormatException e) {
						decimal = BigDecimal.valueOf(cell.getNumericCellValue());
					}
					return decimal.toPlainString();
				}
			case Cell.CELL_TYPE_STRING : // 文字列型
				cellValue =
					new StringBuilder().append(cell.getStringCellValue()).toString();
				break;
			case Cell.CELL_TYPE_BOOLEAN : // ブール型
				cellValue =
					new StringBuilder().append(cell.getBooleanCellValue()).toString();
				break;
			case Cell.CELL_TYPE_BLANK : // 空白
				cellValue = "";
				break;
			case Cell.CELL_TYPE_FORMULA : // 数式
				// Formula cells yield the formula text, not its cached result.
				cellValue = new StringBuilder().append(cell.getCellFormula()).toString();
				break;
			case Cell.CELL_TYPE_ERROR : // エラー
				// The existing labels map HSSF's numeric error codes; unknown codes become a fixed
				// text.
				switch (cell.getErrorCellValue()) {
					case 0 : // NULL
						cellValue = "#NULL!";
						break;
					case 7 : // 0で割り算
						cellValue = "#DIV/0!";
						break;
					case 15 : // 使用可能オペランドの確認
						cellValue = "#VALUE!";
						break;
					case 23 : // 参照が存在しません。
						cellValue = "#REF!";
						break;
					case 29 : // 定義されていない名前
						cellValue = "#NAME?";
						break;
					case 36 : // 過度に大きい、または非常に小さい数値
						cellValue = "#NUM!";
						break;
					case 42 : // 使用可能な値がない
						cellValue = "#N/A";
						break;
					default :
						cellValue = "undefined error...";
						break;
				}
				break;
			default :
				cellValue =
					new StringBuilder().append(cell.getStringCellValue()).toString();
				break;
		}
		return cellValue;
	}











	/**
	 * @return
	 */
	public boolean save() {
		boolean flag = false;
		FileOutputStream outStream = null;
		try {
			// With the no-arg or stream constructor fFile is null, the resulting exception is
			// caught below and the method returns false.
			File fout = new File(fFile.getAbsolutePath());
			outStream = new FileOutputStream(fout);
		    fHSSFWorkbook.write(outStream);

		} catch (Exception ex) {
			fLogger.warn("",ex);
			flag = false;
			return flag;

		} finally {
			try {
				if (outStream != null)
					outStream.close();
			} catch (IOException ex) {
				fLogger.warn("", ex);
				flag = false;
			}
		}
		return flag = true;

	}

 	/**
	 * @return
	 */
	public boolean save(File outFile) {
		boolean flag = false;
		FileOutputStream outStream = null;
		try {
			// Unlike save(), failures are printed to standard error instead of going to fLogger.
			outStream = new FileOutputStream(outFile);
			
		    fHSSFWorkbook.write(outStream);
			 
		} catch (Exception ex) {
			ex.printStackTrace();
			flag = false;
			return flag;

		} finally {
			try {
				if (outStream != null)
					outStream.close();
			} catch (IOException ex) {
				ex.printStackTrace();
				flag = false;
			}
		}
		return flag = true;

	}
	

	/**
	 * @param sheetIndex
	 */
	public void removeSheetAt(int sheetIndex) {
		fHSSFWorkbook.removeSheetAt(sheetIndex);
	}

    /**
     * @param sheetIndex
     * @param sheetName
     */
    public void renameSheet(int sheetIndex, String sheetName) {
    	fHSSFWorkbook.setSheetName(sheetIndex, sheetName);
    }
    
    /**
     * シート名など変なものが混じっているので変換する。
     * @param targetName
     * @return
     */
    public String cnvSheetName(String targetName){
    	
    	// Deletes each of . / : * [ ] ?, e.g. "a/b[1]" becomes "ab1"; a null name throws.
    	return targetName.replaceAll("[./:*\\[\\]?]", "");
    	
    	
    }
    
    /**
     * 行の高さを変える
     * @param sheet row:0オリジン height:point
     */
    public void tuneRowHeight(HSSFSheet sheet,int row, int height){
        // Takes a 0-based row, creates the row if missing, and truncates both row and height to
        // short.
        HSSFRow row1 = sheet.getRow((short)row);
        if (row1 == null) {
            row1 = sheet.createRow((short)row);
        }

        row1.setHeightInPoints((short)height);

    }
    
    /**
     * セルの配置
     * @param alignment
     * @param verticalAlignment
     * @param style
     * @return
     */
    public HSSFCellStyle setCellAlignment(
	        short alignment,
	        short verticalAlignment, 
	        HSSFCellStyle style){
    	// The given style is changed and returned as the same object, not a copy, so every cell
    	// sharing it is realigned.
    	HSSFCellStyle newStyle = style;
        newStyle.setAlignment(alignment);
        newStyle.setVerticalAlignment(verticalAlignment);
        return newStyle;
        
    }
    
    

}
