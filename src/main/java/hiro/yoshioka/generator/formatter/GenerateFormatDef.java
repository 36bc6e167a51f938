/*
 * Holds one format string for String.format plus an optional list of argument kinds. getValue
 * fills each argument from the counters, a random number or the date, in list order. The format
 * given to the constructor is kept separately, so later edits to format do not change it.
 */
package hiro.yoshioka.generator.formatter;

import hiro.yoshioka.generator.FormatArg;
import hiro.yoshioka.generator.FormatArgType;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class GenerateFormatDef {


    /** 埋め込み引数 */
    List<FormatArg> formatArgList;

    /** フォーマット指定 */
    String format;

    final String initiaFormat;


    public GenerateFormatDef(String format) {
        this.format = format;
        this.initiaFormat = format;
    }

    public String getInitiaFormat() {
        return initiaFormat;
    }


    /**
     * @return format
     */
    public String getFormat() {
        return format;
    }

    /**
     * @param format セットする format
     */
    public void setFormat(String format) {
        this.format = format;
    }



    /**
     * @param formatArgList セットする formatArgList
     */
    public void setFormatArgList(List<FormatArg> formatArgList) {
        this.formatArgList = formatArgList;
    }

    @Override
    public String toString() {
        return format;
    }



    public String getValue(int grCounter, int griCounter, int totalCounter, Date today) {
        // With no argument list the format is returned without formatting, so % sequences in it
        // are left as they are.
        if (formatArgList == null) {
            return format;
        } else {

            Object[] args = new Object[formatArgList.size()];
            FormatArg arg;

            for (int j=0; j<args.length; j++) {
                arg = formatArgList.get(j);
                switch(arg.type) {
                // Counters are offset by the argument's additional value; for example, format
                // A%03d with a total-counter argument of additional value 5 and a totalCounter of
                // 2 gives A007.
                case TOTAL_COUNTER:
                    args[j] = totalCounter + (arg.additionalValue.intValue());
                    break;
                case GROUP_COUNTER:
                    args[j] = grCounter + (arg.additionalValue.intValue());
                    break;
                case GROUP_IN_COUNTER:
                    args[j] = griCounter + (arg.additionalValue.intValue());
                    break;
                case RANDOM:
                    Random rand = new Random();
                    // maxValue must be positive, because nextInt rejects other bounds; the result
                    // lies from 0 up to maxValue minus 1.
                    args[j] = Math.abs(rand.nextInt(arg.maxValue.intValue()));
                    break;
                case DATE:
                    args[j] = today;
                    break;
                default:
                    args[j] = new Integer(1);
                }
            }
            return String.format(format, args);
        }
    }


    public List<FormatArg> getFmtArgTypeList() {
        if (formatArgList == null) {
            return Collections.emptyList();
        }
        return formatArgList;

    }
}
