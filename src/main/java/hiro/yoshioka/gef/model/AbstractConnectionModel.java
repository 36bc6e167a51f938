/*
 * Model of a connection that runs from a source column to a target column. The setters only store
 * the ends; the attach and detach methods register or remove this connection on the column itself.
 * So an end must be set before it is attached, and detached before it is replaced. Attaching or
 * detaching an unset end throws NullPointerException.
 */
package hiro.yoshioka.gef.model;

/**
 * カラム同士を結ぶコネクションの基底クラス。source(結合元)からtarget(結合先)へ向かう。
 */
public abstract class AbstractConnectionModel {

	private Column source;
	private Column target;

	public Column getSource() {
		return source;
	}

	public void setSource(Column source) {
		this.source = source;
	}

	public Column getTarget() {
		return target;
	}

	public void setTarget(Column target) {
		this.target = target;
	}

	/**
	 * 両端のカラムにこのコネクションを付ける
	 */
	public void attachSource() {
		source.addSourceConnection(this);
	}

	public void attachTarget() {
		target.addTargetConnection(this);
	}

	/**
	 * 両端のカラムからこのコネクションを外す
	 */
	public void detachSource() {
		source.removeSourceConnection(this);
	}

	public void detachTarget() {
		target.removeTargetConnection(this);
	}
}
