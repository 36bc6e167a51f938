/*
 * Request for a Domino database that selects documents by a search formula, by a list of UNIDs, or
 * targets a table. For SHOW_ACL the loaded ACL is stored with setAcl and becomes the done
 * notification's argument; every other operation falls back to the superclass argument.
 */
package hiro.yoshioka.sql.engine;

import hiro.yoshioka.sql.notes.ddl.ACL;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBTable;

/**
 * Domino(Lotus Notes)のデータベースへの要求。
 * <p>
 * ビュー・フォームの文書を検索式(dominoSearchQuery)で選ぶか、UNIDの一覧(1行に1つ)で選ぶ。
 * ACLの表示(SHOW_ACL)では取得したACLが完了の通知で渡る。
 */
public class DominoTransactionRequest extends TransactionRequest {

	/**
	 * Null until setDominoSearchQuery is called.
	 */
	private String dominoSearchQuery;

	/**
	 * Only read for SHOW_ACL; stays null if setAcl is never called.
	 */
	private ACL acl;

	public DominoTransactionRequest(SQLOperationType operation, ConnectionProperties properties, IDBTable table) {
		super(operation, properties, table);
	}

	/**
	 * UNIDで文書を選ぶ要求(UNID_EXECUTE_QUERY)。
	 */
	public DominoTransactionRequest(SQLOperationType operation, ConnectionProperties properties, String[] unids) {
		super(operation, properties, unids);
	}

	public String getDominoSearchQuery() {
		return dominoSearchQuery;
	}

	public void setDominoSearchQuery(String dominoSearchQuery) {
		this.dominoSearchQuery = dominoSearchQuery;
	}

	public void setAcl(ACL acl) {
		this.acl = acl;
	}

	@Override
	protected Object getDoneArgObject() {
		// Only SHOW_ACL swaps the argument; other operations keep the superclass behaviour.
		if (operation == SQLOperationType.SHOW_ACL) {
			return acl;
		}
		return super.getDoneArgObject();
	}
}
