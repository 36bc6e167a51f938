/*
 * Drives test-data generation for one database table held in a GenerateManagerBean, which keeps
 * one GroupGeneratorBean per column. The set methods switch formatters either for every column or
 * for a single column index. The refresh methods render preview rows into an SWT table, and
 * createInsertValuesMap and createScript read that same table back, with cell j matching column j.
 * Because export reads the preview widget, a refresh must come first. setDatabaseType and
 * setDatabaseVersion must be called before createScript for its Oracle session header to appear.
 */
package hiro.yoshioka.generator;

import hiro.yoshioka.generator.bean.GenerateManagerBean;
import hiro.yoshioka.generator.bean.GeneratorBean;
import hiro.yoshioka.generator.bean.GroupGeneratorBean;
import hiro.yoshioka.generator.formatter.ColumnGenerateFormat;
import hiro.yoshioka.preferences.GenerateType;
import hiro.yoshioka.sdh.BindObject;
import hiro.yoshioka.sdh.DatabaseType;
import hiro.yoshioka.sql.resource.xml.DBResouceValue;
import hiro.yoshioka.sql.resource.xml.DBTableValue;
import hiro.yoshioka.util.SQLDataType;
import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.wolfdbmanager.Application;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class GenerateManager
{
	static final String BAR = "-";
	protected Log fLogger = LogFactory.getLog(getClass());
	/**
	 * Stays 0.0 until set, which keeps the Oracle header in createScript off.
	 */
	private double databaseVersion;
	private DatabaseType databaseType;

	private GenerateManagerBean bean;

	public GenerateManager(GenerateManagerBean bean)
	{
		this.bean = bean;
	}

	public GenerateManager(DBTableValue dbTable)
	{
		bean = new GenerateManagerBean(dbTable);
	}
	
	public GenerateManagerBean getBean()
	{
		return bean;
	}
	
	public void setDatabaseType(DatabaseType databaseType) {
		this.databaseType = databaseType;
	}

	public void setDatabaseVersion(double databaseVersion) {
		this.databaseVersion = databaseVersion;
	}

	/**
	 * Builds maxGroupCount groups, each with as many rows as the first column has format
	 * definitions; with maxGroupCount 2 and three definitions it writes six rows, with
	 * totalCounter running 0 to 5. Old rows and columns are removed first so the columns always
	 * match the current column list.
	 */
	public void refreshPreviewOfGroup(Table previewTable, int maxGroupCount)
	{
		int maxGroupInCount = bean.getGrpGenOfCols()[0].getColumnGenerateFormat()
				.getGenerateFormatDefs().length;
		boolean doPack = true;

		previewTable.removeAll();
		TableColumn[] columns = previewTable.getColumns();
		for (int i = 0; i < columns.length; i++)
		{
			columns[i].dispose();
		}

		GroupGeneratorBean[] ggen = bean.getGrpGenOfCols();
		for (int i = 0; i < ggen.length; i++)
		{
			TableColumn column = new TableColumn(previewTable, SWT.NONE);
			column.setText(ggen[i].getColumn().getName());
			column.pack();
		}

		try
		{
			int totalCounter = 0;
			Date today = new Date();
			// GROUP_COUNT_LOOP
			for (int sumGeneratedGroupCount = 0; sumGeneratedGroupCount < maxGroupCount; sumGeneratedGroupCount++)
			{
				for (int numOfGroupInCounter = 0; numOfGroupInCounter < maxGroupInCount; numOfGroupInCounter++)
				{
					TableItem item = new TableItem(previewTable, SWT.NONE);
					String[] strings = new String[ggen.length];

					for (int clen = 0; clen < ggen.length; clen++)
					{
						// SELECTED_ROWS columns pick the formatter matching the row's place in its
						// group, so their formatter list needs at least maxGroupInCount entries;
						// every other type uses the first formatter.
						if (ggen[clen].getGenerateType() == GenerateType.SELECTED_ROWS)
						{
							GeneratorBean gen = ggen[clen].getGeneratorBean();
							gen.setGroupInCounter(numOfGroupInCounter);

							strings[clen] = gen.getFormatterList().get(
									numOfGroupInCounter).formatedString(sumGeneratedGroupCount,
									numOfGroupInCounter, totalCounter, today);
						}
						else
						{
							GeneratorBean gen = ggen[clen].getGeneratorBean();
							gen.setGroupInCounter(numOfGroupInCounter);

							strings[clen] = gen.getFormatterList().get(0)
									.formatedString(sumGeneratedGroupCount, numOfGroupInCounter,
											totalCounter, today);
						}
					}

					item.setText(strings);

					// Even rows get light gray, then the first row of each group is overridden
					// with light blue to mark where a group starts.
					if (numOfGroupInCounter % 2 == 0)
					{
						item.setBackground(ColorConstants.lightGray);
					}
					if (numOfGroupInCounter == 0)
					{
						item.setBackground(ColorConstants.lightBlue);
					}

					totalCounter++;

				} // END GROUP_IN_COUNT_LOOP

				// Columns are packed once, after the first group's rows exist, so widths fit real
				// values rather than only the headers.
				if (doPack)
				{
					for (int i = 0; i < ggen.length; i++)
					{
						TableColumn column = previewTable.getColumn(i);
						column.pack();
					}
					doPack = false;
				}
				
			}// END GROUP_COUNT_LOOP

		}
		catch (Throwable e)
		{
			// Any failure, such as an index past a formatter list, is logged and leaves the rows
			// written so far in place.
			fLogger.warn(e);
			e.printStackTrace();
		}
	}

	/**
	 * Writes maxGenerateCount rows without grouping: both group counters are 0 and the row index
	 * is passed as the total counter, so row 3 gets totalCounter 3.
	 */
	public void refreshPreviewSimple(Table table, int maxGenerateCount)
	{
		boolean doPack = true;
		table.removeAll();
		TableColumn[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++)
		{
			columns[i].dispose();
		}

		GroupGeneratorBean[] ggen = bean.getGrpGenOfCols();
		for (int i = 0; i < ggen.length; i++)
		{
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(ggen[i].getColumn().getName());
			column.pack();
		}

		Date today = new Date();
		// GROUP_COUNT_LOOP
		for (int i = 0; i < maxGenerateCount; i++)
		{
			TableItem item = new TableItem(table, SWT.NONE);
			String[] strings = new String[ggen.length];

			for (int j = 0; j < ggen.length; j++)
			{
				GeneratorBean gen = ggen[j].getGeneratorBean();
				strings[j] = gen.getFormatterList().get(0).formatedString(0, 0,
						i, today);
			}

			item.setText(strings);

			if (i % 2 == 0)
			{
				item.setBackground(ColorConstants.lightGray);
			}

			// Packing happens after the first row only, sizing columns from that row's values.
			if (doPack)
			{
				for (int j = 0; j < ggen.length; j++)
				{
					TableColumn column = table.getColumn(j);
					column.pack();
				}
				doPack = false;
			}
		}// END GROUP_COUNT_LOOP

	}

	/**
	 * Turns each preview row into a map from column name to a BindObject of the cell text and the
	 * column's SQL type. LinkedHashMap keeps column order, and two columns with the same name
	 * leave only the later value.
	 */
	public List<Map<String, BindObject>> createInsertValuesMap(Table table)
	{
		List<Map<String, BindObject>> retList = new ArrayList<Map<String, BindObject>>();
		
		TableItem[] items = table.getItems();
		GroupGeneratorBean[] ggen = bean.getGrpGenOfCols();
		
		for (int i = 0; i < items.length; i++)
		{
			Map<String, BindObject> map = new LinkedHashMap<String, BindObject>();
			
			for (int j = 0; j < ggen.length; j++)
			{
				String value = items[i].getText(j);
				SQLDataType dataType = ggen[j].getColumn().getType();
				String key = ggen[j].getColumn().getName();
				BindObject bi = new BindObject(value, dataType);
				map.put(key, bi);
			}
			retList.add(map);
		}
		return retList;
	}
	
	/**
	 * Builds one INSERT per preview row, with buf2 holding the shared prefix appended before each
	 * row. For parent SCOTT, table EMP, a numeric ID and a string NAME, the row 7, O'Neil gives
	 * INSERT INTO SCOTT.EMP (ID,NAME), a line break, then VALUES (7,'O''Neil');.
	 */
	public String createScript(Table table)
	{
		StringBuilder buf = new StringBuilder();
		StringBuilder buf2 = new StringBuilder();
		
		DBResouceValue parent = bean.getDbTable().getParent();
		String tname = "";
		
		// Without a parent name, the table name is used unqualified.
		if(!StringUtil.isEmpty(parent.getName())){
			tname = parent.getName() + ".";
		}
		tname += bean.getDbTable().getName();
		buf2.append("INSERT INTO ")
		.append(tname)
		.append(" (");
		GroupGeneratorBean[] ggen = bean.getGrpGenOfCols();
		for (int i = 0; i < ggen.length; i++)
		{
			if(i > 0) buf2.append(",");
			buf2.append(ggen[i].getColumn().getName());
		}
		
		buf2.append(") ")
		.append(StringUtil.LINE_SEPARATOR)
		.append(" VALUES (")
		;
		
		TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++)
		{
			buf.append(buf2);
			for (int j = 0; j < ggen.length; j++)
			{
				if(j > 0) buf.append(",");
				String value = items[i].getText(j);
				SQLDataType dataType = ggen[j].getColumn().getType();
				if(dataType.isString() || dataType.isDateOrDateTimeOrTime()){
					// quotes inside a literal are doubled
					buf.append("'").append(value.replace("'", "''")).append("'");
				} else {
					// An empty numeric cell becomes NULL, while string and date cells stay quoted
					// even when empty, giving ''.
					if( StringUtil.isEmpty(value)) {
						buf.append("NULL");
					} else {
						buf.append(value);
					}
				}
			}
			buf.append("); ")
			.append(StringUtil.LINE_SEPARATOR)
			;
		}
		
		// Both ALTER SESSION lines are inserted at position 0, so the date format line, inserted
		// last, ends up first. A table with no rows gets no header.
		if(buf.length() > 0) {
			if(DatabaseType.ORACLE.equals(this.databaseType) && databaseVersion > 9.0) {
				buf.insert(0, "ALTER SESSION SET NLS_TIMESTAMP_FORMAT='yyyy-mm-dd hh24:mi:ss.ff';" + StringUtil.LINE_SEPARATOR);
				buf.insert(0, "ALTER SESSION SET NLS_DATE_FORMAT='yyyy-mm-dd';" + StringUtil.LINE_SEPARATOR);
			}
		}
		return buf.toString();
	}

	/**
	 * Switches every column to SEQUENCE with the same start value and zero fill; the cast requires
	 * resetGenerateType to return a SequenceFormatter for that type.
	 */
	public void setAllSeqGenerator(int initValue, boolean zeroFilled)
	{
		bean.setAllType(GenerateType.SEQUENCE);
		GroupGeneratorBean[] ggen = bean.getGrpGenOfCols();
		
		for (int j = 0; j < ggen.length; j++)
		{
			ggen[j].setStartValue(initValue);
			MyFormatter gen = ggen[j].resetGenerateType(GenerateType.SEQUENCE);
			((SequenceFormatter) gen).setZeroFilled(zeroFilled);
		}
	}

	/**
	 * Numeric columns are forced to DIGITAL whatever mode is passed; only non-numeric columns get
	 * the requested mode.
	 */
	public void setAllRandomGenerator(RandomMode mode, boolean zeroFilled)
	{

		bean.setAllType(GenerateType.RANDOM);
		GroupGeneratorBean[] ggen = bean.getGrpGenOfCols();

		for (int j = 0; j < ggen.length; j++)
		{
			MyFormatter gen = ggen[j].resetGenerateType(GenerateType.RANDOM);
			if (ggen[j].getColumn().getType().isNumerics())
			{
				((RandomFormatter) gen).resetMode(RandomMode.DIGITAL, zeroFilled);
			}
			else
			{
				((RandomFormatter) gen).resetMode(mode, zeroFilled);
			}
		}
	}

	public void setAllXxxGenerator(XXXMode mode)
	{
		bean.setAllType(GenerateType.XXX);
		GroupGeneratorBean[] ggen = bean.getGrpGenOfCols();
		// The try wraps the whole loop, so an exception on one column prints its trace and skips
		// resetting the later columns, though the overall type is already set.
		try
		{
			for (int j = 0; j < ggen.length; j++)
			{
				MyFormatter gen = ggen[j].resetGenerateType(GenerateType.XXX);
				((XxxFormatter) gen).resetMode(mode);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	// <||||||||||||||||||||||||||||||||||||||||||||||||>
	// SingleCount Radio Section.
	// <||||||||||||||||||||||||||||||||||||||||||||||||>

	public void setPartOfSeqGenerator(int initValue, boolean zeroFilled, int columnIdx)
	{
		// The per-column methods below act on one index into the column list and throw
		// ArrayIndexOutOfBoundsException outside it. Unlike the setAll methods, they leave the
		// bean's overall type unchanged.
		GroupGeneratorBean[] ggen = bean.getGrpGenOfCols();
		ggen[columnIdx].setStartValue(initValue);
		MyFormatter gen = ggen[columnIdx].resetGenerateType(GenerateType.SEQUENCE);
		((SequenceFormatter) gen).setZeroFilled(zeroFilled);
	}

	public void setPartOfRandomGenerator(RandomMode mode, boolean zeroFilled, int columnIdx)
	{
		GroupGeneratorBean[] ggen = bean.getGrpGenOfCols();
		MyFormatter gen = ggen[columnIdx].resetGenerateType(GenerateType.RANDOM);
		if (ggen[columnIdx].getColumn().getType().isNumerics())
		{
			((RandomFormatter) gen).resetMode(RandomMode.DIGITAL, zeroFilled);
		}
		else
		{
			((RandomFormatter) gen).resetMode(mode, zeroFilled);
		}
	}

	public void setPartOfXxxGenerator(XXXMode mode, int columnIdx)
	{
		GroupGeneratorBean[] ggen = bean.getGrpGenOfCols();

		MyFormatter gen = ggen[columnIdx].resetGenerateType(GenerateType.XXX);
		((XxxFormatter) gen).resetMode(mode);
	}

	public int getPartOfStartValue(int columnIdx)
	{
		GroupGeneratorBean[] ggen = bean.getGrpGenOfCols();
		return ggen[columnIdx].getStartValue();
	}

	// ////////////////////////////////
	// to cope with Reading the Text Data from a File.
	// ////////////////////////////////
	public void setPartOfTextGenerator(boolean sequencial, boolean splitted, String filePath,
			int columnIdx)
	{
		GroupGeneratorBean[] ggen = bean.getGrpGenOfCols();
		// Only string columns may read from a text file; any other column gets an error dialog and
		// keeps its current generator.
		if (!ggen[columnIdx].getColumn().getType().isString())
		{
			Application.openDialog("Error", "This column type is not String",
					MessageDialog.ERROR);
			return;
		}
		MyFormatter gen = ggen[columnIdx].resetGenerateType(GenerateType.TEXT_FILE);
		TextFormatter tg = (TextFormatter) gen;
		tg.setFilePath(filePath);
		tg.setSequencial(sequencial);
		tg.setSplitted(splitted);
	}

	/**
	 * Sets the overall type, then resets every column to it with its default format.
	 */
	public void setGenerator(GenerateType type)
	{
		// at the time of format change of MULTI-Cell
		bean.setAllType(type);

		GroupGeneratorBean[] ggen = bean.getGrpGenOfCols();
		for (int j = 0; j < ggen.length; j++)
		{
			ggen[j].resetGenerateType(type);
		}
	}

	public void setPartGenerator(GenerateType type, int columnIdx)
	{
		// at the time of format change of component column
		GroupGeneratorBean[] ggen = bean.getGrpGenOfCols();
		ggen[columnIdx].resetGenerateType(type);

	}

	public ColumnGenerateFormat getColumnGenerateFormat(int columnIdx)
	{
		GroupGeneratorBean[] ggen = bean.getGrpGenOfCols();
		return ggen[columnIdx].getColumnGenerateFormat();
	}

	/**
	 * formats is read in parallel with the columns, so it needs an entry for every column index.
	 */
	public void setGenerator(GenerateType type, ColumnGenerateFormat[] formats)
	{
		// at the time of format change of MULTI-Cell
		bean.setAllType(type);

		GroupGeneratorBean[] ggen = bean.getGrpGenOfCols();
		for (int j = 0; j < ggen.length; j++)
		{

			ggen[j].resetGenerateType(type, formats[j]);
		}
	}

	public void setPartGenerator(GenerateType type, int columnIdx, ColumnGenerateFormat formats)
	{
		// at the time of format change of component column
		GroupGeneratorBean[] ggen = bean.getGrpGenOfCols();
		ggen[columnIdx].resetGenerateType(type, formats);

	}

	// |||||||||||||||||||||||||||||||||||||
	// for Data Generator Table
	// ||||||||||||||||||||||||||||||||||||

	public Object[] getElements()
	{
		// Produces rows for the generator table: an ALL row with the overall type and dashes, then
		// one row per column with name, size, type message, format definition and extra format
		// definition. The Object[] returned is a String[][].
		GroupGeneratorBean[] ggen = bean.getGrpGenOfCols();

		ArrayList<String[]> retList = new ArrayList<String[]>();
		retList.add(new String[] { "ALL",
				"-",
				bean.getAllType().getMessage(), "-", "-"
		});

		for (int i = 0; i < ggen.length; i++)
		{
			retList.add(new String[] { ggen[i].getColumnName(),
					ggen[i].getColumn().getSize() + "",
					ggen[i].getGenerateType().getMessage(), ggen[i].getFormatDefinition(),
					ggen[i].getExtraFormatDefinition()
			});
		}

		return retList.toArray(new String[retList.size()][]);

	}
}
