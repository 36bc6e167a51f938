/*
 * Turns JDBC result sets into tables of strings: each column value is converted to text according
 * to its SQL type and stored row by row in a ResultSetDataHolder2, along with the statement, binds
 * and connection label. Dates and timestamps are rendered through String.format patterns held in
 * instance fields, so the setters must run before a conversion to affect it. By default a binary
 * value collapses to a "<BINARY>" marker. When makeBlobData is on, its bytes are written to a file
 * under blob/<column name> and the cell holds that file's absolute path. A file's name comes from
 * sniffing its first bytes for a known extension; if none is found, Apache POI's legacy Excel,
 * Word and PowerPoint parsers are tried to pick one.
 */
package hiro.yoshioka.sql;

import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.util.FileExtentionType;
import hiro.yoshioka.util.SQLUtil;
import hiro.yoshioka.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

import net.arnx.jsonic.JSON;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hslf.HSLFSlideShow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hwpf.HWPFDocument;

import twitter4j.Status;

public class ResultSetUtil {
    /**
     * Logger named after the runtime class, so subclasses log under their own name.
     */
    protected Log fLogger = LogFactory.getLog(this.getClass());

    /**
     * Placeholder stored in a cell when a binary value has content but its bytes are not written
     * out; it is never used as file content.
     */
    public static final String BINARY = "<BINARY>";
    /**
     * Each pattern takes one date argument: %tF prints year-month-day, %<tT reuses that same
     * argument for hour:minute:second, and %<tL adds three-digit milliseconds.
     */
    public static final String FORMAT_ALL = "%tF %<tT.%<tL";
    public static final String FORMAT_TIME = "%tF %<tT";
    public static final String FORMAT_DAY = "%tF";

    /**
     * Passed to String.format with a single java.util.Date, so a replacement pattern must consume
     * exactly one date argument, using %< to refer to it again.
     */
    protected String formatBuildTimeStamp;
    protected String formatBuildDate;

    /**
     * Copied onto every holder built by RS2RDH; it stays null until setConnectionDisplayString is
     * called.
     */
    protected String connectionDisplayString;

    /**
     * Off by default. When it is on, converting a row writes files to disk as a side effect.
     */
    private boolean makeBlobData;

    /**
     * Defaults to day-only dates and second-precision timestamps, which drops milliseconds.
     */
    public ResultSetUtil() {
        this(FORMAT_DAY, FORMAT_TIME);
    }

    public ResultSetUtil(String formatBuildDate, String formatBuildTimeStamp) {
        this.formatBuildDate = formatBuildDate;
        this.formatBuildTimeStamp = formatBuildTimeStamp;
    }

