/*
 * Declares the operations of a SQL parser helper: parsing and its success flag, access to the
 * parse tree, node paths and error nodes, the DML, and formatting driven by ASTFormatingInfo. It
 * also covers bind information, the first table, and BackWord lookup, either at a position given
 * earlier through setRowColumn or at a RowColumn passed directly.
 */
package hiro.yoshioka.ast.sql.util;

import hiro.yoshioka.ast.sql.AbsSimpleNode;
import hiro.yoshioka.ast.sql.IDML;
import hiro.yoshioka.ast.sql.RowColumn;
import hiro.yoshioka.sql.resource.IDBTable;

import java.util.Iterator;

public interface IParserUtil {

	public boolean doQuery();

	/**
	 * @return AbsSimpleNode 解析木
	 */
	public AbsSimpleNode getRoot();
	
	/**
	 * @return AbsSimpleNode パス
	 */
	public AbsSimpleNode[] getNodesPaths(AbsSimpleNode node);

	public AbsSimpleNode[] getErrorNodes(AbsSimpleNode node);

	/**
	 * dump
	 */
	public void dumpNodes();
	
	/**
	 * @return IDML
	 */
	public IDML getDML();

	public boolean parse();

	/**
	 * @return boolean
	 */
	public boolean wasParseSuccess();
	
	/**
	 * フォーマット情報を渡してSQLをフォーマット化する
	 * @return String フォーマット化されたSQL
	 */
	public String getFormattedString(ASTFormatingInfo ufi);
	
	/**
	 * バインディングされている情報を返す。
	 */
	public BindInfo[] binds();	
	
	/**
	 * 最初のテーブル
	 */
	public IDBTable getFirstTable();

	public String getSQLStatement();

	/**
	 * @param rowColumnForBackWard
	 */
	public void setRowColumn(RowColumn rowColumnForBackWard); 
	
	public BackWord getBackWord();

	/**
	 * 指定位置のBackWordを返す
	 */
	public BackWord getBackWordAt(final RowColumn rc);

	public void dump();

	public void enable_tracing();

	public Iterator getExpectedTokens();
	
}
