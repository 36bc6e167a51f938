/*
 * Generates values from a GenerateFormatDef: each value comes from the definition's getValue with
 * the same counters and date, and the extra format is the string form of the definition's argument
 * type list.
 */
package hiro.yoshioka.generator;

import hiro.yoshioka.generator.bean.GeneratorBean;
import hiro.yoshioka.generator.formatter.GenerateFormatDef;

import java.util.Date;

public class CustomizedFormatter extends MyFormatter {
	private GenerateFormatDef def;
	
	public CustomizedFormatter() {
	}
	public CustomizedFormatter(GeneratorBean generator, GenerateFormatDef def) {
		// The format string comes from the definition, so null is passed up and replaced on the
		// next line.
		super(generator, null);
		this.def = def;
		this.format = def.getFormat();
	}
	public GenerateFormatDef getDef() {
		return def;
	}
	public void setDef(GenerateFormatDef def) {
		this.def = def;
	}
	
	@Override
	public String formatedString(int sumGeneratedGroupCount,
			int numOfGroupInCounter, int totalCounter, Date today) {
		return def.getValue(sumGeneratedGroupCount, numOfGroupInCounter, totalCounter, today);
	}

	@Override
	public String getExtraFormat() {
		return def.getFmtArgTypeList().toString();
	}
	
}
