/*
 * Root of the diagram. It owns the tables and the common conditions, fires CHILD whenever either
 * list gains or loses an element, and gives SchemaDiagramPart its children with the tables first.
 * removeTable detaches every connection found by getConnections before it drops the table, so
 * columns of other tables keep no line to it. getCommonConditionString turns the conditions that
 * mention a table's columns into a WHERE fragment that refers to that table through the alias T0.
 */
package hiro.yoshioka.gef.model;

import hiro.yoshioka.sql.resource.xml.DBColumnValue;
import hiro.yoshioka.sql.resource.xml.DBResouceValue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 図全体(.lstファイルの中身)。テーブルと共通条件を持つ。
 */
public class Schema extends PropertyAwareObject {

	private List<Table> tables = new ArrayList<Table>();
	private List<CommonConditionModel> commonConditionModels = new ArrayList<CommonConditionModel>();

	/**
	 * 図のスキーマ名。最初のテーブルのスキーマ名で、テーブルが無ければ空文字
	 */
	public String getName() {
		if (tables.isEmpty()) {
			return "";
		}
		DBResouceValue scm = tables.get(0).getDBTable().getParent();
		return scm == null ? "" : scm.getName();
	}

	public List<Table> getTables() {
		return tables;
	}

	public void setTables(List<Table> tables) {
		this.tables = tables;
	}

	/**
	 * Returns a copy, so callers can iterate over it or change it without touching the live list.
	 */
	public ArrayList<Table> getTablesList() {
		return new ArrayList<Table>(tables);
	}

	public void addTable(Table table) {
		tables.add(table);
		firePropertyChange(CHILD, null, table);
	}

	/**
	 * テーブルを図から外す。テーブルのカラムに付いたコネクションも両端から外す
	 */
	public void removeTable(Table table) {
		// getConnections returns a new list, so detaching, which edits the columns' own lists,
		// does not disturb this loop.
		for (AbstractConnectionModel m : getConnections(table)) {
			m.detachSource();
			m.detachTarget();
		}
		tables.remove(table);
		firePropertyChange(CHILD, table, null);
	}

	/**
	 * テーブルのカラムに付いたコネクション(出ていくもの、入ってくるもの)
	 */
	public List<AbstractConnectionModel> getConnections(Table table) {
		List<AbstractConnectionModel> ret = new ArrayList<AbstractConnectionModel>();
		for (Column c : table.getColumns()) {
			for (AbstractConnectionModel m : c.getSourceConnectionList()) {
				// A connection whose two ends are both columns of this table appears in one
				// column's source list and in another's target list; the contains check keeps it
				// once.
				if (!ret.contains(m)) {
					ret.add(m);
				}
			}
			for (AbstractConnectionModel m : c.getTargetConnectionList()) {
				if (!ret.contains(m)) {
					ret.add(m);
				}
			}
		}
		return ret;
	}

	public List<CommonConditionModel> getCommonConditionModels() {
		return commonConditionModels;
	}

	public void setCommonConditionModels(List<CommonConditionModel> list) {
		commonConditionModels = list;
	}

	public void addCommonConditionModel(CommonConditionModel model) {
		commonConditionModels.add(model);
		firePropertyChange(CHILD, null, model);
	}

	public void removeCommonConditionModel(CommonConditionModel model) {
		commonConditionModels.remove(model);
		firePropertyChange(CHILD, model, null);
	}

	/**
	 * 図に置かれたテーブルと共通条件(エディットパートの子)
	 */
	public List<PropertyAwareObject> getChildren() {
		List<PropertyAwareObject> ret = new ArrayList<PropertyAwareObject>(tables);
		ret.addAll(commonConditionModels);
		return ret;
	}

	/**
	 * テーブルに掛かる共通条件。テーブルのカラム名が出てくる条件だけを、カラム名に別名T0.を付けて
	 * ANDでつなぐ。
	 * 
	 * @return 条件、掛かる条件が無ければ空文字
	 */
	public String getCommonConditionString(Table table) {
		DBColumnValue[] cols = table.getDBColumns();
		// With no columns the alternation of names would be empty, so the method returns early
		// with no condition.
		if (cols.length == 0) {
			return "";
		}
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < cols.length; i++) {
			if (i > 0) {
				names.append("|");
			}
			names.append(Pattern.quote(cols[i].getName()));
		}
		// Example: columns ID and NAME with the condition "id = 1 and x.name = 'a'". " id" matches
		// as a delimiter plus ID and becomes " T0.id". ".name" stays, because a dot is not a
		// delimiter, and "idx" would stay, because the lookahead rejects a following word
		// character. The result is "(T0.id = 1 and x.name = 'a')".
		Pattern p = Pattern.compile("([, =<>(]+)(" + names + ")(?![\\w$#])", Pattern.CASE_INSENSITIVE);

		StringBuilder ret = new StringBuilder();
		for (CommonConditionModel cm : commonConditionModels) {
			String cond = cm.getConditionValue().trim();
			// The leading space gives a column name at the very start a delimiter to match group
			// 1.
			Matcher m = p.matcher(" " + cond);
			if (cond.length() == 0 || !m.find()) {
				continue;
			}
			// The test find above moved the matcher forward, so it is reset before the rewrite
			// pass.
			m.reset();
			StringBuffer buf = new StringBuffer();
			while (m.find()) {
				// quoteReplacement keeps a $ or \ in the text from being read as a group
				// reference.
				m.appendReplacement(buf, Matcher.quoteReplacement(m.group(1) + "T0." + m.group(2)));
			}
			m.appendTail(buf);
			if (ret.length() > 0) {
				ret.append(" AND ");
			}
			// The trim removes the space that was added in front; each condition is wrapped in
			// parentheses before it is joined with AND.
			ret.append("(").append(buf.toString().trim()).append(")");
		}
		return ret.toString();
	}
}
