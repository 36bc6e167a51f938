/*
 * Exports arrays of result-set holders to an Excel workbook through POI HSSF. Each holder becomes
 * a labelled block of header and value cells, and wide results are wrapped into bands of
 * COLUMN_BREAK columns. Cells get alternating stripes or diff colours, and binary or blob columns
 * can have images placed on a separate sheet. write sums the progress total, runs write_sub over
 * the main holders and then the compare holders, and saves. The workbook, cell styles and save
 * come from AbsBasicPoiWriter, the layout settings are static and shared by every instance, and
 * nameMap carries over between the two passes.
 */
package hiro.yoshioka.job;

import hiro.yoshioka.preferences.PreferenceUtil;
import hiro.yoshioka.sdh.StringRecordData;
import hiro.yoshioka.sdh.diff.DiffElementType;
import hiro.yoshioka.sdh.pair.DifferenceStringData;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.util.StringUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * <b>エクセルの書き込みを行う</b><br>
 */
public class ResultSetExcelWriter extends AbsBasicPoiWriter {

    /**
     * Main holders, written in the first pass; write throws on a null array, which is caught and
     * returned as an ERROR status.
     */
    ResultSetDataHolder2[] fResultSetDataHolder;

    /**
     * Optional second set of holders, written into the same workbook after the main set; null
     * skips that pass.
     */
    ResultSetDataHolder2[] fCompareResultSetDataHolder;

    /**
     * Text appended to each block label by position; the same index k applies to the k-th holder
     * of both passes.
     */
    String[] remarks;

    File fSaveFile;

    static boolean DO_COLUMN_BREAK = true;

    /**
     * True gives each holder its own sheet with the row counter reset; false puts every holder of
     * one write_sub call on a single sheet named after the current sheet count.
     */
    static boolean DO_SHEET_BREAK = true;

    /**
     * Number of columns per band before wrapping below; it is used as a modulus, so it must be
     * positive.
     */
    static int COLUMN_BREAK = 14;

    /**
     * Multiplied by 256 and cast to short before it is passed to setColumnWidth.
     */
    static int CELL_WIDTH = 2304;

    /**
     * Counts how often each table name has been seen by this instance, across both passes: the
     * first gets 0, so a repeat of "EMP" becomes "EMP_1", then "EMP_2".
     */
    private HashMap<String, Integer> nameMap = new HashMap<String, Integer>();

    /**
     * When true, cells with a diff pair are coloured by diff kind and image embedding is turned
     * off.
     */
    protected boolean supportDiff;

    /**
     * Leaves the compare holders null, so write makes only one pass, and leaves supportDiff false.
     */
    public ResultSetExcelWriter(final ResultSetDataHolder2[] rdh, final File savefile) {
        fResultSetDataHolder = rdh;
        fSaveFile = savefile;
    }

    /**
     * Static, so the values also affect writers that already exist.
     */
    public static void configure(boolean colBreak, int breakNum, int width, boolean sheetBreak) {
        DO_COLUMN_BREAK = colBreak;
        COLUMN_BREAK = breakNum;
        CELL_WIDTH = width;
        DO_SHEET_BREAK = sheetBreak;
    }

    public ResultSetExcelWriter(final ResultSetDataHolder2[] rdh,
            final ResultSetDataHolder2[] rdh2, final File savefile, boolean supportDiff) {
        fResultSetDataHolder = rdh;
        fCompareResultSetDataHolder = rdh2;
        fSaveFile = savefile;
        this.supportDiff = supportDiff;
    }

    /**
     * Call before write; entries past the holder count are simply ignored.
     */
    public void setRemarks(String[] remarks) {
        this.remarks = remarks;
    }

