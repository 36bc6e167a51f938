/*
 * Walks an Oracle SQL parse tree and adds a BindInfo to the inherited v for each bind placeholder
 * it finds. Under insert and update it collects target column tokens into targetColumns and
 * advances targetColumnsIndex per value or set item, so a bind in an ASTSchemaTableColumn pairs
 * with the column at that index. Conditions and select columns register binds by neighbouring
 * tokens instead. The statement flags, once set, are never cleared for the rest of the visitor's
 * life.
 */
package hiro.yoshioka.ast.sql.oracle.util;

import hiro.yoshioka.ast.sql.AbsSimpleNode;
import hiro.yoshioka.ast.sql.IToken;
import hiro.yoshioka.ast.sql.oracle.ASTConditionElement;
import hiro.yoshioka.ast.sql.oracle.ASTExpressionList;
import hiro.yoshioka.ast.sql.oracle.ASTInsertColumns;
import hiro.yoshioka.ast.sql.oracle.ASTSchemaTableColumn;
import hiro.yoshioka.ast.sql.oracle.ASTSelectColumnsElement;
import hiro.yoshioka.ast.sql.oracle.ASTSetClause;
import hiro.yoshioka.ast.sql.oracle.ASTUpdateStatement;
import hiro.yoshioka.ast.sql.oracle.ASTtableIdentifier;
import hiro.yoshioka.ast.sql.oracle.SimpleNode;
import hiro.yoshioka.ast.sql.util.BindInfo;
import hiro.yoshioka.sql.resource.IDBTable;

import java.util.ArrayList;
import java.util.List;

/**
 * バインドの場所を調べるためのVisitorです。
 */
public class BindCheckSQLNodeVisitor extends DefaultSQLNodeVisitor {

	/**
	 * Table put into each BindInfo built from a condition or a target column; it stays null when
	 * the no-argument constructor is used.
	 */
	IDBTable table;

	public BindCheckSQLNodeVisitor() {
		super();
	}

	/**
	 * @param table
	 */
	public BindCheckSQLNodeVisitor(IDBTable table) {
		super();
		this.table = table;
	}

	/*
	 * insertとupdateでは対象カラムのトークンをtargetColumnsに集め、
	 * targetColumnsIndexでバインド位置と対応付ける。
	 */

	List<IToken> targetColumns = new ArrayList<IToken>();
	boolean bindInsert;
	boolean bindUpdate;
	/**
	 * True only while the children of an ASTSetClause are visited, so under update only
	 * identifiers inside the set clause are collected as target columns.
	 */
	boolean inSetup;
	int targetColumnsIndex;

	public Object visit(ASTUpdateStatement node, Object data) {
		bindUpdate=true;
		for(int ord = 0; ord < node.jjtGetNumChildren(); ord++) {
			SimpleNode n = (SimpleNode)node.jjtGetChild(ord);
			n.jjtAccept(this,data);
		}
		return v;
	}

	public Object visit(ASTSetClause node, Object data) {
		inSetup=true;
		for(int ord = 0; ord < node.jjtGetNumChildren(); ord++) {
			SimpleNode n = (SimpleNode)node.jjtGetChild(ord);
			n.jjtAccept(this,data);
			// Advancing after each child makes the bind inside the k-th child, counted from 0,
			// pair with targetColumns.get(k).
			if(bindUpdate) targetColumnsIndex++;
		}
		inSetup=false;
		return v;
	}

	public Object visit(ASTInsertColumns node, Object data) {
		bindInsert=true;
		for(int ord = 0; ord < node.jjtGetNumChildren(); ord++) {
			SimpleNode n = (SimpleNode)node.jjtGetChild(ord);
			n.jjtAccept(this,data);
		}
		return v;
	}

	public Object visit(ASTtableIdentifier node, Object data) {
		// Once an insert column list has been entered, every identifier visited from then on is
		// collected; under update only those inside a set clause are.
		if(bindInsert || (bindUpdate && inSetup) ) {
			targetColumns.add(node.getFirstToken());
		}
		for(int ord = 0; ord < node.jjtGetNumChildren(); ord++) {
			SimpleNode n = (SimpleNode)node.jjtGetChild(ord);
			n.jjtAccept(this,data);
		}
		return v;
	}

