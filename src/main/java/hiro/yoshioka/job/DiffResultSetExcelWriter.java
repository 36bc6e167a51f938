/*
 * Writes a diff comparison to an Excel workbook: a Summary sheet listing per-table update, insert
 * and delete counts, followed by the left and right result sets through the inherited writer. The
 * constructor splits each diff holder into its left and right sides and sorts the holders into
 * structure diffs and value diffs. write then lays out the summary sections one below another
 * through the shared summaryRow cursor, writes both sides with progress and cancel checks, and
 * saves to the file given at construction.
 */
package hiro.yoshioka.job;

import hiro.yoshioka.sdh.diff.DiffToResultSetDataHolder;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Sets supportDiff and the compare holders so the inherited writer handles both sides of each
 * diff.
 */
public class DiffResultSetExcelWriter extends ResultSetExcelWriter{


	/**
	 * Holders whose remarks report a structure difference; every other holder goes to valueList.
	 */
	List<DiffToResultSetDataHolder> structList  = new ArrayList<DiffToResultSetDataHolder>();
	List<DiffToResultSetDataHolder> valueList   = new ArrayList<DiffToResultSetDataHolder>();
	String displayName ;
	String targetDisplayName;
	/**
	 * Row cursor shared by write_sub and write; it is never reset, so each section starts where
	 * the previous one ended.
	 */
	int summaryRow = 3;

	public DiffResultSetExcelWriter(DiffToResultSetDataHolder[] drhs,String displayName,String targetDisplayName,File savefile){
		// No holders are passed to the parent here; both holder arrays and the remarks are filled
		// in below from the diff holders.
		super(null,savefile);

		ResultSetDataHolder2[] fResultSetDataHolder1 = new ResultSetDataHolder2[drhs.length];
		ResultSetDataHolder2[] fResultSetDataHolder2 = new ResultSetDataHolder2[drhs.length];
		remarks = new String[drhs.length];
		for(int i=0;i<drhs.length;i++){
			fResultSetDataHolder1[i]=(ResultSetDataHolder2)drhs[i].getLeftTarget();
			fResultSetDataHolder2[i]=(ResultSetDataHolder2)drhs[i].getRightTarget();
			remarks[i]=drhs[i].getDiffInfomation();
		}
		this.displayName = displayName;
		this.targetDisplayName = targetDisplayName;
		fResultSetDataHolder = fResultSetDataHolder1;
		this.fCompareResultSetDataHolder = fResultSetDataHolder2;
		this.supportDiff = true;
		
		for(DiffToResultSetDataHolder drh:drhs){
			if(drh.getRemarks().isStruct()){
				this.structList.add(drh);
			}else{
				this.valueList.add(drh);
			}
		}

	}
	