    /**
     * The progress total is the sum of getKey() lengths over both arrays, because write_sub calls
     * worked(1) once per written column. A cancel from either pass returns CANCEL_STATUS before
     * the final save. Any exception is logged and returned as an ERROR status.
     */
    public IStatus write(final IProgressMonitor monitor) {
        fLogger.trace("start");
        try {
            int sum = 0;
            fLogger.trace("fResultSetDataHolder == null ? "
                    + (fResultSetDataHolder == null));
            // Only getKey lengths are summed here, whichever key set write_sub later chooses.
            for (int i = 0; i < fResultSetDataHolder.length; i++) {
                sum += fResultSetDataHolder[i].getKey().length;
            }
            fLogger.trace("fCompareResultSetDataHolder == null ? "
                    + (fCompareResultSetDataHolder == null));
            for (int i = 0; fCompareResultSetDataHolder != null
                    && i < fCompareResultSetDataHolder.length; i++) {
                sum += fCompareResultSetDataHolder[i].getKey().length;
            }
            fLogger.trace("EXCEL-FileOutput");
            monitor.beginTask("Generate EXCEL", sum);
            if (write_sub(fResultSetDataHolder, monitor) == Status.CANCEL_STATUS) {
                fLogger.trace("cancelllllllllllllllllllllllll");
                return Status.CANCEL_STATUS;
            }
            if (fCompareResultSetDataHolder != null) {
                if (write_sub(fCompareResultSetDataHolder, monitor) == Status.CANCEL_STATUS) {
                    return Status.CANCEL_STATUS;
                }
            }
            // write_sub already saves at the end of each pass; this final save writes the workbook
            // with both passes included.
            save(fSaveFile);
        } catch (final Exception e) {
            fLogger.error("", e);
            return new Status(IStatus.ERROR, ResultSetExcelWriter.class.getName(),
                    String.valueOf(e.getMessage()), e);
        }
        fLogger.trace("end");
        return Status.OK_STATUS;
    }

    /**
     * Keeps the default-charset byte length at or under 32767; for example, 40000 ASCII characters
     * are cut to the first 30000, which is 30000 bytes, and the loop exits at once.
     */
    private String get32767(String str) {
        byte[] bytes = str.getBytes();
        if (bytes.length > 32767) {
            str = str.substring(0, Math.min(30000, str.length()));
            // Multi-byte text shrinks two characters at a time; at 3 bytes per character, 30000
            // characters (90000 bytes) end at 10922 characters, which is 32766 bytes.
            for (;;) {
                bytes = str.getBytes();
                if (bytes.length > 32767) {
                    str = str.substring(0, str.length() - 2);
                } else {
                    break;
                }
            }
        }
        return str;
    }

