/*
 * Base for value generators: each subclass turns group and total counters plus a date into one
 * string, and the protected helper trims a value to fit its column.
 */
package hiro.yoshioka.generator;

import hiro.yoshioka.generator.bean.GeneratorBean;
import hiro.yoshioka.sql.resource.xml.DBColumnValue;
import hiro.yoshioka.util.SQLDataType;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class MyFormatter {
	protected Log fLogger = LogFactory.getLog(getClass());
	protected String format;
	
	protected GeneratorBean generator;

	public MyFormatter() {}
	
	public MyFormatter(String format) {
		this.format = format;
	}

	public MyFormatter(GeneratorBean generator, String format) {
		this.format = format;
		this.generator = generator;
	}

	public final GeneratorBean getGenerator() {
		return generator;
	}

	public final void setGenerator(GeneratorBean generator) {
		this.generator = generator;
	}

	public final String getFormat() {
		return format;
	}

	public final void setFormat(String format) {
		this.format = format;
	}

	public String getExtraFormat() {
		return "";
	}

	public abstract String formatedString(int sumGeneratedGroupCount,
			int numOfGroupInCounter, int totalCounter, Date today);

	/**
	 * Keeps the rightmost characters that fit. Numeric columns with decimals allow size minus
	 * decimal digits, floored at 0: size 5 with 2 decimals gives 3, so "12345" becomes "345".
	 * String columns allow their size, so size 4 turns "ABCDEFG" into "DEFG". Other types, and
	 * numerics without decimals, pass unchanged.
	 */
	protected final String formatedString(String val, DBColumnValue column)
	{
		int len = column.getSize();
		SQLDataType dataType = column.getType();
		if (dataType.isNumerics() && column.getDecimalDigits() > 0)
		{
			len = len - column.getDecimalDigits();
			if (len < 0)
				len = 0;

			if (val.length() > len)
			{
				val = val.substring(val.length() - len, val.length());
			}
		}
		else if (dataType.isString() && val.length() > len)
		{
			val = val.substring(val.length() - len, val.length());
		}

		return val;
	}
}