	public Object visit(ASTExpressionList node, Object data) {
		for(int ord = 0; ord < node.jjtGetNumChildren(); ord++) {
			SimpleNode n = (SimpleNode)node.jjtGetChild(ord);
			n.jjtAccept(this,data);
			// Example: with targetColumns [A, B] and two children each holding a bind, the first
			// bind pairs with A at index 0, the index becomes 1, and the second bind pairs with B.
			if(bindInsert) targetColumnsIndex++;
		}
		return v;
	}

	public Object doJob(SimpleNode node, Object data) {
		for(int ord = 0; ord < node.jjtGetNumChildren(); ord++) {
			SimpleNode n = (SimpleNode)node.jjtGetChild(ord);
			n.jjtAccept(this,data);
		}
		return v;
	}

	/**
	 * 子供が2つで、片側だけにバインドが1つある場合は
	 * もう片側の式をバインド対象として登録する。
	 * それ以外は子供を順に訪問する。
	 */
	public Object visit(ASTConditionElement node, Object data) {

		// 基本的には子供が2つで互いの数が1,0か0,1で決まる。
		AbsSimpleNode[] children = node.getChildren();
		
		if ( log.isTraceEnabled() ) log.trace("♪ children.length=" + children.length);
		if(children.length == 2) {
			int countLeft = countBind(children[0]);
			int countRight = countBind(children[1]);

			BindInfo info = null;
			
			if ( log.isTraceEnabled() ) log.trace("♪ bind Count Left="+countLeft+" bind Count right="+countRight);
			// For counts (1,0) the right child's last token names the target, and for (0,1) the
			// left child's first token does. Returning here skips the children, so nothing inside
			// them is registered again. Other counts, such as (1,1) or (0,0), or a child count
			// other than two, fall through to a normal visit of the children.
			if(countLeft==1 && countRight==0) {
				info = new BindInfo(table,children[1].getLastToken(),null); //?=IDならIDが対象
				v.add(info);
				return data;
			}
			else if(countLeft==0 && countRight==1) {
				info = new BindInfo(table,children[0].getFirstToken(),null); //ID=?ならIDが対象
				v.add(info);
				return data;
			}
		}
		for(int i=0;i<children.length;i++) {
			((SimpleNode)children[i]).jjtAccept(this,data);
		}
		return data;
	}

	public Object visit(ASTSelectColumnsElement node, Object data) {

		AbsSimpleNode[] children = node.getChildren();
		// The first child holding any bind registers a BindInfo named by that child's first token
		// text and ends the visit. Children are visited only when none of them holds a bind.
		for(int i=0;i<children.length;i++) {
			int count = countBind(children[i]);
			BindInfo info = null;
			if(count>0) {
				info = new BindInfo(children[i].getFirstToken().getImage());
				v.add(info);
				return data;
			}
		}
		for(int i=0;i<children.length;i++) {
			((SimpleNode)children[i]).jjtAccept(this,data);
		}
		return data;
	}
	private int countBind(AbsSimpleNode node) {
		int sum =0;
		sum = countBindInto(node,sum);
		return sum;
	}

	/**
	 * バインド変数のノードを再帰的に数える。
	 * 329はバインドのトークン種別、113と98はバインドのノードID。
	 */
	private int countBindInto(AbsSimpleNode node, int sum) {
	
		// A node counts only when its last token is a bind and its ID matches. Its children are
		// still searched, so nested binds add up.
		if( node.getLastToken().getKind()==329 &&
				( node.getID()==113 ||
						node.getID()==98 )
			) {
			if( log.isInfoEnabled() ) log.info("♪♪ node="+node);
			sum++;
		}
		AbsSimpleNode[] children = node.getChildren();
		for(int i=0;i<children.length;i++) {
			sum = countBindInto(children[i],sum);
		}
		return sum;
	}

	/*
	 * 最後のトークンがバインドであれば、insert/updateでは対象カラムと対応付け、
	 * それ以外は連番の名前でバインド情報を登録する。
	 */
	public Object visit(ASTSchemaTableColumn node, Object data) {
		IToken last = node.getLastToken();
		if( last.getKind()==329 ) {
			boolean bindTarget = (bindInsert || bindUpdate);
			// The bind pairs with the target column at the current index when one exists.
			// Otherwise it gets a generated name; for example, it becomes STRING2 when v already
			// holds two entries.
			if(bindTarget && (targetColumns.size() > targetColumnsIndex) ) {
				v.add(new BindInfo(table,targetColumns.get(targetColumnsIndex),last));
			}
			else {
				v.add(new BindInfo("STRING"+v.size(),null,last));
			}
		}
		return data;
	}

}
