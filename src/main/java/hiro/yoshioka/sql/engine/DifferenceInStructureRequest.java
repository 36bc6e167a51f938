/*
 * Describes a structure comparison between two connections: which resource types to compare and a
 * DiffCatalog that receives the results. The catalog is created with the request and is also what
 * the done notification carries, so whoever fills it and whoever listens share one object.
 */
package hiro.yoshioka.sql.engine;

import hiro.yoshioka.sdh.diff.DiffCatalog;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBResourceType;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 2つのDBの構造(テーブル・ビュー・ファンクション等の定義)の違いを調べる要求。
 * <p>
 * 指定したリソース種別毎の比較結果がDiffCatalogに種別名をキーにして入る。
 */
public class DifferenceInStructureRequest extends TwoDatabasesRequest {

	/**
	 * Insertion-ordered and duplicate-free; adding the same type twice has no effect.
	 */
	private final Set<DBResourceType> resourceTypeSet = new LinkedHashSet<DBResourceType>();

	private final DiffCatalog diffCatalog = new DiffCatalog();

	/**
	 * Defaults to false.
	 */
	private boolean withValue;

	public DifferenceInStructureRequest(ConnectionProperties originalConnectionProperties,
			ConnectionProperties targetConnectionProperties) {
		super(SQLOperationType.DIFFERENCE_IN_STRUCTURE, originalConnectionProperties, targetConnectionProperties);
	}

	/**
	 * 比較するリソース種別を加える。
	 */
	public void addResourceType(DBResourceType type) {
		resourceTypeSet.add(type);
	}

	/**
	 * True only for types previously passed to addResourceType; an empty set means none.
	 */
	public boolean containResourceType(DBResourceType type) {
		return resourceTypeSet.contains(type);
	}

	/**
	 * 定義に加えて値(シーケンスの現在値等)も比べるならtrue。
	 */
	public boolean withValue() {
		return withValue;
	}

	public DiffCatalog getDiffCatalog() {
		return diffCatalog;
	}

	@Override
	protected Object getDoneArgObject() {
		// The same instance as getDiffCatalog, so listeners receive the filled-in results.
		return diffCatalog;
	}
}
