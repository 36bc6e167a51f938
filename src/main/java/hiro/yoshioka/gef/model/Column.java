/*
 * Wraps a DBColumnValue as a node inside a table figure and keeps two lists of connections: those
 * leaving the column (source) and those arriving at it (target). Adding or removing a connection
 * fires OUTPUT or INPUT, and PropertyAwarePart turns that into a refresh of the matching
 * connection edit parts. addSourceConnection keeps join connections ahead of FkConnectionModel
 * lines, and getSConnectedResource relies on that order to read the join from the first element.
 * containThisFk searches both lists so that the same foreign key reference can be recognised when
 * it is already attached.
 */
package hiro.yoshioka.gef.model;

import hiro.yoshioka.sql.resource.xml.DBColumnValue;

import java.util.ArrayList;
import java.util.List;

/**
 * テーブル図形の中のカラム。コネクション(結合、外部キー)の端点になる。
 */
public class Column extends PropertyAwareObject {

	private DBColumnValue column;
	private Table parent;
	/**
	 * addSourceConnection inserts join connections in front of the FkConnectionModel entries at
	 * the tail, so joins come first here.
	 */
	private List<AbstractConnectionModel> sourceConnectionList = new ArrayList<AbstractConnectionModel>();
	private List<AbstractConnectionModel> targetConnectionList = new ArrayList<AbstractConnectionModel>();

	/**
	 * XMLDecoder用
	 */
	public Column() {
	}

	public Column(DBColumnValue column) {
		this.column = column;
	}

	public DBColumnValue getColumn() {
		return column;
	}

	public void setColumn(DBColumnValue column) {
		this.column = column;
	}

	public String getName() {
		return column.getName();
	}

	public String getNameWithComment() {
		return column.getNameWithComment();
	}

	public Table getParent() {
		return parent;
	}

	public void setParent(Table parent) {
		this.parent = parent;
	}

	public List<AbstractConnectionModel> getSourceConnectionList() {
		return sourceConnectionList;
	}

	public void setSourceConnectionList(List<AbstractConnectionModel> list) {
		sourceConnectionList = list;
	}

	public List<AbstractConnectionModel> getTargetConnectionList() {
		return targetConnectionList;
	}

	public void setTargetConnectionList(List<AbstractConnectionModel> list) {
		targetConnectionList = list;
	}

	/**
	 * 結合のコネクションは外部キーの表示線より前に入れる。先頭の結合が、テーブルの結合になる
	 */
	public void addSourceConnection(AbstractConnectionModel model) {
		// Example: the list is [J1, F1, F2] and a new join J2 arrives. i starts at 3, steps back
		// over F2 and F1 to 1, and J2 lands at index 1, giving [J1, J2, F1, F2]. An
		// FkConnectionModel skips the loop and is appended.
		int i = sourceConnectionList.size();
		if (!(model instanceof FkConnectionModel)) {
			while (i > 0 && sourceConnectionList.get(i - 1) instanceof FkConnectionModel) {
				i--;
			}
		}
		sourceConnectionList.add(i, model);
		firePropertyChange(OUTPUT, null, model);
	}

	public void removeSourceConnection(AbstractConnectionModel model) {
		sourceConnectionList.remove(model);
		firePropertyChange(OUTPUT, model, null);
	}

	public void addTargetConnection(AbstractConnectionModel model) {
		targetConnectionList.add(model);
		firePropertyChange(INPUT, null, model);
	}

	public void removeTargetConnection(AbstractConnectionModel model) {
		targetConnectionList.remove(model);
		firePropertyChange(INPUT, model, null);
	}

	/**
	 * 結合先のカラム。このカラムから引いた先頭の結合コネクション(外部キーの表示線は除く)の先
	 * 
	 * @return 結合先のカラム、結合が無ければnull
	 */
	public Column getSConnectedResource() {
		// A leading FK line means no join sits ahead of it, so the column has no join partner.
		if (sourceConnectionList.isEmpty() || sourceConnectionList.get(0) instanceof FkConnectionModel) {
			return null;
		}
		return sourceConnectionList.get(0).getTarget();
	}

	/**
	 * 同じ外部キー参照のコネクションが、このカラムに既に付いているか
	 */
	public boolean containThisFk(FkConnectionModel model) {
		// The copy keeps addAll from growing the live source list.
		List<AbstractConnectionModel> all = new ArrayList<AbstractConnectionModel>(sourceConnectionList);
		all.addAll(targetConnectionList);
		for (AbstractConnectionModel m : all) {
			if (m instanceof FkConnectionModel
					&& ((FkConnectionModel) m).isSameReference(model)) {
				return true;
			}
		}
		return false;
	}

	public String toString() {
		return String.valueOf(column);
	}
}
