/*
 * Holds one history entry: the connection name, statement, binds, table, date and time of the last
 * run, call count and returned row count. The four-argument constructor starts calls at 1 and
 * stamps the current time. countUp() adds a call and resetDate() restamps the time. The
 * no-argument constructor and the setters let XMLEncoder and XMLDecoder save and rebuild entries.
 */
package hiro.yoshioka.sql.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 実行したSQLの履歴の1件。history.xml(java.beans.XMLEncoder)に保存するのでJavaBeanの形をとる。
 */
public class SQLHistoryData {

	/** バインド値(カンマ区切り) */
	public String fBindData = "";

	/** 更新可能モードで実行した */
	public boolean updatable;

	private String displayString;

	private String SQLStatement;

	private String tableName;

	private String day;

	private String time;

	/**
	 * 0 after the no-argument constructor and 1 after the four-argument one.
	 */
	private int calls;

	/**
	 * Stays 0 until setReturnedRows is called.
	 */
	private long returnedRows;

	public SQLHistoryData() {
	}

	/**
	 * @param displayString 接続の表示名
	 * @param sqlStatement 文
	 * @param bindData バインド値(カンマ区切り)
	 * @param tableName 対象のテーブル名
	 */
	public SQLHistoryData(String displayString, String sqlStatement, String bindData, String tableName) {
		this.displayString = displayString;
		this.SQLStatement = sqlStatement;
		this.fBindData = bindData;
		this.tableName = tableName;
		this.calls = 1;
		resetDate();
	}

	/**
	 * 実行日時を今にする。
	 */
	public void resetDate() {
		// One Date feeds both strings, so day and time describe the same instant. New formatters
		// are made on each call and use the default time zone.
		Date now = new Date();
		day = new SimpleDateFormat("yyyy/MM/dd").format(now);
		time = new SimpleDateFormat("HH:mm:ss").format(now);
	}

	/**
	 * 実行回数を1つ増やす。
	 */
	public void countUp() {
		calls++;
	}

	public String getDisplayString() {
		return displayString;
	}

	public void setDisplayString(String displayString) {
		this.displayString = displayString;
	}

	public String getSQLStatement() {
		return SQLStatement;
	}

	public void setSQLStatement(String sqlStatement) {
		this.SQLStatement = sqlStatement;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getBindData() {
		return fBindData;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getCalls() {
		return calls;
	}

	public void setCalls(int calls) {
		this.calls = calls;
	}

	public long getReturnedRows() {
		return returnedRows;
	}

	public void setReturnedRows(long returnedRows) {
		this.returnedRows = returnedRows;
	}

	/**
	 * Read-only view of the public field, which has no setter.
	 */
	public boolean isUpdatable() {
		return updatable;
	}
}
