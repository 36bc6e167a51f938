/*
 * Maps the integer access levels used by the database to named constants with Japanese display
 * names. parse turns a raw integer back into a constant, and getTypeId gives the integer back.
 */
package hiro.yoshioka.sql.notes.reflect;

public enum LevelType {

	/**
	 * No Access	int	このデータベースに対するアクセス権を持たない。ただし、見出し部分だけは見ることができる。
	 */
	LEVEL_NOACCESS(0, "なし"),

	/**
	 * Depositor	int	新しいノートをデータベースに作る権限を持つ。ただし、既存のノートに対しては一切アクセスできない。
	 */
	LEVEL_DEPOSITOR(1, "投稿者"),

	/**
	 * Reader	int	このデータベースに対する読み出しアクセス権を持つ。ドキュメントを作成してもアクセス権を与えられていないドキュメントは自分から見えない。
	 */
	LEVEL_READER(2, "読者"),

	/**
	 * Author	int	このデータベースに対する読み出しと書き込みアクセス権を持つ。ドキュメントを作成すると、自分からは読めるが他のユーザには読めない。
	 */
	LEVEL_AUTHOR(3, "作成者"),

	/**
	 * Editor	int	このデータベースに対する読み出しと書き込みアクセス権を持つ。ドキュメントの作成者でなくても、ドキュメントを修正できる。
	 */
	LEVEL_EDITOR(4, "編集者"),

	/**
	 * Designer	int	このデータベースに対するデータベース設計を部分的に変更する（メドKウズやビュー，フォームを修正する）権限を持つ。
	 */
	LEVEL_DESIGNER(5, "設計者"),

	/**
	 * Manager	int	このデータベースに対する全ての権限を持つ。
	 */
	LEVEL_MANAGER(6, "管理者"),
	/**
	 * This id lies far from the 0 to 6 range, so parse matches it only for exactly 80.
	 */
	ACL_MAX_ROLES(80,"混在グループ"),
	UNKOWN(-999999,"不明");
	private int typeId;
	private String name;


	private LevelType(final int typeId, final String name) {
		this.typeId = typeId;
		this.name = name;
	}

	public String getName() {
		return this.name;
	}



	/**
	 * Linear search over all constants. For example, parse(4) gives LEVEL_EDITOR, while 7 or any
	 * other unlisted value gives UNKOWN instead of null.
	 */
	public static LevelType parse(final int typeId) {
		for (final LevelType target : LevelType.values()) {
			if (target.typeId == typeId) {
				return target;
			}
		}
		return LevelType.UNKOWN;
	}

	public int getTypeId() {
		return this.typeId;
	}
}
