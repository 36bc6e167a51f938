/*
 * Draws entity-relationship style diagrams into an Excel sheet as text boxes and shapes, one block
 * per table with its name on top and its columns listed below. One doWork takes the current schema
 * of a loaded DBRoot and builds its own workbook; the other takes diagram table models, draws on
 * the inherited workbook and saves to the file given to the constructor. Both place tables on a
 * grid by index and mark primary key columns with a red underlined font and not-null columns with
 * blue. The static anchor helpers turn a start cell plus a width and height into the start and end
 * coordinates the POI anchors need.
 */
package hiro.yoshioka.job;

import hiro.yoshioka.gef.model.Table;
import hiro.yoshioka.sql.AbsBasicSQL;
import hiro.yoshioka.sql.resource.DBRoot;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.xml.DBColumnValue;
import hiro.yoshioka.sql.resource.xml.DBTableValue;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFChildAnchor;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFShapeGroup;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFSimpleShape;
import org.apache.poi.hssf.usermodel.HSSFTextbox;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;

public class ERWriter extends AbsBasicPoiWriter{

	File saveFile;

	public ERWriter(File file){
		this.saveFile=file;
	}

	/**
	 * Loads a serialized DBRoot and runs the schema-based doWork on it.
	 */
	public static void main(String[] args){

		DBRoot root = AbsBasicSQL.loadDBRoot(new File("D:/eclipse_rcp/serialized/-463472880"));
		ERWriter writer = new ERWriter( new File("C:/ER_Diagram.xls"));
		
		writer.doWork(root);
	}

	/**
	 * Parameters come in row-then-column order; the width and height are added to the start, so
	 * start column 6 with width 5 gives end column 11.
	 */
	public static HSSFChildAnchor createChildAnchor(int starty,
			int startx,
			int wCol,
			int hRow
	){
		wCol = startx +wCol;
		hRow = starty +hRow;
		return new HSSFChildAnchor((short)startx,starty,(short)wCol,hRow);
	}
	/**
	 * The start is passed as the first column/row and the end as the second, with no in-cell
	 * offsets.
	 */
	public static HSSFClientAnchor createAnchor(int starty,
			int startx,
			int wCol,
			int hRow
	){
		wCol = startx +wCol;
		hRow = starty +hRow;
		return new HSSFClientAnchor(0,0,0,0
				,(short)startx,starty
				,(short)wCol,hRow);
	}

