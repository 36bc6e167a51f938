/*
 * Maps integer user-type codes to named constants with Japanese display names. parse converts a
 * code to a constant, and getTypeId returns the code.
 */
package hiro.yoshioka.sql.notes.reflect;

public enum UserType {

	TYPE_MIXED_GROUP(	3,"混在グループ"),
	TYPE_PERSON(		1,"ユーザー"),
	TYPE_PERSON_GROUP(	4,"ユーザーグループ"),
	TYPE_SERVER(		2,"サーバー"),
	TYPE_SERVER_GROUP(	5,"サーバーグループ"),
	TYPE_UNSPECIFIED(	0,"指定なし"),
	UNKOWN(-99999999,"不明");

	private int typeId;
	private String name;


	private UserType(final int typeId, final String name) {
		this.typeId = typeId;
		this.name = name;
	}

	public String getName() {
		return this.name;
	}



	/**
	 * Checks each constant in order. For example, parse(2) gives TYPE_SERVER, and an unlisted code
	 * such as 6 falls back to UNKOWN instead of null.
	 */
	public static UserType parse(final int typeId) {
		for (final UserType target : UserType.values()) {
			if (target.typeId == typeId) {
				return target;
			}
		}
		return UserType.UNKOWN;
	}

	public int getTypeId() {
		return this.typeId;
	}
}
