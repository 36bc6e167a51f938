/*
 * Mutable holder with only public fields: selected files, two DDL flags, a mode, a start line and
 * column-related strings.
 */
package hiro.yoshioka.preferences;

import java.io.File;

public class ExcelDefData {
	
	public File[] files;
	public boolean is_create_comment_ddl, is_create_table_ddl;
	public int selectedMode = 0, fStartLine;
	public String fPhysicalTableName, fLogicalTableName,
			fPhysicalColumnName, fLogicalColumnName,
			fDataType, fSize, fPk, fNn;
}
