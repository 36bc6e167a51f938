/*
 * Ties one table column to the generator that produces its values. resetGenerateType replaces the
 * GeneratorBean with a fresh one and installs formatters for the chosen type.
 * getColumnGenerateFormat and the two-argument resetGenerateType convert between the generator's
 * customized formatters and a ColumnGenerateFormat list of definitions. The recorded type is kept
 * apart from the formatters, and the format-definition getters forward to the generator, which
 * must already exist.
 */
package hiro.yoshioka.generator.bean;

import hiro.yoshioka.generator.CustomizedFormatter;
import hiro.yoshioka.generator.MyFormatter;
import hiro.yoshioka.generator.formatter.ColumnGenerateFormat;
import hiro.yoshioka.generator.formatter.GenerateFormatDef;
import hiro.yoshioka.preferences.GenerateType;
import hiro.yoshioka.sql.resource.xml.DBColumnValue;

public class GroupGeneratorBean {

    /**
     * グループジェネレータの親要素。
     */
    private GenerateManagerBean parent;

    /**
     * 生成対象のカラム
     */
    private DBColumnValue column;

    /**
     * Stays null until a resetGenerateType or setGenerateType call sets it.
     */
    private GenerateType generateType;

    /** 開始番号。0 はデフォルト値。 */
    private int startValue;

    private int groupIdx;

    private GeneratorBean gb;


    public GroupGeneratorBean() {}

    /**
     * コンストラクタ。
     * @param parent 親要素。
     * @param column 対象のカラム
     */
    public GroupGeneratorBean(GenerateManagerBean parent, DBColumnValue column) {
        this.parent = parent;
        this.column = column;
    }



    /*
     *
     * 取得系。
     *
     */
    public GenerateManagerBean getGenerateManager() {
        return parent;
    }

    public GeneratorBean getGeneratorBean() {
        return gb;
    }

    public void setGeneratorBean(GeneratorBean gb) {
        this.gb = gb;
    }

    /**
     * Discards the previous generator and its formatters; the new generator is parented to this
     * bean.
     */
    public GeneratorBean resetGenerator() {
        GeneratorBean gen = new GeneratorBean(this);
        gb = gen;
        return gen;
    }

    public String getColumnName() {
        return column.getName();
    }

    @Override
    public String toString() {
        // Having no generator yet gives an empty string, and validate below treats that case as
        // valid.
        if (gb == null) {
            return "";
        }
        return gb.toString();
    }

    public boolean validate() {
        if (gb == null) {
            return true;
        }
        return gb.validate();
    }




    /**
     * @return parent
     */
    public GenerateManagerBean getParent() {
        return parent;
    }


    /**
     * @param parent セットする parent
     */
    public void setParent(GenerateManagerBean parent) {
        this.parent = parent;
    }


    /**
     * @return column
     */
    public DBColumnValue getColumn() {
        return column;
    }


    /**
     * @param column セットする column
     */
    public void setColumn(DBColumnValue column) {
        this.column = column;
    }


    /**
     * @return startValue
     */
    public int getStartValue() {
        return startValue;
    }


    /**
     * @param startValue セットする startValue
     */
    public void setStartValue(int startValue) {
        this.startValue = startValue;
    }


    public MyFormatter resetGenerateType(GenerateType type) {
        GeneratorBean gen = resetGenerator();
        MyFormatter formatter = null;
        // Any type not listed leaves the new generator with no formatters and returns null, but
        // the type is still recorded.
        switch(type) {
        case SEQUENCE:
            formatter = gen.setDefaultFormat();
            break;
        case XXX:
            formatter = gen.setXxxFormat();
            break;
        case RANDOM:
            formatter = gen.setRandomFormat();
            break;
        case TEXT_FILE:
            formatter = gen.setTextFormat();
            break;
        default:
            break;
        }
        generateType = type;
        return formatter;
    }

    /**
     * Builds a definition list with one fresh copy per formatter, made from each formatter's
     * current format string; with no generator the list is empty.
     */
    public ColumnGenerateFormat getColumnGenerateFormat() {
        ColumnGenerateFormat fmt = new ColumnGenerateFormat(column);
        if (gb == null) {
            return fmt;
        }
        CustomizedFormatter cus;
        GenerateFormatDef defs;
        for (int j=0; j<gb.getFormatterList().size(); j++) {
            // Expects a customized formatter here, as installed by the two-argument
            // resetGenerateType; any other formatter kind fails this cast.
            cus = (CustomizedFormatter) gb.getFormatterList().get(j);
            defs = new GenerateFormatDef(cus.getDef().getFormat());
            fmt.addDef(defs);
        }
        return fmt;
    }

    public void resetGenerateType(GenerateType type, ColumnGenerateFormat columnGenerateFormat) {
        GeneratorBean gen;
        GenerateFormatDef[] groups = columnGenerateFormat.getGenerateFormatDefs();
        // Each pass creates a new generator holding formatters for all definitions, so the one
        // left afterwards has one customized formatter per definition; with no definitions the
        // current generator is kept.
        for (int i=0; i<groups.length; i++) {
            gen = resetGenerator();
            gen.setCustomizedFormat(groups);
        }

        generateType = type;
    }


    /**
     * @param generateType セットする generateType
     */
    public void setGenerateType(GenerateType generateType) {
        this.generateType = generateType;
    }


    /**
     * @return generateType
     */
    public GenerateType getGenerateType() {
        return generateType;
    }

    /**
     * Throws a NullPointerException if no generator has been created yet.
     */
    public String getFormatDefinition() {
        return gb.getFormatDefinition();
    }

    public String getExtraFormatDefinition() {
        return gb.getExtraFormatDefinition();
    }


}