    /**
     * Null stays null rather than becoming "null". Plain dates use the date pattern. Timestamps
     * use the timestamp pattern, rebuilt as a java.util.Date from getTime so their milliseconds
     * feed any %tL field. Twitter statuses and object arrays become JSON text via JSONIC;
     * everything else uses String.valueOf.
     */
    public String getStringOf(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof Date && !(o instanceof Timestamp)) {
            return String.format(formatBuildDate, o);
        }
        if (o instanceof java.sql.Date) {
            Date ud = SQLUtil.getDateOfUtil(o);
            return String.format(formatBuildDate, ud);
        }
        if (o instanceof Timestamp) {
            Timestamp ts = (Timestamp) o;
            return String.format(formatBuildTimeStamp, new Date(ts.getTime()));
        }
        if (o instanceof Status) {
            return JSON.encode(o);
        }
        if (o instanceof Object[]) {
            return JSON.encode(o);
        }
        return String.valueOf(o);
    }

    public String getFormatBuildDate() {
        return formatBuildDate;
    }

    /**
     * Read by getStringUsingType for every binary cell, so it takes effect on the next conversion.
     */
    public void setMakeBlobData(boolean makeblob) {
        this.makeBlobData = makeblob;
    }

    public boolean isMakeBlobData() {
        return makeBlobData;
    }

    /**
     * Convenience form that records no statement or binds on the holder.
     */
    public ResultSetDataHolder2 RS2RDH(DatabaseType databaseType, ResultSet rs, boolean closeResultset) throws SQLException {
        ResultSetDataHolder2 ret = RS2RDH(databaseType, rs, closeResultset, null, null);
        ret.setConnectionDisplayString(connectionDisplayString);
        return ret;
    }

    /**
     * Replaces the pattern used for Timestamps in getStringOf and for TIMESTAMP columns.
     */
    public void setBuildTimeStamp(String format) {
        this.formatBuildTimeStamp = format;
    }

    /**
     * Replaces the pattern used for plain dates and for DATE columns whose type name is not YEAR.
     */
    public void setBuildDate(String format) {
        this.formatBuildDate = format;
    }

    /**
     * Reads the whole result set: column names come from the metadata once, then every row is
     * converted cell by cell into strings. The cursor is left exhausted and is closed only when
     * closeResultset is true; otherwise the caller must close it. The statement, binds and
     * connection label are stored after the rows and may be null.
     */
    public ResultSetDataHolder2 RS2RDH(DatabaseType databaseType, ResultSet rs, boolean closeResultset, String statement, Object[] binds) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();

        ResultSetDataHolder2 sdh = null;

        int colsize = meta.getColumnCount();
        String[] columns = new String[colsize];
        int[] colSize = new int[colsize];
        for (int i = 0; i < colsize; i++) {
            // JDBC column indexes are 1-based, hence i + 1 against the 0-based arrays.
            columns[i] = meta.getColumnName(i + 1);
            colSize[i] = meta.getColumnDisplaySize(i + 1);
        }

        sdh = new ResultSetDataHolder2(columns, meta, databaseType);

        while (rs.next()) {
            String[] row = new String[colsize];
            for (int i = 0; i < colsize; i++) {
                row[i] = getStringUsingType(databaseType, meta, rs, i + 1);
            }
            sdh.addRow(row);
        }
        if (closeResultset) {
            rs.close();
        }
        sdh.setSqlStatement(statement);
        sdh.setBinds(binds);
        sdh.setConnectionDisplayString(connectionDisplayString);
        return sdh;
    }

    /**
     * カラムのタイプ別の変換処理
     *
     * @param databaseType
     * @param meta
     * @param rs
     * @param index
     * @return
     * @throws SQLException
     */
    private String getStringUsingType(DatabaseType databaseType, ResultSetMetaData meta, ResultSet rs, int index) throws SQLException {
        // An SQLException from one cell is logged at info level and turns only that cell into
        // null, so the row and the rest of the result set are still read.
        try {
            switch (meta.getColumnType(index)) {
                case Types.BINARY:
                case Types.LONGVARBINARY:
                case Types.VARBINARY: {
                    InputStream is = null;
                    try {
                        is = rs.getBinaryStream(index);
                        if (is == null) {
                            return null;
                        }
                        // With makeBlobData off, available() serves as a cheap non-empty test: a
                        // positive count gives the marker and zero gives null.
                        if (!makeBlobData) {
                            if (is.available() > 0) {
                                return BINARY;
                            }
                            return null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The stream is handed to makeBinary, which reads it to the end and closes it.
                    if (makeBlobData) {
                        String prefix = StringUtil.nvl(meta.getColumnName(index));
                        return makeBinary(prefix, new BufferedInputStream(is));
                    }
                }
                // falls through to the numeric conversion
                case Types.NUMERIC:
                case Types.DECIMAL: {
                    // toPlainString avoids exponent notation: 0.00000010 prints as "0.00000010"
                    // instead of "1.0E-7".
                    BigDecimal decimal = rs.getBigDecimal(index);
                    if (decimal == null) {
                        return null;
                    }
                    return decimal.toPlainString();
                }
                case Types.DATE: {
                    // A DATE column whose type name is YEAR is read as an int. getInt returns 0
                    // for SQL NULL, so both NULL and year 0 yield null.
                    if ("YEAR".equals(meta.getColumnTypeName(index))) {
                        int year = rs.getInt(index);
                        if (year == 0) {
                            return null;
                        }
                        return String.valueOf(year);
                    } else {
                        // Read as a Timestamp but printed with the date pattern, so the time part
                        // is dropped under the default "%tF".
                        Timestamp tt = rs.getTimestamp(index);
                        if (tt == null) {
                            return null;
                        }
                        return String.format(formatBuildDate, new Date(tt.getTime()));
                    }
                }
                case Types.TIMESTAMP: {
                    // Converted to java.util.Date so that %tL prints milliseconds; any finer
                    // nanoseconds are not printed.
                    Timestamp t = rs.getTimestamp(index);
                    if (t == null) {
                        return null;
                    }
                    Date dd = new Date(t.getTime());
                    return String.format(formatBuildTimeStamp, dd);
                }
                case Types.CLOB: {
                    Clob clob = rs.getClob(index);
                    if (clob == null) {
                        return null;
                    }
                    // Read in 1024-character chunks. On an IOException, the text gathered so far
                    // is returned rather than null.
                    Reader reader = clob.getCharacterStream();
                    char[] cbuffer = new char[1024];
                    int length = -1;
                    StringBuilder buf = new StringBuilder();
                    try {
                        while ((length = reader.read(cbuffer)) != -1) {
                            buf.append(new String(cbuffer, 0, length));
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    return buf.toString();
                }
                case Types.BLOB: {
                    // For SQLite, the value is read with getBytes and getBinaryStream; every other
                    // database goes through getBlob.
                    switch (databaseType) {
                        case SQLITE: {
                            // With makeBlobData on, a null or zero-length value gives null and
                            // creates no file. Otherwise all the bytes are written in one call.
                            if (makeBlobData) {
                                byte[] bytes = rs.getBytes(index);
                                if (bytes == null) {
                                    return null;
                                }
                                if (bytes.length == 0) {
                                    return null;
                                }
                                String prefix = StringUtil.nvl(meta.getColumnName(index));
                                return makeBinary(prefix, bytes);
                            }
                            InputStream is = null;
                            try {
                                is = rs.getBinaryStream(index);
                                if (is == null) {
                                    return null;
                                }
                                // makeBlobData is always false here, so the marker or null is
                                // returned from inside the try, and the finally closes the probe
                                // stream.
                                if (!makeBlobData) {
                                    if (is.available() > 0) {
                                        return BINARY;
                                    }
                                    return null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                            // Reached only when the stream probe throws. The value is then read
                            // again as bytes, and any non-empty content reports the marker.
                            byte[] bytes = rs.getBytes(index);
                            if (bytes == null) {
                                return null;
                            }
                            if (bytes.length == 0) {
                                return null;
                            }
                            return BINARY;
                        }
                        default: {
                            // A non-null Blob gives the marker even when its length is zero. With
                            // makeBlobData on, its stream is written to a file instead.
                            Blob blob = rs.getBlob(index);
                            if (blob == null) {
                                return null;
                            }
                            if (makeBlobData) {
                                String prefix = StringUtil.nvl(meta.getColumnName(index));
                                return makeBinary(prefix, new BufferedInputStream(blob.getBinaryStream()));
                            }
                            return BINARY;
                        }
                    }
                }
                default: {
                    // All remaining types, including character, integer and floating types, use
                    // the driver's own string conversion.
                    return rs.getString(index);
                }
            }
        } catch (SQLException e) {
            fLogger.info("", e);
            return null;
        }
    }

    /**
     * Resolves blob/<prefix> and delegates to the stream writer. If the folder cannot be made, the
     * returned text is an error message in place of a path.
     */
    public String makeBinary(String prefix, BufferedInputStream in) {
        File folder = getBlobFolder(prefix);
        if (folder == null) {
            return "fail make folder[" + prefix + "]";
        }
        return makeBinary(prefix, folder, in);
    }

    public String makeBinary(String prefix, byte[] bytes) {
        File folder = getBlobFolder(prefix);
        if (folder == null) {
            return "fail make folder[" + prefix + "]";
        }
        return makeBinary(prefix, folder, bytes);
    }

    /**
     * The folder is relative to the process working directory and is created with its parents on
     * demand. Null means the folder still does not exist after mkdirs.
     */
    private File getBlobFolder(String prefix) {
        File folder = new File("blob", prefix);
        if (!folder.exists()) {
            folder.mkdirs();
            if (!folder.exists()) {
                return null;
            }
        }
        return folder;
    }

    /**
     * Blob型カラムの内容を出力するメソッド
     *
     * @param prefix
     * @param bytes
     * @param fileName
     * @return
     */
    public String makeBinary(String prefix, byte[] bytes, String fileName) {

        // Writes under the caller's exact file name, overwriting any file already there, with no
        // type sniffing or Office renaming. The path is returned even if the write throws, because
        // the exception is only printed.
        File folder = getBlobFolder(prefix);
        if (folder == null) {
            return "fail make folder[" + prefix + "]";
        }

        File file = null;
        BufferedOutputStream out = null;
        try {
            while (prefix.length() < 3) {
                prefix += "_";
            }
            file = new File(folder, fileName);
            out = new BufferedOutputStream(new FileOutputStream(file));
            out.write(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                }
            }
        }

        return file.getAbsolutePath();
    }

    /**
     * Probes the file with Apache POI parsers in turn: legacy Excel workbook, then Word document,
     * then PowerPoint slide show. The first one that parses without throwing decides whether .xls,
     * .doc or .ppt is appended to the name; if all three fail, the file keeps its name. Each input
     * stream is closed in a finally before the rename.
     */
    private File replaceFileNameToOffice(File file) {
        try {
            File nf = new File(file.getAbsolutePath() + ".xls");
            InputStream fin = new FileInputStream(file);
            try {
                new HSSFWorkbook(fin);
            } finally {
                fin.close();
            }
            file.renameTo(nf);
            return nf;
        } catch (Exception e) {
            try {
                File nf = new File(file.getAbsolutePath() + ".doc");
                InputStream fin = new FileInputStream(file);
                try {
                    new HWPFDocument(fin);
                } finally {
                    fin.close();
                }
                file.renameTo(nf);
                return nf;
            } catch (Exception e1) {
                try {
                    File nf = new File(file.getAbsolutePath() + ".ppt");
                    InputStream fin = new FileInputStream(file);
                    try {
                        new HSLFSlideShow(fin);
                    } finally {
                        fin.close();
                    }
                    file.renameTo(nf);
                    return nf;
                } catch (Exception e2) {
                    return file;
                }
            }
        }
    }

    /**
     * Classifies the data from at most its first 256 bytes, decoded with the platform default
     * charset: a 1000-byte array is judged on bytes 0–255, a 40-byte one on all 40. An
     * unrecognised type gives an empty suffix, and createTempFile still makes a new, unique file
     * in the folder.
     */
    private File createTmpFileFromBinary(byte[] bytes, String prefix, File folder, int bytes_length) throws IOException {
        //  判定するbyteが256以上ある場合、256bytes 目で切る
        int len = bytes_length;
        if (len > 256) {
            len = 256;
        }
        FileExtentionType type = FileExtentionType.parse(new String(bytes, 0, len));

        String ext = null;
        if (type == null) {
            ext = "";
        } else {
            ext = "." + type.getName();
        }

        return File.createTempFile(prefix, ext, folder);

    }

    /**
     * Streams the input into a new temp file in 256-byte reads. The file is created on the first
     * read, so its type is judged from that first chunk alone, which may be shorter than 256
     * bytes. An empty stream creates no file, so the path lookup fails and "<ERROR>" is returned.
     * The input stream is closed in every case.
     */
    private String makeBinary(String prefix, File folder, BufferedInputStream in) {

        BufferedOutputStream out = null;
        boolean testPoi = false;
        File file = null;

        try {
            byte[] buff = new byte[256];
            int len = 0;

            // File.createTempFile rejects prefixes shorter than three characters, so short column
            // names are padded: "ID" becomes "ID_" and an empty name becomes "___".
            while (prefix.length() < 3) {
                prefix += "_";
            }

            //  最初のバイトでファイルタイプを判定したいからこんな処理が必要
            int ii = 0;
            while ((len = in.read(buff, 0, buff.length)) > 0) {
                if (ii == 0) {
                    file = createTmpFileFromBinary(buff, prefix, folder, len);
                    if (file == null) {
                        file = File.createTempFile(prefix, "", folder);
                        testPoi = false;
                    }
                    //  拡張子が無い場合はフラグを立てて後でPOIで読み込みを試す
                    if (file.getName().lastIndexOf('.') < 0) {
                        testPoi = true;
                    }
                    // Opened once, on the first chunk; every later chunk is appended to it.
                    out = new BufferedOutputStream(new FileOutputStream(file));
                }
                out.write(buff, 0, len);
                ii++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                }
            }
        }

        try {
            // Only files with no extension are probed with POI; a sniffed extension is kept as it
            // is.
            if (testPoi) {
                file = replaceFileNameToOffice(file);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            fLogger.warn("", e);
            return "<ERROR>";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Same flow as the stream version, but the whole array is in memory: type sniffing sees up to
     * 256 bytes of it and the write is a single call.
     */
    private String makeBinary(String prefix, File folder, byte[] bytes) {

        boolean testPoi = false;
        File file = null;
        BufferedOutputStream out = null;
        try {
            // Padded to meet createTempFile's three-character minimum, as in the stream version.
            while (prefix.length() < 3) {
                prefix += "_";
            }

            file = createTmpFileFromBinary(bytes, prefix, folder, bytes.length);
            if (file == null) {
                file = File.createTempFile(prefix, "", folder);
                testPoi = false;
            }
            //  拡張子が無い場合はフラグを立てて後でPOIで読み込みを試す
            if (file.getName().lastIndexOf('.') < 0) {
                testPoi = true;
            }
            out = new BufferedOutputStream(new FileOutputStream(file));

            out.write(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                }
            }
        }

        try {
            if (testPoi) {
                file = replaceFileNameToOffice(file);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            fLogger.warn("", e);
            return "<ERROR>";
        }
    }

    /**
     * Affects holders built afterwards; earlier holders keep the label they were given.
     */
    public void setConnectionDisplayString(String displayName) {
        this.connectionDisplayString = displayName;
    }

}
