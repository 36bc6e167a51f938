/*
 * Lists the kinds of values a format argument can insert; parse maps user text to one of them.
 */
package hiro.yoshioka.generator;

public enum FormatArgType {
	TOTAL_COUNTER(Messages.getString("GenerateCountType.TOTAL_COUNTER")),
	GROUP_COUNTER(Messages.getString("GenerateCountType.GROUP_COUNTER")),
	GROUP_IN_COUNTER(Messages.getString("GenerateCountType.GROUP_IN_COUNTER")),
	RANDOM("RANDOM"),
	DATE("DATE")
	;

	private String message;
	
	private FormatArgType(String message) {
		this.message = message;
	}
	public String getMessage() {
		return message;
	}
	/**
	 * Matches case-insensitively against each constant's name or its message, in declaration
	 * order, so "date" yields DATE; returns null when nothing matches.
	 */
	public static FormatArgType parse(String argString) {
		for (FormatArgType type : values()) {
			System.out.println(type.name() + "||" + argString);
			if( type.name().equalsIgnoreCase(argString) || 
				type.getMessage().equalsIgnoreCase(argString)) {
				System.out.println("typeeeeeeeeeeeeeeeeeeeee");
				return type;
			}
		}
		return null;
	}

}
