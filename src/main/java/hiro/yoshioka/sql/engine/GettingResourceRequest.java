/*
 * Request to load DBMS resources into the connection's DBRoot, optionally narrowed to one schema
 * or table. targetType and selectionResource together pick the scope and must agree, and the
 * foreign-key flag controls an extra step. A cancel flag guarded by the object's lock lets another
 * thread stop the load, and the done notification carries the DBRoot from the connection
 * properties.
 */
package hiro.yoshioka.sql.engine;

import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.IDBResource;

/**
 * DBのリソース(スキーマ・テーブル・列等)をDBRootへ取り込む要求。
 * <p>
 * 既定では接続全体を取り込み直す。targetTypeとselectionResourceで、選ばれたスキーマ又はテーブルだけに
 * 絞れる。
 */
public class GettingResourceRequest extends Request {

	/**
	 * 取り込む範囲
	 */
	public static enum GettingTarget {
		/** 接続全体 */
		ALL,
		/** selectionResourceのスキーマだけ */
		ONLY_SCHEMA,
		/** selectionResourceのテーブルだけ */
		ONLY_TABLE;

		public boolean isOnlySchema() {
			return this == ONLY_SCHEMA;
		}

		public boolean isOnlyTable() {
			return this == ONLY_TABLE;
		}

		/**
		 * 選ばれたリソース(スキーマかテーブル)だけが対象ならtrue。
		 */
		public boolean isOnlySelectedResouce() {
			// True for both ONLY_SCHEMA and ONLY_TABLE.
			return this != ALL;
		}
	}

	/**
	 * Public and mutable; with the default ALL, selectionResource is not needed.
	 */
	public GettingTarget targetType = GettingTarget.ALL;

	/** ONLY_SCHEMAではIDBSchema、ONLY_TABLEではIDBTable */
	public IDBResource selectionResource;

	/** 外部キーも取り込むならtrue */
	public boolean fCaptionForignKey = true;

	/**
	 * Read and written only inside synchronized methods, so a cancel from the UI thread is visible
	 * to the loading thread.
	 */
	private boolean canceled;

	public GettingResourceRequest(ConnectionProperties properties) {
		super(SQLOperationType.RESOURCE_CAPTION, properties);
	}

	/**
	 * 取り込みを取り消す。取り込み側は区切り毎にcanceld()を見て止まる。
	 */
	public synchronized void cancel() {
		canceled = true;
	}

	public synchronized boolean canceld() {
		return canceled;
	}

	/**
	 * 完了の通知には取り込んだDBRootを渡す。
	 */
	@Override
	protected Object getDoneArgObject() {
		// Taken from the connection properties at notification time, not from a field of this
		// request.
		return properties.getDBRootResource();
	}
}
