/*
 * Extends IBasicDL with access to a DML object, a select-statement check, a beginTransaction flag,
 * and three status constants spaced ten apart.
 */
package hiro.yoshioka.ast.sql;

import hiro.yoshioka.ast.sql.util.ASTEditorTableListHolder;

public interface IDML extends IBasicDL{

	public final static int NOTHING=0;
	public final static int COMPLETE=10;
	public final static int FAULT=20;
	
	
	/**
	 * @return EditorTableListHolder
	 */
	public ASTEditorTableListHolder getEditorTableListHolder();

	public IDML getDMLObject();
	
	public boolean isSelectStatement();
	
	
	public boolean beginTransaction();
}
