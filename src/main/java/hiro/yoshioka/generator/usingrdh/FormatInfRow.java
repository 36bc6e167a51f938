/*
 * Holds one table row for a column format (name, size, GenerateFormatDef, row index and date) and
 * turns it into the strings shown per column.
 */
package hiro.yoshioka.generator.usingrdh;

import hiro.yoshioka.generator.formatter.GenerateFormatDef;
import hiro.yoshioka.generator.formatter.IFormattersConstant;

import java.util.Date;

public class FormatInfRow implements IFormattersConstant {
    String columnName;
    String columnSize;
    GenerateFormatDef def;
    int idx;
    Date date;

    public FormatInfRow(String name, String size, GenerateFormatDef def, int idx, Date date){
        this.columnName = name;
        this.columnSize = size;
        this.def = def;
        this.idx = idx;
        this.date = date;
    }

    public String[] getElements(){
        // Sized to COLUMN_HEADERS and filled with empty strings, so any header past the fifth
        // shows blank; fewer than five headers would overflow the fixed writes below.
        String[] elements = new String[COLUMN_HEADERS.length];
        for(int j=0; j< elements.length; j++)
            elements[j] = "";
        elements[0] = columnName;
        elements[1] = columnSize;
        elements[2] = def.getFormat();
        elements[3] = String.valueOf(def.getFmtArgTypeList());
        elements[4] = def.getValue(1, idx, idx, date);

        return elements;
    }
}
