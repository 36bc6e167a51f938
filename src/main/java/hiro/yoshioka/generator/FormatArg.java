/*
 * Holds one format argument: a fixed type plus optional, mutable additional and max values;
 * toString gives only the type's constant name.
 */
package hiro.yoshioka.generator;

public class FormatArg {
	public final FormatArgType type;
	public Integer additionalValue;
	public Integer maxValue;
	
	public FormatArg(FormatArgType type, Integer additionalValue, Integer maxValue) {
		this.type = type;
		this.additionalValue = additionalValue;
		this.maxValue = maxValue;
	}

	@Override
	public String toString() {
		return this.type.name();
	}
}
