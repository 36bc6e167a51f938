/*
 * Serializable snapshot of a Notes database ACL: its title, entries and role names, each appended
 * in the order added. Entries can only be built through addEntry, which copies the given role
 * list, and every getter returns a read-only view of the internal lists.
 */
package hiro.yoshioka.sql.notes.ddl;

import hiro.yoshioka.sql.notes.reflect.LevelType;
import hiro.yoshioka.sql.notes.reflect.UserType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * データベースのアクセス制御リスト(ACL)です。エントリ(名前、アクセスレベル、種別、ロール)とロールの一覧を持ちます。
 */
public class ACL implements Serializable {
	private static final long serialVersionUID = -2906335420925531861L;

	/**
	 * ACLのエントリ
	 */
	public static class Entry implements Serializable {
		private static final long serialVersionUID = -2906335420925531862L;

		private final String name;
		private final LevelType level;
		private final UserType userType;
		private final List<String> roles;

		/**
		 * Package-private, so outside code adds entries through ACL.addEntry.
		 */
		Entry(String name, LevelType level, UserType userType, List<String> roles) {
			this.name = name;
			this.level = level;
			this.userType = userType;
			this.roles = roles;
		}

		public String getName() {
			return name;
		}

		public LevelType getLevel() {
			return level;
		}

		public UserType getUserType() {
			return userType;
		}

		public List<String> getRoles() {
			// A read-only view; callers cannot change the entry's roles.
			return Collections.unmodifiableList(roles);
		}

		@Override
		public String toString() {
			// Produces name, level name, user type name in parentheses, then the role list.
			return String.format("%s %s(%s) %s", name, level.getName(), userType.getName(), roles);
		}
	}

	/** データベースのタイトル */
	private final String databaseTitle;

	private final List<Entry> entries = new ArrayList<Entry>();

	private final List<String> roles = new ArrayList<String>();

	public ACL(String databaseTitle) {
		this.databaseTitle = databaseTitle;
	}

	public String getDatabaseTitle() {
		return databaseTitle;
	}

	public void addEntry(String name, LevelType level, UserType userType, List<String> entryRoles) {
		// Copies the role list, so later changes to the caller's list do not reach the entry; a
		// null list throws here.
		entries.add(new Entry(name, level, userType, new ArrayList<String>(entryRoles)));
	}

	public void addRole(String role) {
		// Duplicates are not filtered; the same role can appear twice.
		roles.add(role);
	}

	public List<Entry> getEntries() {
		// A view, not a copy: entries added later show up in it.
		return Collections.unmodifiableList(entries);
	}

	public List<String> getRoles() {
		return Collections.unmodifiableList(roles);
	}

	@Override
	public String toString() {
		return String.format("ACL[%s] roles%s entries%s", databaseTitle, roles, entries);
	}
}
