/*
 * Holds the ordered list of formatters that produce one column's value and combines them. Each
 * set...Format method clears the list and installs fresh formatters bound to this bean, and the
 * definition and format methods concatenate the results of every formatter in list order. The
 * parent group generator supplies the column name used by toString.
 */
package hiro.yoshioka.generator.bean;

import hiro.yoshioka.generator.CustomizedFormatter;
import hiro.yoshioka.generator.MyFormatter;
import hiro.yoshioka.generator.RandomFormatter;
import hiro.yoshioka.generator.SequenceFormatter;
import hiro.yoshioka.generator.TextFormatter;
import hiro.yoshioka.generator.XxxFormatter;
import hiro.yoshioka.generator.formatter.GenerateFormatDef;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GeneratorBean {

    /** フォーマッタ適用対象が全フォーマッタのとき、設定している数値 */
    public static final int ALL_FORMATTER = -1;

    protected int numOfGroupInCounter;
    /** 親要素 */
    private GroupGeneratorBean parent;

    /**
     * Order matters here, because definitions and formatted output are concatenated in this order;
     * the list starts empty, so the getters return an empty string until a set...Format method
     * runs.
     */
    private List<MyFormatter> formatterList = new ArrayList<>();


    public GeneratorBean() {
    }

    public GeneratorBean(GroupGeneratorBean groupGenerator) {
        this.parent = groupGenerator;
    }


    /**
     * @return parent
     */
    public GroupGeneratorBean getParent() {
        return parent;
    }


    /**
     * @param parent セットする parent
     */
    public void setParent(GroupGeneratorBean parent) {
        this.parent = parent;
    }

    /**
     * @return formatterList
     */
    public List<MyFormatter> getFormatterList() {
        return formatterList;
    }


    /**
     * @param formatterList セットする formatterList
     */
    public void setFormatterList(List<MyFormatter> formatterList) {
        this.formatterList = formatterList;
    }





    public GroupGeneratorBean getGroupGenerator() {
        return parent;
    }





    /*
     *
     * 取得系。
     *
     */
    public String getFormatDefinition() {
        // A single formatter's format is returned as is; with zero or several formatters, the
        // formats are joined with no separator, so an empty list gives an empty string.
        if (formatterList.size() == 1) {
            MyFormatter formatter = formatterList.get(0);
            return formatter.getFormat();
        } else {
            StringBuilder buf = new StringBuilder();
            for (int i=0; i<formatterList.size(); i++) {
                buf.append(formatterList.get(i).getFormat());
            }
            return buf.toString();
        }
    }

    public String getExtraFormatDefinition() {
        if (formatterList.size() == 1) {
            MyFormatter formatter = formatterList.get(0);
            return formatter.getExtraFormat();
        } else {
            StringBuilder buf = new StringBuilder();
            for (int i=0; i<formatterList.size(); i++) {
                buf.append(formatterList.get(i).getExtraFormat());
            }
            return buf.toString();
        }
    }

    /**
     * Produces a preview value using one shared current date; the counters passed are fixed
     * numbers, not taken from any running generation.
     */
    public String format() {
        Date today = new Date();
        if (formatterList.size() == 1) {
            // A single formatter gets 1 for all three counters.
            return formatterList.get(0).formatedString(1, 1, 1, today);
        } else {
            StringBuilder buf = new StringBuilder();
            for (int i=0; i<formatterList.size(); i++) {
                // With several formatters, the first counter stays 1 and the other two take the
                // list index, so the first of two formatters gets (1, 0, 0) and the second gets
                // (1, 1, 1).
                buf.append(formatterList.get(i).formatedString(1, i, i, today));
            }
            return buf.toString();
        }
    }

    @Override
    public String toString() {
        // Needs a parent whose column is set, and gives the column name followed by the format()
        // preview in square brackets.
        return new StringBuilder(
                String.valueOf(parent.getColumn().getName())).append("[")
                .append(format()).append("]")
                .toString();
    }

    public boolean validate() {
        // TODO ジェネレータのバリデーションを実装する。
        return true;
    }




    /*
     *
     * ジェネレーター設定系。
     *
     */
    public TextFormatter setTextFormat() {
        // Each of these setters replaces every existing formatter with one new formatter and
        // returns it so the caller can configure it.
        formatterList.clear();
        TextFormatter formatter = new TextFormatter(this);
        formatterList.add(formatter);
        return formatter;
    }

    public RandomFormatter setRandomFormat() {
        formatterList.clear();
        RandomFormatter formatter = new RandomFormatter(this);
        formatterList.add(formatter);
        return formatter;
    }

    public SequenceFormatter setDefaultFormat() {
        formatterList.clear();
        SequenceFormatter formatter = new SequenceFormatter(this);
        formatterList.add(formatter);
        return formatter;
    }

    public XxxFormatter setXxxFormat() {
        formatterList.clear();
        XxxFormatter formatter = new XxxFormatter(this);
        formatterList.add(formatter);
        return formatter;
    }

    public CustomizedFormatter[] setCustomizedFormat(GenerateFormatDef[] def) {
        formatterList.clear();
        CustomizedFormatter formatter;
        // Adds one customized formatter per definition, in array order; an empty array leaves the
        // list empty.
        for (int i = 0; i<def.length; i++) {
            formatter = new CustomizedFormatter(this, def[i]);
            formatterList.add(formatter);
        }
        // The list holds only customized formatters at this point, so the copy fits the array's
        // element type.
        return formatterList.toArray(new CustomizedFormatter[formatterList.size()]);
    }

    public void setGroupInCounter(int numOfGroupInCounter) {
        this.numOfGroupInCounter = numOfGroupInCounter;
    }


}
