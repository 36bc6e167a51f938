/*
 * Keeps an in-memory list of executed SQL statements, newest additions at the end, that is read
 * from and written to a history.xml file in the working directory with java.beans XML encoding.
 * One shared instance loads the file when it is created. addStatement appends a record, or moves a
 * record for the same connection and statement, ignoring whitespace, to the end, and resets a
 * cursor that go and back step through cyclically. Bind values are stored as one comma-joined
 * string per record and split again by getBindValue and setBindValue.
 */
package hiro.yoshioka.sql.util;

import hiro.yoshioka.ast.sql.util.BindInfo;
import hiro.yoshioka.sql.engine.TransactionRequest;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.util.StringUtil;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SQLHistoryManager {
	Log fLogger = LogFactory.getLog(this
			.getClass());
	String configFilename = "history.xml";

	private static SQLHistoryManager fSingle = null;
	public static SQLHistoryManager getInstance()
	{
		if(fSingle == null){
			fSingle = new SQLHistoryManager();
		}
		return fSingle;
	}
	private SQLHistoryManager()
	{
		// Field initializers run before this body, so load replaces the empty list already
		// assigned to fHistoryList.
		load();
	}
	List<SQLHistoryData> fHistoryList = new ArrayList<SQLHistoryData>();
	/**
	 * Cursor index used by go and back; addStatement and clear set it to 0.
	 */
	int fPointer = 0;
	private void resetPointer()
	{
		fPointer = 0;
	}
	public List<SQLHistoryData> getHistory() {
		return fHistoryList;
	}
	public String go() {
		if(fHistoryList.size() == 0)
		{
			return "";
		}
		// With three entries and the pointer at 2, the pointer becomes 3, wraps to 0, and the
		// first statement is returned; right after an add, the first go returns index 1.
		fPointer++;
		if(fPointer > fHistoryList.size() -1)
		{
			resetPointer();
		}
		return fHistoryList.get(fPointer).getSQLStatement();
	}
	public String back() {
		if(fHistoryList.size() == 0)
		{
			return "";
		}
		fPointer--;
		// From 0 the pointer wraps to the last index, so the first back after an add returns the
		// newest statement.
		if(fPointer < 0)
		{
			fPointer = fHistoryList.size() - 1;
		}
		return fHistoryList.get(fPointer).getSQLStatement();
	}
	public void addStatement(TransactionRequest req) {
		try{
			if(StringUtil.isEmpty(req.getSQLStatement())){
				return;
			}
			
			int same = checkSame(req.getConnectionProperties().getDisplayString(), req.getSQLStatement());
			SQLHistoryData same_data = null;
			
			StringBuffer buf = new StringBuffer();
			String[] binds = req.getBindStrings();
			// A null or empty array yields an empty string; otherwise the trailing comma is
			// trimmed below.
			for (int i = 0; binds != null && i < binds.length; i++) {
				buf.append(binds[i]).append(",");
			}
			if(buf.length() > 0){
				buf.setLength(buf.length() - 1);
			}
			// The duplicate is re-appended as the newest entry, with its date reset, use count
			// raised, and bind data and updatable flag replaced; its returned row count is kept.
			if(same >= 0){
				same_data = fHistoryList.get(same);
				fHistoryList.remove(same);
				same_data.resetDate();
				same_data.fBindData = buf.toString();
				same_data.countUp();
				same_data.updatable = req.requestForUpdatable;
				fHistoryList.add(same_data);
				resetPointer();
				return;
			}
			IDBTable table = req.getIDBTable();
			SQLHistoryData record = new SQLHistoryData(
					req.getConnectionProperties().getDisplayString(), 
					req.getSQLStatement(),
					buf.toString(), 
					(table==null)? "": table.getName());
			record.updatable = req.requestForUpdatable;
			record.setReturnedRows(req.getReturnedRowCount());
			fHistoryList.add(record);
			resetPointer();
		}catch(RuntimeException e){
			// Runtime failures are printed and not rethrown to the caller.
			e.printStackTrace();
		}
	}
	private int checkSame(String displayString, String sqlStatement) {
		String key = displayString + ":" + sqlStatement;
		for(int i =0; i < fHistoryList.size(); i++){
			String target = fHistoryList.get(i).getDisplayString() + ":" + fHistoryList.get(i).getSQLStatement();
			if(whiteMatch(key, target)){
				return i;				
			}
		}
		return -1;
	}
	public boolean save() {
		XMLEncoder encoder = null;
		try {
			encoder = new XMLEncoder(
					new BufferedOutputStream(
					  new FileOutputStream(getHistoryFile())));
			encoder.writeObject(fHistoryList);
			encoder.close();
			return true;
		} catch (Throwable e) {
			fLogger.error(e);
			return false;
		}				
	}
	public void clear() {
		fHistoryList.clear();
		resetPointer();		
	}
	public File getHistoryFile() {
		return new File(this.configFilename);
	}
	public boolean load() {
		XMLDecoder decoder = null;
		try {
			decoder = new XMLDecoder(new BufferedInputStream(
					  new FileInputStream(getHistoryFile())));
			// An empty or malformed file makes readObject throw a runtime exception, which clears
			// the history.
			fHistoryList = (ArrayList<SQLHistoryData>)decoder.readObject();
			if(fHistoryList != null){
				// null の履歴データを取り除く。
				for(int i = 0; i < fHistoryList.size(); i++){
					SQLHistoryData data = fHistoryList.get(i);
					if(data == null) {
						fHistoryList.remove(i);
						// Stepping back rechecks the element that shifted into this index.
						i--;
					}
				}				
				return true;
			}
		}catch(FileNotFoundException e) {
			fLogger.error(e);
			clear();
			return false;
		}catch(RuntimeException e) {
			fLogger.error(e);
			clear();
			return false;
		}finally{
			if(decoder != null){
				decoder.close();
			}
		}
		return true;
	}
	private boolean whiteMatch(String before, String old){
		// Removing all whitespace makes "SELECT *\n FROM t" equal "SELECT * FROM t"; case still
		// matters.
		before = before.replaceAll("\\s+", "");
		old = old.replaceAll("\\s+", "");
		return before.equals(old);
	}
	/**
	 * 同じＳＱＬの過去バインド値を返す
	 * 
	 * @param sqlStatement
	 */
	public String[] getBindValue(String sqlStatement) {
		// Takes the first match from any connection; an empty stored string splits to one empty
		// element.
		for(int i =0; i < fHistoryList.size(); i++){
			if(whiteMatch(sqlStatement, fHistoryList.get(i).getSQLStatement())){
				String bindist = fHistoryList.get(i).fBindData;
				return bindist.split(",");
			}
		}
		return new String[]{};
	}
	public void setBindValue(String sqlStatement, BindInfo[] binds) {
		// Every match is applied in order, so the last and newest one wins; surplus binds or
		// stored values are ignored.
		for(int i =0; i < fHistoryList.size(); i++){
			if(whiteMatch(sqlStatement, fHistoryList.get(i).getSQLStatement())){
				String bindist = fHistoryList.get(i).fBindData;
				String[] strs = bindist.split(",");
				for(int j = 0; binds != null && j < binds.length && j < strs.length; j++){
					binds[j].setValue(strs[j]);
				}
			}
		}		
	}
	public List<SQLHistoryData> getHistory(String stringFilter) {
		// Null returns the live list itself; any other filter builds a new list of
		// case-insensitive substring matches, and an empty filter matches all.
		if(stringFilter == null){
			return fHistoryList;
		}
		ArrayList<SQLHistoryData> retList = new ArrayList<SQLHistoryData>();
		for(int i = 0; i < fHistoryList.size(); i++){
			if(fHistoryList.get(i).getSQLStatement()
					.toUpperCase().indexOf(stringFilter.toUpperCase()) >= 0){
				retList.add(fHistoryList.get(i));
			}
		}
		return retList;
	}
	public void remove(SQLHistoryData next) {
		fHistoryList.remove(next);		
	}
}
