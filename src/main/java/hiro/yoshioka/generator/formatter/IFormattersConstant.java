/*
 * Header names and column widths for the format definition table, matched by index;
 * ColumnGenerateFormat.change compares against index 2, which is Format.
 */
package hiro.yoshioka.generator.formatter;

public interface IFormattersConstant {

    /**
     * ジェネレータフォーマット指定一覧テーブルのカラムヘッダ。
     * NAME, SIZE, Format, Args, VALUE
     */
    String[] COLUMN_HEADERS = {"NAME", "SIZE", "Format", "Args", "VALUE"};

    /**
     * ジェネレータフォーマット指定一覧テーブルのカラム幅。
     * 100, 40, 180, 110, 170
     */
    int[] COLUMN_HEADERS_WIDTH = {100, 40, 180, 110, 170};



}
