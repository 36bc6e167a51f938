/*
 * Constant lookup tables pairing display names with short codes, for border styles, fill patterns
 * and colours. They are interface fields and so static and final, and callers choose entries by
 * position or by name. Because the codes are neither contiguous nor in list order, the position of
 * an entry is not its code, and finding an entry by code means scanning the array.
 */
package hiro.yoshioka.preferences;

public interface IExcelConst {

	/**
	 * Listed by name rather than by code, so index 0 is DASH_DOT with code 9, not NONE with code
	 * 0.
	 */
	public final NameValue[] BORDER_PATTERN = {
		new NameValue("DASH_DOT", (short) 9),
		new NameValue("DASH_DOT_DOT", (short) 11),
		new NameValue("DASHED", (short) 3),
		new NameValue("DOTTED", (short) 7),
		new NameValue("DOUBLE", (short) 6),
		new NameValue("HAIR", (short) 4),
		new NameValue("MEDIUM", (short) 2),
		new NameValue("MEDIUM_DASH_DOT", (short) 10),
		new NameValue("MEDIUM_DASH_DOT_DOT", (short) 12),
		new NameValue("MEDIUM_DASHED", (short) 8),
		new NameValue("NONE", (short) 0),
		new NameValue("SLANTED_DASH_DOT", (short) 13),
		new NameValue("THICK", (short) 5),
		new NameValue("THIN", (short) 1)};
	
	/**
	 * Listed in ascending code order, but the codes are not all consecutive, so an index matches
	 * its code only up to BRICKS at index 10; THIN_HORZ_BANDS at index 11 has code 11, while
	 * THIN_BACKWARD_DIAG at index 12 has code 13.
	 */
	public final NameValue[] PATTERN = {
		new NameValue("NO_FILL", (short)0),
		new NameValue("SOLID_FOREGROUND", (short)1),
		new NameValue("FINE_DOTS", (short)2),
		new NameValue("ALT_BARS", (short)3),
		new NameValue("SPARSE_DOTS", (short)4),
		new NameValue("THICK_HORZ_BANDS", (short)5),
		new NameValue("THICK_VERT_BANDS", (short)6),
		new NameValue("THICK_BACKWARD_DIAG", (short)7),
		new NameValue("THICK_FORWARD_DIAG", (short)8),
		new NameValue("BIG_SPOTS", (short)9),
		new NameValue("BRICKS", (short)10),
		new NameValue("THIN_HORZ_BANDS", (short)11),
		new NameValue("THIN_BACKWARD_DIAG", (short)13),
		new NameValue("THIN_FORWARD_DIAG", (short)14),
		new NameValue("SQUARES", (short)15),
		new NameValue("DIAMONDS", (short)16)};
	
	/**
	 * Colour names in alphabetical order with scattered codes; for example, AQUA at index 0 has
	 * code 49, and BLACK at index 1 has code 8.
	 */
	public final NameValue[] COL_PATTERN = {
		new NameValue("AQUA", (short)49),
		new NameValue("BLACK", (short)8),
		new NameValue("BLUE", (short)12),
		new NameValue("BLUE_GREY", (short)54),
		new NameValue("BRIGHT_GREEN", (short)11),
		new NameValue("BROWN", (short)60),
		new NameValue("CORAL", (short)29),
		new NameValue("CORNFLOWER_BLUE", (short)24),
		new NameValue("DARK_BLUE", (short)18),
		new NameValue("DARK_GREEN", (short)58),
		new NameValue("DARK_RED", (short)16),
		new NameValue("DARK_TEAL", (short)56),
		new NameValue("DARK_YELLOW", (short)19),
		new NameValue("GOLD", (short)51),
		new NameValue("GREEN", (short)17),
		new NameValue("GREY_25_PERCENT", (short)22),
		new NameValue("GREY_40_PERCENT", (short)55),
		new NameValue("GREY_50_PERCENT", (short)23),
		new NameValue("GREY_80_PERCENT", (short)63),
		new NameValue("INDIGO", (short)62),
		new NameValue("LAVENDER", (short)46),
		new NameValue("LEMON_CHIFFON", (short)26),
		new NameValue("LIGHT_BLUE", (short)48),
		new NameValue("LIGHT_CORNFLOWER_BLUE", (short)31),
		new NameValue("LIGHT_GREEN", (short)42),
		new NameValue("LIGHT_ORANGE", (short)52),
		new NameValue("LIGHT_TURQUOISE", (short)41),
		new NameValue("LIGHT_YELLOW", (short)43),
		new NameValue("LIME", (short)50),
		new NameValue("MAROON", (short)25),
		new NameValue("OLIVE_GREEN", (short)59),
		new NameValue("ORANGE", (short)53),
		new NameValue("ORCHID", (short)28),
		new NameValue("PALE_BLUE", (short)44),
		new NameValue("PINK", (short)14),
		new NameValue("PLUM", (short)61),
		new NameValue("RED", (short)10),
		new NameValue("ROSE", (short)45),
		new NameValue("ROYAL_BLUE", (short)30),
		new NameValue("SEA_GREEN", (short)57),
		new NameValue("SKY_BLUE", (short)40),
		new NameValue("TAN", (short)47),
		new NameValue("TEAL", (short)21),
		new NameValue("TURQUOISE", (short)15),
		new NameValue("VIOLET", (short)20),
		new NameValue("WHITE", (short)9),
		new NameValue("YELLOW", (short)13)};

}
