/*
 * Classifies a routine as returning a result, returning none or unknown, giving each constant a
 * display string and an integer code. The two parse methods map a type word or a code back to a
 * constant; when nothing matches they print a message to standard error and fall back to
 * ResultUnknown. The two is...OrUnknown checks both accept ResultUnknown.
 */
package hiro.yoshioka.sql.resource;

public enum ProcedureType {
	/**
	 * 戻り値を返します。
	 */
	ReturnsResult("ReturnsResult",2),
	/**
	 * 戻り値を返すかどうかが不明です
	 */
	ResultUnknown("ResultUnknown",0),
	/**
	 * 戻り値を持ちません。
	 */
	NoResult("NoResult",1);
	
	private String typeString;
	private int typeCode;
	
	private ProcedureType(String name, int id) {
		this.typeString = name;
		this.typeCode = id;
    }

	public String getTypeString() {
		return typeString;
	}

	public int getTypeCode() {
		return typeCode;
	}
	
	public boolean isFunctionOrUnknown(){
		return (ReturnsResult.equals(this) || ResultUnknown.equals(this));
	}
	
	public boolean isProcedureOrUnknown(){
		return (NoResult.equals(this) || ResultUnknown.equals(this));
	}
	
	/**
	 * "function" and "procedure" in any case map to ReturnsResult and NoResult; otherwise the
	 * exact constant name is tried, so "NoResult" works but "noresult" or "foo" end as
	 * ResultUnknown.
	 */
	public static ProcedureType parse(String typeString){
		if ("FUNCTION".equalsIgnoreCase(typeString))
			return ReturnsResult;
		if ("PROCEDURE".equalsIgnoreCase(typeString))
			return NoResult;
        ProcedureType ret;
		try {
			ret = valueOf(typeString);
		} catch (IllegalArgumentException e) {
			ret = null;
		}
		if (ret == null) {
			System.err.println("unkown table type [" + typeString + "]");
			return ResultUnknown;
		}
		return ret;
	}
	
	/**
	 * Code 2 gives ReturnsResult, 1 NoResult and 0 ResultUnknown; any other code, such as 5, also
	 * yields ResultUnknown after the message.
	 */
	public static ProcedureType parse(int typeCode){
		for (ProcedureType type : values())
			if (type.typeCode == typeCode)
				return type;
		System.err.println("unkown table type [" + typeCode + "]");
		return ResultUnknown;
	}
}
