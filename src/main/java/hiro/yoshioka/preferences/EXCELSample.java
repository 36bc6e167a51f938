/*
 * Builds a swatch sheet on the bundled sample.xls: headers name each COL_PATTERN color, and each
 * PATTERN entry gets a row combining that fill with every color and one border style. The
 * constructor runs init, doWork and save in that order.
 */
package hiro.yoshioka.preferences;

import hiro.yoshioka.job.AbsBasicPoiWriter;
import hiro.yoshioka.util.FileUtil;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFSheet;

/**
 *
 * <b>エクセル出力のサンプルです.</b><br>
 */
public class EXCELSample extends AbsBasicPoiWriter implements IExcelConst{
	public static void main(String[] args){
		new EXCELSample();
	}
	public EXCELSample(){
		super(new FileUtil(EXCELSample.class,"sample.xls").getStream()); //$NON-NLS-1$
		this.init();
		doWork();
		save();
	}

	/**
	 * Excelを作成します
	 */
	private void doWork() {
		HSSFSheet sheet = fHSSFWorkbook.getSheetAt(0);

		// Headers go in row 2 from column 2, one per color, above the matching swatch columns.
		for(int col=0;col<COL_PATTERN.length;col++){
			HSSFCell cell = createHSSFCell(sheet,(short)(col+2),2);
			cell.setCellValue(COL_PATTERN[col].name);
		}
		short nn=0;
		for(int row=3,i=0;i<PATTERN.length;i++){
			HSSFCell cell = createHSSFCell(sheet,(short)1,row);
			cell.setCellValue(BORDER_PATTERN[nn].name);

			for(short col=2;col<COL_PATTERN.length+2;col++){
				cell = makeCell(sheet,col,(short)row,PATTERN[i].value,COL_PATTERN[col-2].value,BORDER_PATTERN[nn].value);
				cell.setCellValue(PATTERN[i].name);
			}
			// nn goes back to 0 once nn+1 reaches the length; with four border entries, successive
			// rows use 0, 1, 2, 0, 1, 2.
			nn ++;
			if((nn+1)>=BORDER_PATTERN.length){
				nn=0;
			}
			row++;
		}
	}

	private HSSFCell makeCell(HSSFSheet sheet, short col, short row,
			short fillPtn, short colPtn,short bdrPtn) {
		HSSFCell cell = createHSSFCell(sheet, col, row);
		// Each cell gets a new style of its own, so every swatch keeps its own fill, color and
		// border.
		HSSFCellStyle style = fHSSFWorkbook.createCellStyle();
		style.setFillPattern(fillPtn);
		style.setFillForegroundColor(colPtn);

		style.setBorderTop(bdrPtn);
		style.setBorderBottom(bdrPtn);
		style.setBorderLeft(bdrPtn);
		style.setBorderRight(bdrPtn);

		cell.setCellStyle(style);
		return cell;
	}
}
