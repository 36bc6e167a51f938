/*
 * Turns table-definition workbooks into COMMENT ON COLUMN statements, one per distinct physical
 * column name on each sheet. doWork passes each listed file to a MyPoi, which opens the workbook,
 * walks every sheet in order and appends that sheet's statements to one buffer; the output of each
 * file is followed by a line separator. Cell addresses and the first data row come from the shared
 * ExcelDefData.
 */
package hiro.yoshioka.preferences;

import hiro.yoshioka.job.AbsBasicPoiWriter;
import hiro.yoshioka.util.StringUtil;

import java.io.File;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;

/**
 *<b>DB定義書からDDLを生成します（カラム名とコメントまで）</b>
 */
public class ColumnCommentDDL extends AbsDDL{

	public ColumnCommentDDL(ExcelDefData excelDefData) {
		super(excelDefData);
	}

	@Override
	public String doWork(){
		StringBuilder buf = new StringBuilder();

		// A file that throws is logged and skipped, so the remaining files still produce output.
		for(int i=0;i<fExcelDefData.files.length;i++){
			try{
				if(fExcelDefData.files[i].isFile()){
					String text = createDDL(fExcelDefData.files[i]);
					buf.append(text);
					buf.append(StringUtil.LINE_SEPARATOR);
				}
			}catch(Exception e){
				fLogger.error("",e);
			}
		}

		return buf.toString();
	}

	/**
	 * @param file テーブル定義Excel
	 * @return 生成した文字列
	 */
    private String createDDL(File file) {
		MyPoi poi =new MyPoi(file);
		return poi.createDDL();
	}


	//テーブル定義Excelのデータ定義を管理するオブジェクト
	class MyPoi extends AbsBasicPoiWriter {
		public MyPoi(File file){
			super(file);
			init();
		}

		public String createDDL() {
			StringBuilder buf = new StringBuilder();

			for(int i=0;i<fHSSFWorkbook.getNumberOfSheets();i++){
				appendSheetDDL(buf,fHSSFWorkbook.getSheetAt(i));
			}
			return buf.toString();
		}

		/**
		 * テーブル定義Excelのシートを読み込む
		 * @param buf 出力先
		 * @param sheet 対象シート
		 * @return
		 */
		public String appendSheetDDL(StringBuilder buf,HSSFSheet sheet) {
			// Created per sheet, so a name repeated on one sheet yields one statement, taken from
			// its first row, while the same name on another sheet gets its own statement.
			HashMap<String,String> dobleCheck = new HashMap<String,String>();//CREATE文用EXCELシートに記載されているむ文字列を保持する

			//記載場所を指定
			//EXCELとPOIは1オリジンだが、
			//内部的に値を本プログラムで使い回す場合には0オリジンとして保持する
			StringBuilder each_buf = new StringBuilder();
			// The table name is read once per sheet, and every statement of that sheet uses it.
			HSSFCell cell = getHSSFCellByA1(sheet, fExcelDefData.fPhysicalTableName);
			String tblName = getCellString(cell);

			// fStartLine counts rows from 1, as Excel does. Rows that do not exist are skipped.
			for(int j=fExcelDefData.fStartLine-1;j<=sheet.getLastRowNum();j++){
				try{
					HSSFRow row = sheet.getRow(j);
					if(row == null)continue;

					cell = getHSSFCellByA1(sheet, fExcelDefData.fPhysicalColumnName,j+1);//NAMEは常に１オリジン
					String name = getCellString(cell);
					if(name.length() == 0)continue;
					if(dobleCheck.get(name) == null){
						dobleCheck.put(name, name);
						each_buf = new StringBuilder();
						each_buf.append("COMMENT ON COLUMN "+tblName+".");

						//カラム名は予約語を鑑みる
						if(name.equals("COUNT")){
							each_buf.append("\"COUNT\"");
						}else if(name.equals("BINARY")){
							each_buf.append("\"BINARY\"");
						}else{
							each_buf.append(name);
						}

						cell = getHSSFCellByA1(sheet, fExcelDefData.fLogicalColumnName,j+1);//NAMEは常に１オリジン
						each_buf.append(" IS '"+getCellString(cell)+"'");
						buf.append(each_buf);
						buf.append(";\r\n");
					}

				}catch(NullPointerException e){
					//次のシートへ
					break;
				}
			}
			return buf.toString();
		}
	}
}
