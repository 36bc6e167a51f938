/*
 * A Mongo syntax tree node whose kind comes from a MongoAstNodeType; it links itself to its parent
 * on construction and spans exactly one token.
 */
package hiro.yoshioka.ast.sql.mongo;

import hiro.yoshioka.ast.sql.AbsSimpleNode;
import hiro.yoshioka.ast.sql.IToken;

/**
 * Mongoの文(db.coll.find(...)など)を正規表現で分けた部分ひとつ。トークンは文字列上の位置を持つMongoToken。
 */
public class MongoAstNode extends AbsSimpleNode {

	MongoAstNodeType fType;

	/**
	 * @param parent
	 *            親(ルートはnull)。親の子の末尾に加わる
	 */
	public MongoAstNode(MongoAstNode parent, MongoAstNodeType type) {
		fType = type;
		if (parent != null) {
			// The index equals the current child count, so children stay in creation order.
			parent.addChild(this, parent.getChildren().length);
		}
	}

	public int getID() {
		// The ID is the enum ordinal, so reordering MongoAstNodeType changes every node ID.
		return fType.ordinal();
	}

	/**
	 * 部分全体がひとつのトークンなので、最初と最後のトークンを同じにする
	 */
	public void setFirstToken(IToken token) {
		super.setFirstToken(token);
		setLastToken(token);
	}

	public String toString() {
		return fType.name();
	}
}