	/**
	 * Each call uses rows from summaryRow on: a title row, a header row, one row per holder, then
	 * a TOTAL row, leaving summaryRow on the TOTAL row. With summaryRow at 3 and one holder, the
	 * title lands on 3, the headers on 4, the data on 5 and the totals on 6.
	 */
	private void write_sub(HSSFSheet sheet,String title,List<DiffToResultSetDataHolder> drhList){
		HSSFCell cell = null;
		cell = createHSSFCell(sheet,(short)2,summaryRow);cell.setCellValue(title);
		summaryRow++;
		
		// The seven headers fill columns C to I (indexes 2 to 8), matching the letters used for
		// the data cells below.
		String[] titles = {"NO","Display1","Display2","Table","numOfUpdate","numOfInsert","numOfDelete"};
		for(int i=0;i<titles.length;i++){
			cell = createHSSFCell(sheet,(short)(i+2),summaryRow);
			cell.setCellValue(titles[i]);
			cell.setCellStyle(styleHeader);
		}

		int sumUpdate = 0;
		int sumInsert = 0;
		int sumDelete = 0;
		for(int j=0;j<drhList.size();j++){
			DiffToResultSetDataHolder drh = drhList.get(j);
			summaryRow++;
			// Numbering starts at 1 within each section, not across sections.
			cell = createHSSFCell(sheet,"C",summaryRow);cell.setCellValue(j+1);
			cell.setCellStyle(styleBordered);
			cell = createHSSFCell(sheet,"D",summaryRow);cell.setCellValue(displayName);
			cell.setCellStyle(styleBordered);
			cell = createHSSFCell(sheet,"E",summaryRow);cell.setCellValue(targetDisplayName);
			cell.setCellStyle(styleBordered);
			// The table name is taken from the left side only.
			ResultSetDataHolder2 rdh=(ResultSetDataHolder2)drh.getLeftTarget();
			cell = createHSSFCell(sheet,"F",summaryRow);cell.setCellValue(rdh.getTableNameE());
			cell.setCellStyle(styleBordered);
			cell = createHSSFCell(sheet,"G",summaryRow);cell.setCellValue(drh.getSumUpdate());	
			cell.setCellStyle(styleBordered);
			// Totals are kept as int sums of the per-holder counts; for example, updates of 3 and
			// 4 give 7 in the TOTAL row.
			sumUpdate+=drh.getSumUpdate();
			cell = createHSSFCell(sheet,"H",summaryRow);cell.setCellValue(drh.getSumInsert());
			cell.setCellStyle(styleBordered);
			sumInsert+=drh.getSumInsert();
			cell = createHSSFCell(sheet,"I",summaryRow);cell.setCellValue(drh.getSumDelete());
			cell.setCellStyle(styleBordered);
			sumDelete+=drh.getSumDelete();
		}

		summaryRow++;
		cell = createHSSFCell(sheet,"F",summaryRow);cell.setCellValue("TOTAL");
		cell.setCellStyle(styleHeader);
		cell = createHSSFCell(sheet,"G",summaryRow);cell.setCellValue(sumUpdate);	
		cell.setCellStyle(styleBordered);
		cell = createHSSFCell(sheet,"H",summaryRow);cell.setCellValue(sumInsert);
		cell.setCellStyle(styleBordered);
		cell = createHSSFCell(sheet,"I",summaryRow);cell.setCellValue(sumDelete);
		cell.setCellStyle(styleBordered);
		
	}
	@Override
	public IStatus write(IProgressMonitor monitor){
		fLogger.trace("start");
		try{
			int sum=0;
			fLogger.trace("fResultSetDataHolder == null ? "+(fResultSetDataHolder==null));
			// The progress total is the number of keys on the left side plus, when present, the
			// right side.
			for(int i=0;i<fResultSetDataHolder.length;i++){
				sum+=fResultSetDataHolder[i].getKey().length;
			}
			fLogger.trace("fCompareResultSetDataHolder == null ? "+(fCompareResultSetDataHolder==null));
			for(int i=0;(fCompareResultSetDataHolder!=null)&&i<fCompareResultSetDataHolder.length;i++){
				sum+=fCompareResultSetDataHolder[i].getKey().length;
			}


			HSSFSheet sheet = null;
				sheet = fHSSFWorkbook.createSheet("Summary");
				sheet.getPrintSetup().setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);
				//width
				int[] titles_size ={ 
						20,
						60,60,140,
						70,70,70};

				
				// Columns A and B are kept narrow as margins; the seven summary columns get their
				// widths from titles_size scaled by 65.
				sheet.setColumnWidth(0,(65));
				sheet.setColumnWidth(1,(65));
				for(int i=0;i<titles_size.length;i++){
					sheet.setColumnWidth(i+2,65*titles_size[i]);
				}
				
				if(structList.size()>0){
					write_sub(sheet,"Difference in structure(DDL)",structList);
					// Moves the cursor off the TOTAL row, so the value section's title gets its
					// own row instead of landing in column C of the structure totals.
					summaryRow++;
				}
				
				if(valueList.size()>0){
					write_sub(sheet,"Difference in table values",valueList);
				}
			fLogger.trace("EXCEL-FileOutput");
			monitor.beginTask("Generate EXCEL",sum);
			// Cancel is detected by comparing with the CANCEL_STATUS instance, and in that case
			// the file is not saved.
			if(write_sub(fResultSetDataHolder,monitor)==Status.CANCEL_STATUS){
				fLogger.trace("cancelllllllllllllllllllllllll");
				return Status.CANCEL_STATUS;
			}
			
			if(fCompareResultSetDataHolder!=null){
				if(write_sub(fCompareResultSetDataHolder,monitor)==Status.CANCEL_STATUS){
					return Status.CANCEL_STATUS;
				}
			}
			
			save(fSaveFile);
		}catch(Exception e){fLogger.error(e);e.printStackTrace();
			// String.valueOf keeps a null exception message from failing the status construction.
			return new Status(IStatus.ERROR,DiffResultSetExcelWriter.class.getName(),IStatus.ERROR,String.valueOf(e.getMessage()),e);
		}
		fLogger.trace("end");
		return Status.OK_STATUS;
	}

}