    /**
     * Writes one set of holders and returns CANCEL_STATUS as soon as the monitor is cancelled,
     * which skips its own save.
     */
    protected IStatus write_sub(final ResultSetDataHolder2[] rdh,
            final IProgressMonitor monitor) {
        HSSFSheet sheet = null;
        String sheetName = null;

        HSSFSheet pictureSheet = null;
        HSSFPatriarch patriarch = null;
        int iPictureRow = 3;
        if (!DO_SHEET_BREAK) {
            sheetName = "sheet" + fHSSFWorkbook.getNumberOfSheets();
            sheet = fHSSFWorkbook.createSheet(sheetName);
            sheet.getPrintSetup().setPaperSize(HSSFPrintSetup.A4_PAPERSIZE);
        }
        int irow = 3;
        // The DisplayName line is written only in single-sheet mode and uses the first holder's
        // connection.
        if (sheet != null && rdh.length > 0) {
            HSSFCell cell_title = createHSSFCell(sheet, "A", 1);
            String display = rdh[0].getConnectionDisplayString();
            StringUtil.isEmpty(display);
            cell_title.setCellValue(String.format("DisplayName:%s", display));
        }
        // Both preferences are read once per pass, so a change mid-export is picked up only by the
        // next pass.
        boolean sima = PreferenceUtil.getBoolean("EXCEL_DO_SIMASIMA");
        boolean blob = PreferenceUtil.getBoolean("SQL_BLOB_BOOLEAN");
        for (int rdh_num = 0; rdh_num < rdh.length; rdh_num++) {
            sheetName = rdh[rdh_num].getTableNameE();
            fLogger.trace("   rdh_num=" + rdh_num);
            // Builds the suffixed name; in single-sheet mode the name is used only in the block
            // label.
            Integer integer = nameMap.get(sheetName);
            if (integer == null) {
                integer = new Integer(0);
                nameMap.put(sheetName, integer);
            } else {
                integer = new Integer(integer.intValue() + 1);
                nameMap.put(sheetName, integer);
            }
            if (integer.intValue() > 0) {
                sheetName = sheetName + "_" + integer;
            }
            if (DO_SHEET_BREAK) {
                sheet = fHSSFWorkbook.createSheet(sheetName);
                irow = 3;
            }
            HSSFCell cell = createHSSFCell(sheet, "A", irow);
            try {
                // The label occupies the current row, and irow then moves past it to the header
                // row.
                if (remarks != null && remarks.length > rdh_num) {
                    cell.setCellValue("@"+sheetName + " " + remarks[rdh_num]);
                } else {
                    cell.setCellValue("@"+sheetName);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            irow++;

            // Every band reuses these same leading columns, so widths are set only for the first
            // COLUMN_BREAK of them.
            for (int i = 0; i < COLUMN_BREAK; i++) {
                sheet.setColumnWidth((short) (i), (short) (CELL_WIDTH * 256));
            }
            /* ２次元配列の文字情報を表ごとに書き込んでいく */
            /* 列ごとに書き込み（カラムブレイク対応） */
            boolean rowFlg = PreferenceUtil.getBoolean("WRITE_ROW");
            // With WRITE_ROW off, getNoRowKeys is used and each data lookup below is shifted one
            // record column to the right.
            String[] keys = null;
            if (rowFlg) {
                keys = rdh[rdh_num].getKey();
            } else {
                keys = rdh[rdh_num].getNoRowKeys();
            }
            fLogger.trace("      keys.length=" + keys.length);
            for (int i = 0; i < keys.length; i++) {
                monitor.subTask("Now Writing column[" + (i + 1) + "]");
                /* カラム */
                cell = createHSSFCell(sheet, (short) (i % COLUMN_BREAK), irow);
                // The header goes at column i mod COLUMN_BREAK; its values follow in the rows
                // beneath, one row per record.
                cell.setCellValue(get32767(keys[i]));
                cell.setCellStyle(this.styleHeader);
                for (int j = 0; j < rdh[rdh_num].getRowCount(); j++) {
                    /* 値のデフォルト設定 */
                    short fg_color = -1;
                    short cell_color = -1;
                    short fill_pattern = -1;
                    short border = HSSFCellStyle.BORDER_THIN;
                    /* 値の設定 */
                    short iValColIdx = (short) (i % COLUMN_BREAK);
                    // For example, with irow 4, record j=0 lands on row 5.
                    int iValRowIdx = irow + j + 1;
                    cell = createHSSFCell(sheet, iValColIdx, iValRowIdx);
                    StringRecordData sr = null;
                    boolean doPicture = false;
                    // Key index i maps to record column i, or to i+1 when rowFlg is false, for
                    // both the value and the binary check.
                    int rowLesColIdx = i;
                    if(!rowFlg){
                        rowLesColIdx++;
                    }
                    sr = rdh[rdh_num].getStringRecordRow(j)[rowLesColIdx];
                    boolean bb = rdh[rdh_num].isBinaly(rowLesColIdx) || rdh[rdh_num].isBlob(rowLesColIdx);
                    // The cell always gets the string value first; the image, when there is one,
                    // only adds a hyperlink to it.
                    doPicture = !supportDiff && (blob && bb);
                    cell.setCellValue(get32767(sr.getString()));
                    if (doPicture) {
                        File picture = new File(rdh[rdh_num].getStringData()[j][rowLesColIdx]);
                        int picture_type = -9;
                        // jpg and png map directly, gif is converted below, and any other
                        // extension keeps -9, so its bytes are read but never embedded.
                        if (picture.getName().endsWith("jpg")) {
                            picture_type = HSSFWorkbook.PICTURE_TYPE_JPEG;
                        } else if (picture.getName().endsWith("png")) {
                            picture_type = HSSFWorkbook.PICTURE_TYPE_PNG;
                        }
                        if (picture.exists() && picture.length() > 0) {
                            byte[] bytes = null;
                            if (picture.getName().endsWith("gif")) {
                                try {
                                    /*
                                     * 画像形式の変更
                                     */
                                    picture_type = HSSFWorkbook.PICTURE_TYPE_JPEG;
                                    // The GIF is decoded with ImageIO and re-encoded as JPEG,
                                    // because only the JPEG and PNG types are handed to
                                    // addPicture.
                                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                                    BufferedImage image;
                                    image = ImageIO.read(picture);
                                    ImageIO.write(image, "jpg", output);
                                    output.flush();
                                    bytes = output.toByteArray();
                                    output.close();
                                } catch (IOException e) {
                                }
                            } else {
                                // The whole file is read in one read call into a buffer sized to
                                // the file length.
                                bytes = new byte[(int) picture.length()];
                                FileInputStream is = null;
                                try {
                                    is = new FileInputStream(picture);
                                    is.read(bytes);
                                } catch (Exception e) {
                                    fLogger.warn(e);
                                } finally {
                                    if (is != null) {
                                        try {
                                            is.close();
                                        } catch (IOException ignore) {
                                        }
                                    }
                                }
                            }

                            // The pictures sheet is created on first use within this call;
                            // pictureSheet is local, so each pass starts it fresh.
                            if (picture_type >= 0) {
                                if (pictureSheet == null) {
                                    pictureSheet = fHSSFWorkbook.createSheet("pictures");
                                }
                                /*
                                 * hyper link
                                 */
                                HSSFCell pcell = createHSSFCell(pictureSheet, (short) 0, iPictureRow++);
                                System.out.println("pcell=" + iPictureRow);
                                pcell.setCellValue(new HSSFRichTextString(picture.getAbsolutePath()));
                                int height = 0;
                                // Each image takes three rows: the path at r, the image at r+1,
                                // and the next image starting at r+3; starting from 3, the first
                                // uses 3 and 4 and the second begins at 6.
                                patriarch = addPicture(patriarch, pictureSheet, iPictureRow++, 1,
                                        bytes, picture_type, height);
                                iPictureRow++;
                                HSSFHyperlink link = new HSSFHyperlink(HSSFHyperlink.LINK_DOCUMENT);
                                // After the three increments iPictureRow is r+3, so subtracting 3
                                // points the link back at the path cell's row.
                                String hyperLinkString = String.format("'pictures'!A%d",
                                        iPictureRow - 3);
                                link.setAddress(hyperLinkString);
                                cell.setHyperlink(link);
                            }
                        }
                    }
                    // Cancellation is checked once per value cell, after any image work for that
                    // cell.
                    if (monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    }

                    // Without a diff pair or diff support, odd rows (j = 1, 3, …) get the
                    // configured stripe colour with a solid fill when striping is enabled.
                    if (sr.getPair() == null || !supportDiff) {
                        fLogger.trace(" 316LINE");
                        if (j % 2 == 0 || !sima) {
                            /* 何もしない */
                        } else {
                            cell_color = (short) PreferenceUtil.getInt("EXCEL_SIMA_COLOR");
                            fill_pattern = HSSFCellStyle.SOLID_FOREGROUND;
                        }
                    } else {
                        // Change, deletion and addition each take border, colour and pattern from
                        // their own preferences; any other kind falls back to striping.
                        DiffElementType type = ((DifferenceStringData) sr.getPair()).fDifferenceKind;
                        switch (type) {
                        case CHANGE:
                            border = (short) PreferenceUtil.getInt("EXCEL_UPD_BORDER");
                            cell_color = (short) PreferenceUtil.getInt("EXCEL_UPD_COLOR");
                            fill_pattern = (short) PreferenceUtil.getInt("EXCEL_UPD_PATTERN");
                            break;
                        case DELETION:
                            border = (short) PreferenceUtil.getInt("EXCEL_DEL_BORDER");
                            cell_color = (short) PreferenceUtil.getInt("EXCEL_DEL_COLOR");
                            fill_pattern = (short) PreferenceUtil.getInt("EXCEL_DEL_PATTERN");
                            break;
                        case ADDITION:
                            border = (short) PreferenceUtil.getInt("EXCEL_ADD_BORDER");
                            cell_color = (short) PreferenceUtil.getInt("EXCEL_ADD_COLOR");
                            fill_pattern = (short) PreferenceUtil.getInt("EXCEL_ADD_PATTERN");
                            break;
                        default:
                            if (j % 2 == 0 || !sima) {
                                /* 何もしない */
                            } else {
                                cell_color = (short) PreferenceUtil.getInt("EXCEL_SIMA_COLOR");
                                fill_pattern = HSSFCellStyle.SOLID_FOREGROUND;
                            }
                            break;
                        }
                    }
                    short font_color = -1;
                    boolean font_italic = false;
                    // The -1 defaults for font colour, fill colour and pattern are passed through
                    // unchanged when no rule above set them.
                    cell.setCellStyle(getHSSFCellStyle(true, border
                   
                            , fd.getName(), (short) fd.getHeight(), font_italic, font_color,
                            cell_color, fill_pattern));

                }
                // After the last column of a band, the row moves past the header and all its
                // values, so the next band starts directly below.
                if ((i + 1) % COLUMN_BREAK == 0) {
                    irow += rdh[rdh_num].getRowCount() + 1;
                }
                monitor.worked(1);
            }
            // With 20 keys, 5 rows and COLUMN_BREAK 14, irow goes 4 → 10 after column 13 and then
            // 10+3+5 = 18, leaving two blank rows; when the key count divides evenly, the band
            // step has already run and only 2 is added.
            if (keys.length % COLUMN_BREAK > 0) {
                irow += 3 + rdh[rdh_num].getRowCount();
            } else {
                irow += 2;
            }
        }
        monitor.subTask("Now Saving [" + fSaveFile.getAbsolutePath() + "]");
        // Saved after each completed pass, so the first pass is on disk even if the second is
        // cancelled.
        save(fSaveFile);
        return Status.OK_STATUS;
    }
}
