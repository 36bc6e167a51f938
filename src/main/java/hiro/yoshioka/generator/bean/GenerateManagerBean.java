/*
 * Holds the generation setup for one table. The constructor creates a GroupGeneratorBean for each
 * column of the given table, in column order, and each one points back to this manager, so a
 * column index into the table also indexes the group generator array. A table-wide type defaults
 * to sequence, while each column's own type is read through its group generator.
 */
package hiro.yoshioka.generator.bean;

import hiro.yoshioka.preferences.GenerateType;
import hiro.yoshioka.sql.resource.xml.DBColumnValue;
import hiro.yoshioka.sql.resource.xml.DBTableValue;

public class GenerateManagerBean {


    /** データ生成先のテーブルを示す。 */
    private DBTableValue dbTable;
    private GroupGeneratorBean[] grpGenOfCol;
    private GenerateType allType = GenerateType.SEQUENCE;

    /**
     * Leaves the table and the group generator array null, so getGenerateTypeAt fails until
     * setGrpGenOfCols is called.
     */
    public GenerateManagerBean() {}

    public GenerateManagerBean(DBTableValue dbTable) {
        this.dbTable = dbTable;
        DBColumnValue[] columns = dbTable.getColumns();
        grpGenOfCol = new GroupGeneratorBean[columns.length];
        for (int j=0; j<grpGenOfCol.length; j++) {
            grpGenOfCol[j] = new GroupGeneratorBean(this, columns[j]);
        }
    }


    /** @return dbTable */
    public DBTableValue getDbTable() {
        return dbTable;
    }

    /** @param dbTable */
    public void setDbTable(DBTableValue dbTable) {
        this.dbTable = dbTable;
    }

    /** @return grpGenOfCol */
    public GroupGeneratorBean[]  getGrpGenOfCols() {
        return grpGenOfCol;
    }

    /** @param ggen */
    public void setGrpGenOfCols(GroupGeneratorBean[] ggen) {
        this.grpGenOfCol = ggen;
    }

    /** @return allType */
    public GenerateType getAllType() {
        return allType;
    }

    public GenerateType getGenerateTypeAt(int colIdx) {
        return grpGenOfCol[colIdx].getGenerateType();
    }


    /**
     *
     * @param allType 設定する allType
     */
    public void setAllType(GenerateType allType) {
        this.allType = allType;
    }





}
