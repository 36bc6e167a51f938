/*
 * Label for a table column that shows the column's name with its comment. The primary-key flag is
 * read once at construction and colors the text dark blue.
 */
package hiro.yoshioka.gef.figures;

import hiro.yoshioka.sql.resource.xml.DBColumnValue;

import org.eclipse.draw2d.ColorConstants;

/**
 * テーブル図形の中のカラム。主キーのカラムは青で書く。
 */
public class ColumnLabel extends EditableLabel {

	private final boolean fPkey;

	public ColumnLabel(DBColumnValue column) {
		super(column.getNameWithComment());
		fPkey = column.isPkey();
		if (fPkey) {
			setForegroundColor(ColorConstants.darkBlue);
		}
	}

	/**
	 * 主キーのカラムか
	 */
	public boolean isPkey() {
		return fPkey;
	}
}
