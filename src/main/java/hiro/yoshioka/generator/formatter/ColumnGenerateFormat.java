/*
 * Keeps the ordered list of format definitions for one column and turns it into table rows. Each
 * row carries the column name, the column size as text, the definition and its index. The list is
 * filled by addDef or reloaded from a result set by resetRdh, and is edited in place by change.
 */
package hiro.yoshioka.generator.formatter;

import hiro.yoshioka.generator.usingrdh.FormatInfRow;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.resource.xml.DBColumnValue;

import java.util.ArrayList;
import java.util.Date;

/**
 * @see GenerateFormatDef
 */
public class ColumnGenerateFormat implements IFormattersConstant {

    DBColumnValue column;

    ArrayList<GenerateFormatDef> list = new ArrayList<>();

    public ColumnGenerateFormat(DBColumnValue column) {
        super();
        this.column = column;
    }

    public DBColumnValue getColumn() {
        return column;
    }

    public GenerateFormatDef[] getGenerateFormatDefs() {
        return list.toArray(new GenerateFormatDef[list.size()]);
    }

    public int getRowCount() {
        return list.size();
    }

    public void addDef(GenerateFormatDef e) {
        list.add(e);
    }

    public FormatInfRow getFormatInfRowAt(int idx) {
        return new FormatInfRow(column.getName(), column.getSize() + "", list.get(idx), idx, new Date());
    }

    public FormatInfRow[] getElements() {
        Date date = new Date();
        // All rows share one date, whereas getFormatInfRowAt takes a new date on each call.
        FormatInfRow[] ret = new FormatInfRow[list.size()];
        for (int i=0; i<ret.length; i++) {
            ret[i] = new FormatInfRow(column.getName(), column.getSize() + "", list.get(i), i, date);
        }
        return ret;
    }





    public void resetRdh(ResultSetDataHolder2 rdh) {
        // Old definitions are dropped first, so a null holder leaves an empty list; otherwise one
        // definition is read per row from the cell under this column's name.
        list.clear();
        if (rdh == null) {
            return;
        }
        GenerateFormatDef e;
        for (int i=0; i<rdh.getRowCount(); i++) {
            e = new GenerateFormatDef(rdh.getStringData(i, column.getName()));
            list.add(e);
        }
    }






    /**
     * プロパティャ変更を処理する。
     * @param selectionIndex 行インデックス
     * @param property プロパティ
     * @param value 設定値
     */
    public void change(int selectionIndex, String property, Object value) {
        GenerateFormatDef target = list.get(selectionIndex);
        // Only the Format header edits the definition; any other property is ignored.
        if (COLUMN_HEADERS[2].equals(property)) {
            target.format = (String) value;
        }
    }
}
