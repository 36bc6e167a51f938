/*
 * Base for classes that build SQL text from an Excel table definition described by ExcelDefData; a
 * subclass gets the definition in its constructor and produces the SQL in doWork.
 */
package hiro.yoshioka.preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Excelのテーブル定義書(ExcelDefData)からSQL文を作るクラスの基底クラスです。
 */
public abstract class AbsDDL {

	/**
	 * getClass() names the log after the runtime subclass, not after AbsDDL.
	 */
	protected Log fLogger = LogFactory.getLog(getClass());

	/** 定義書の場所と読み方 */
	protected ExcelDefData fExcelDefData;

	public AbsDDL(ExcelDefData excelDefData) {
		fExcelDefData = excelDefData;
	}

	/**
	 * @return 定義書のすべてのファイルから作ったSQL文
	 */
	public abstract String doWork();
}
