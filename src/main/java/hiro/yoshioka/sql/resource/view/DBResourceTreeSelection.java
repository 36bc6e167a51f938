/*
 * Wraps a JFace structured selection and keeps only its IDBResource elements, in selection order.
 * The schema and table queries walk that list once and collect into LinkedHashSets, so a schema or
 * table reached twice appears once, at its first position.
 */
package hiro.yoshioka.sql.resource.view;

import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * DBResourceTreeViewer で選択された DB資源(接続のノードは含めません)。選択の順を保ちます。
 */
public class DBResourceTreeSelection {

	private final List<IDBResource> fResources = new ArrayList<IDBResource>();

	public DBResourceTreeSelection(IStructuredSelection selection) {
		for (Iterator<?> ite = selection.iterator(); ite.hasNext();) {
			Object o = ite.next();
			// Other selected elements, such as connection nodes, are dropped here, so every query
			// below sees only resources.
			if (o instanceof IDBResource) {
				fResources.add((IDBResource) o);
			}
		}
	}

	/** 最初に選択された資源。無ければ null */
	public IDBResource getFirstDBResource() {
		return fResources.isEmpty() ? null : fResources.get(0);
	}

	/** 2つ以上の資源が選択されていれば true */
	public boolean hasMultiResource() {
		return fResources.size() > 1;
	}

	/**
	 * 選択されたスキーマ。
	 * 
	 * @param withParentOfSelection
	 *            true なら選択されたテーブル・ビューのスキーマも含めます
	 */
	public Set<IDBSchema> getSchemaSet(boolean withParentOfSelection) {
		Set<IDBSchema> ret = new LinkedHashSet<IDBSchema>();
		for (IDBResource r : fResources) {
			if (r instanceof IDBSchema) {
				ret.add((IDBSchema) r);
			} else if (withParentOfSelection && r instanceof IDBTable && r.getParent() instanceof IDBSchema) {
				ret.add((IDBSchema) r.getParent());
			}
		}
		return ret;
	}

	/**
	 * 選択されたテーブルとビュー。
	 * 
	 * @param withChildrenOfSchema
	 *            true なら選択されたスキーマのテーブル・ビューも含めます
	 */
	public Set<IDBTable> getTableAndViewSet(boolean withChildrenOfSchema) {
		Set<IDBTable> ret = new LinkedHashSet<IDBTable>();
		for (IDBResource r : fResources) {
			if (r instanceof IDBTable) {
				IDBTable t = (IDBTable) r;
				// Procedures, functions and synonyms that are selected directly are skipped, while
				// isTable also admits system tables.
				if (t.isTable() || t.isView()) {
					ret.add(t);
				}
			} else if (withChildrenOfSchema && r instanceof IDBSchema) {
				// The schema's children come from getTableOrViews, without the isTable/isView
				// check that is applied to directly selected items.
				for (IDBTable t : ((IDBSchema) r).getTableOrViews()) {
					ret.add(t);
				}
			}
		}
		return ret;
	}
}
