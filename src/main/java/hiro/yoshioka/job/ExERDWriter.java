/*
 * Writes a table and column definition list to an Excel sheet, one row per column, with
 * table-level cells merged down the table's block of rows. A first pass over the cross references
 * of all tables builds a map from foreign-key table and column to the referenced "table.column"
 * text. A second pass writes each table's type, comment and name, then each column's number,
 * comment, name, type, size, not-null, primary key and foreign key reference. The workbook is
 * saved to the file given to the constructor.
 */
package hiro.yoshioka.job;

import hiro.yoshioka.gef.model.Table;
import hiro.yoshioka.sql.resource.xml.DBColumnValue;
import hiro.yoshioka.sql.resource.xml.DBCrossRefferenceValue;
import hiro.yoshioka.sql.resource.xml.DBTableValue;
import hiro.yoshioka.sql.resource.xml.STC;

import java.io.File;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.util.Region;

public class ExERDWriter extends AbsBasicPoiWriter{
	
	File saveFile;
	
	public ExERDWriter(File saveFile){
		this.saveFile=saveFile;
	}

	/**
	 * One width factor per written column, each multiplied by 980; the header loop is bounded by
	 * this array, so it also decides how many headers are written.
	 */
	int[] columnWidthFactors={3,6,5,1,7,7,3,2,1,1,1,7};
	
	String[] HEADER ={"Table/View"
			,"LOG. NAME"
			,"PHY. NAME"
			,"COL. No."
			,"LOG. COL."
			,"PHY. COL."
			,"DATA TYPE"
			,"SCALE"
			,"NOT NULL"
			,"PRI."
			,"FOR."
			,"RFFER"
			,"DEPEND"
			,"DEFAULT"};
	

	protected HSSFCellStyle getLightGrayBoxStyle(){
		return getHSSFCellStyle(true,
				(short)1,
				fd.getName(),
				(short)fd.getHeight(),
				false,
				(short)-1,
				(short)22,
				(short)1
		);
	}
	
	public void doWork(Table[] tableModels){
		
		try {

			HSSFSheet sheet = null;
				sheet = fHSSFWorkbook.createSheet("new sheet");
				sheet.getPrintSetup().setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);
				for(int i =0;i<columnWidthFactors.length;i++){
					sheet.setColumnWidth((short)i,(short)(columnWidthFactors[i]*(980)));	
					HSSFCell header = createHSSFCell(sheet,(short)i,2);
					header.setCellValue(HEADER[i]);
					header.setCellStyle(getLightGrayBoxStyle());
				}

				HashMap<String,HashMap<String,String>> allMap = new HashMap<String,HashMap<String,String>>();
				for(int i=0;i<tableModels.length;i++){
					DBTableValue table = tableModels[i].getDBTable();
					DBCrossRefferenceValue[] cross = table.getCrossRefferenceValue();
					for(int crossIdx=0;crossIdx<cross.length;crossIdx++){
						// Only the first entry of the primary and foreign key lists is used for
						// each cross reference.
						STC pkColumn = cross[crossIdx].getPkList().first();
						STC fkColumn = cross[crossIdx].getFkList().first();
						
						// Keyed by the foreign-key table name; each inner map goes from
						// foreign-key column name to "pkTable.pkColumn".
						HashMap<String,String> myMap = allMap.get(fkColumn.getTable());
						if(myMap==null){
							myMap=new HashMap<String,String>();
							allMap.put(fkColumn.getTable(),myMap);
						}
						// A later reference on the same column replaces an earlier one, and
						// String.valueOf writes "null" when the referenced table name is null.
						myMap.put(fkColumn.getColumn(),new StringBuilder(String.valueOf(pkColumn.getTable())).append(".").append(pkColumn.getColumn()).toString());
						}
				}
				
				// Data starts on the row after the headers, which are written on row 2.
				int rownum=3;
				for(int i=0;i<tableModels.length;i++){
					DBTableValue table = tableModels[i].getDBTable();
					DBColumnValue[] columns = table.getColumns();
					HSSFCell cell = createHSSFCell(sheet,(short)0,rownum);
					if(table.isType_table()){
						cell.setCellValue("TABLE");
					}else if(table.isType_view()){
						cell.setCellValue("VIEW");
					}else{
						cell.setCellValue("UNKNOWN");
					}
					// The type, comment and name cells of a table are each merged over as many
					// rows as the table has columns, so the table text spans its whole block.
					sheet.addMergedRegion(new Region(rownum-1,(short)0,rownum-2+columns.length,(short)0));
					cell = createHSSFCell(sheet,(short)1,rownum);
					cell.setCellValue(table.getComment());
					sheet.addMergedRegion(new Region(rownum-1,(short)1,rownum-2+columns.length,(short)1));
					cell = createHSSFCell(sheet,(short)2,rownum);
					cell.setCellValue(table.getName());
					sheet.addMergedRegion(new Region(rownum-1,(short)2,rownum-2+columns.length,(short)2));
					
					// Null when no table references out from this one; then no foreign key cells
					// are written for its columns.
					HashMap<String,String> myMap = allMap.get(table.getName());
					for(int k=0;k<columns.length;k++){
						cell = createHSSFCell(sheet,(short)3,rownum);
						// Column numbers start at 1 within each table.
						cell.setCellValue(k+1);
						cell = createHSSFCell(sheet,(short)4,rownum);
						cell.setCellValue(columns[k].getComment());
						cell = createHSSFCell(sheet,(short)5,rownum);
						cell.setCellValue(columns[k].getName());
						cell = createHSSFCell(sheet,(short)6,rownum);
						cell.setCellValue(columns[k].getDataTypeString());
						cell = createHSSFCell(sheet,(short)7,rownum);
						cell.setCellValue(columns[k].getSize());
						cell = createHSSFCell(sheet,(short)8,rownum);
						if(columns[k].isNotnull())cell.setCellValue("yes");
						cell = createHSSFCell(sheet,(short)9,rownum);
						// Primary key columns are marked with the text "1", not-null columns with
						// "yes"; other columns leave these cells empty.
						if(columns[k].isPkey())cell.setCellValue("1");
						if(myMap!=null){
							String fk= myMap.get(columns[k].getName());
							if(fk!=null){
								cell = createHSSFCell(sheet,(short)10,rownum);
								cell.setCellValue("yes");
								cell = createHSSFCell(sheet,(short)11,rownum);
								cell.setCellValue(fk);
							}
						}
						
						// The row advances once per column, so the next table starts directly
						// below the last column of this one.
						rownum++;
					}
				}

			save(saveFile);
			
		} catch ( Exception ex ) { 
			ex.printStackTrace();
		}

	}
	
}
