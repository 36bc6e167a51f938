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
		load();
	}
	List<SQLHistoryData> fHistoyList = new ArrayList<SQLHistoryData>();
	int fPointer = 0;
	private void resetPointer()
	{
		fPointer = 0;
	}
	public List<SQLHistoryData> getHistory() {
		return fHistoyList;
	}
	public String go() {
		if(fHistoyList.size() == 0)
		{
			return "";
		}
		fPointer++;
		if(fPointer > fHistoyList.size() -1)
		{
			resetPointer();
		}
		return fHistoyList.get(fPointer).getSQLStatement();
	}
	public String back() {
		if(fHistoyList.size() == 0)
		{
			return "";
		}
		fPointer--;
		if(fPointer < 0)
		{
			fPointer = fHistoyList.size() - 1;
		}
		return fHistoyList.get(fPointer).getSQLStatement();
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
			for (int i = 0; binds != null && i < binds.length; i++) {
				buf.append(binds[i]).append(",");
			}
			if(buf.length() > 0){
				buf.setLength(buf.length() - 1);
			}
			if(same >= 0){
				same_data = fHistoyList.get(same);
				fHistoyList.remove(same);
				same_data.resetDate();
				same_data.fBindData = buf.toString();
				same_data.countUp();
				same_data.updatable = req.requestForUpdatable;
				fHistoyList.add(same_data);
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
			fHistoyList.add(record);
			resetPointer();
		}catch(RuntimeException e){
			e.printStackTrace();
		}
	}
	private int checkSame(String displayString, String sqlStatement) {
		String key = displayString + ":" + sqlStatement;
		for(int i =0; i < fHistoyList.size(); i++){
			String target = fHistoyList.get(i).getDisplayString() + ":" + fHistoyList.get(i).getSQLStatement();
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
			encoder.writeObject(fHistoyList);
			encoder.close();
			return true;
		} catch (Throwable e) {
			fLogger.error(e);
			return false;
		}				
	}
	public void clear() {
		fHistoyList.clear();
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
			fHistoyList = (ArrayList<SQLHistoryData>)decoder.readObject();
			if(fHistoyList != null){
				// null の履歴データを取り除く。
				for(int i = 0; i < fHistoyList.size(); i++){
					SQLHistoryData data = fHistoyList.get(i);
					if(data == null) {
						fHistoyList.remove(i);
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
		for(int i =0; i < fHistoyList.size(); i++){
			if(whiteMatch(sqlStatement, fHistoyList.get(i).getSQLStatement())){
				String bindist = fHistoyList.get(i).fBindData;
				String[] strs = bindist.split(",");
				return strs;				
			}
		}
		return new String[]{};
	}
	public void setBindValue(String sqlStatement, BindInfo[] binds) {
		for(int i =0; i < fHistoyList.size(); i++){
			if(whiteMatch(sqlStatement, fHistoyList.get(i).getSQLStatement())){
				String bindist = fHistoyList.get(i).fBindData;
				String[] strs = bindist.split(",");
				for(int j = 0; binds != null && j < binds.length && j < strs.length; j++){
					binds[j].setValue(strs[j]);
				}
			}
		}		
	}
	public List<SQLHistoryData> getHistory(String stringFilter) {
		if(stringFilter == null){
			return fHistoyList;
		}
		ArrayList<SQLHistoryData> retList = new ArrayList<SQLHistoryData>();
		for(int i = 0; i < fHistoyList.size(); i++){
			if(fHistoyList.get(i).getSQLStatement()
					.toUpperCase().indexOf(stringFilter.toUpperCase()) >= 0){
				retList.add(fHistoyList.get(i));
			}
		}
		return retList;
	}
	public void remove(SQLHistoryData next) {
		fHistoyList.remove(next);		
	}
}