	/**
	 * Uses its own workbook rather than the inherited one, so save and saveFile play no part in
	 * this path.
	 */
	public void doWork(DBRoot root){
		try {
			HSSFWorkbook hwb = new HSSFWorkbook();

			HSSFFont font = hwb.createFont();
			font.setUnderline(HSSFFont.U_SINGLE);
			font.setColor(HSSFFont.COLOR_RED);
			HSSFFont fontb = hwb.createFont();
			fontb.setColor(HSSFColor.BLUE.index);
			HSSFSheet sheet = hwb.createSheet("new sheet");
			sheet.getPrintSetup().setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);
			// Every one of the first 50 columns gets the same width, so grid positions below map
			// to equal-sized cells.
			for(int i =0;i<50;i++){
				sheet.setColumnWidth((short)i,(short)(980));		
			}
			HSSFPatriarch patriarch = sheet.createDrawingPatriarch();

			//テーブルー版の取得
			IDBSchema schema = root.getCurrentSchema();
			IDBTable[] tables =schema.getTableOrViews();
			int topY = 0;
			int topX = 0;
			for(int i=0;i<tables.length;i++){
				// topY moves down 10 rows at every sixth table, so the first band of tables starts
				// at row 10, not row 0.
				if(i%6 == 0){
					topY +=10;
				}
				topX =(i%10)*6;
				HSSFTextbox textbox1 = patriarch.createTextbox(ERWriter.createAnchor(topY,topX,5,1));
				textbox1.setString(new HSSFRichTextString(tables[i].getUName()));
				textbox1.setLineStyle(HSSFSimpleShape.LINESTYLE_NONE);
				textbox1.setNoFill(true);
				IDBColumn[] columns = tables[i].getColumns();
				// The group spans one row per column under the name box; each column is drawn as a
				// child text box 50 units tall, placed k*50 units down in the group.
				HSSFShapeGroup group = patriarch.createGroup(new HSSFClientAnchor(0,0,900,200,(short)(topX),(topY+1),(short)(topX+5),(topY+columns.length+1)));
				group.setLineStyle(HSSFSimpleShape.LINESTYLE_NONE);

				for(int k =0;k<columns.length;k++){
					HSSFTextbox textbox2 = 
						group.createTextbox(new HSSFChildAnchor(1,k*50,800,(k+1)*50));
					textbox2.setLineStyle(HSSFSimpleShape.LINESTYLE_NONE);
					textbox2.setNoFill(true);
					HSSFRichTextString columnText =new HSSFRichTextString(columns[k].getUName());
					// Primary key styling takes precedence; a key column that is also not-null
					// still gets the red font.
					if(columns[k].isPkey()){
						columnText.applyFont(font);
					}else if(columns[k].isNotNull()){
						columnText.applyFont(fontb);
					}
					textbox2.setString(columnText);

				}
			}

			FileOutputStream fileOut = new FileOutputStream("c:/createBox.xls");
			hwb.write(fileOut);
			fileOut.close();
			System.out.println("Your excel file has been generated");


		} catch ( Exception ex ) {
			ex.printStackTrace();
		}

	}


	/**
	 * Tables go six to a band, each in a slot six columns wide (five for the box and one gap), so
	 * table 7 starts a new band at column 0.
	 */
	public void doWork(Table[] tableModels){

		try {
			HSSFFont font = fHSSFWorkbook.createFont();
			font.setUnderline(HSSFFont.U_SINGLE);
			font.setColor(HSSFFont.COLOR_RED);
			HSSFFont fontb = fHSSFWorkbook.createFont();
			fontb.setColor(HSSFColor.BLUE.index);
			HSSFSheet sheet = fHSSFWorkbook.createSheet("new sheet");
			for(int i =0;i<50;i++){
				sheet.setColumnWidth((short)i,(short)(980));		
			}
			HSSFPatriarch patriarch = sheet.createDrawingPatriarch();

			// Height of the tallest block in the current band, at least 10 rows; the next band is
			// moved down by this amount before it is reset.
			int maxHeight=10;
			int topY = 0;
			int topX = 0;

			for(int i=0;i<tableModels.length;i++){
				DBTableValue table = tableModels[i].getDBTable();
				if(i%6 == 0){
					topY +=maxHeight;
					maxHeight=10;
				}
				topX =(i%6)*6;
				HSSFTextbox textbox1 = patriarch.createTextbox(ERWriter.createAnchor(topY,topX,5,1));
				textbox1.setString(new HSSFRichTextString(table.getUName()));
				textbox1.setLineStyle(HSSFSimpleShape.LINESTYLE_NONE);
				textbox1.setNoFill(true);
				DBColumnValue[] columns = table.getColumns();
				HSSFSimpleShape sh = patriarch.createSimpleShape(ERWriter.createAnchor(topY+1,topX,5,columns.length));
				sh.setShapeType(HSSFSimpleShape.OBJECT_TYPE_RECTANGLE);
				// A block needs its column rows plus the name row and spacing; a table with 12
				// columns makes the band 15 rows tall.
				if(columns.length+3>maxHeight)maxHeight=columns.length+3;

				//Pkey
				int totalK = 0;
				for(int k =0;k<columns.length;k++){
					if(columns[k].isPkey()){
						HSSFTextbox textbox2 = 
							patriarch.createTextbox(ERWriter.createAnchor(topY+totalK+1,topX,4,1));
						textbox2.setLineStyle(HSSFSimpleShape.LINESTYLE_NONE);
						textbox2.setNoFill(true);
						HSSFRichTextString columnText =new HSSFRichTextString(columns[k].getUName());
						columnText.applyFont(font);
						textbox2.setString(columnText);
					    totalK++;
					}
				}
				// A zero-height line drawn at the row after the last key column separates keys
				// from the other columns; with two key columns it sits at topY+3.
				HSSFSimpleShape lineShape = 
					patriarch.createSimpleShape(ERWriter.createAnchor(topY+totalK+1,topX,5,0));
				lineShape.setShapeType(HSSFSimpleShape.OBJECT_TYPE_LINE);
				for(int k =0;k<columns.length;k++){
					if(!columns[k].isPkey()){
						HSSFTextbox textbox2 = 
							patriarch.createTextbox(ERWriter.createAnchor(topY+totalK+1,topX,4,1));
						textbox2.setLineStyle(HSSFSimpleShape.LINESTYLE_NONE);
						textbox2.setNoFill(true);
						HSSFRichTextString columnText =new HSSFRichTextString(columns[k].getUName());
						if(columns[k].isNotnull()){
							columnText.applyFont(fontb);
						}
						textbox2.setString(columnText);
					    totalK++;
					}
				}

			}
			// Saves the inherited workbook to the file given to the constructor; any failure is
			// only printed, so callers get no sign of it.
			save(saveFile);
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}

	}

}
