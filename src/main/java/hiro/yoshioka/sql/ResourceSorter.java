/*
 * Orders the elements of a JFace viewer of database resources. In the default SORT_NOTHING mode,
 * sort leaves the array in its given order. Only SORT_CATEGORY hands it to ViewerSorter, which
 * groups by the numbers from category, lower first. Within a group it orders by compare: Notes
 * schemas by file path, everything else by the parent's comparison.
 */
package hiro.yoshioka.sql;

import hiro.yoshioka.sql.resource.DBConstraintRoot;
import hiro.yoshioka.sql.resource.DBDictionaryRoot;
import hiro.yoshioka.sql.resource.DBIndexRoot;
import hiro.yoshioka.sql.resource.IDBColumn;
import hiro.yoshioka.sql.resource.IDBSchema;
import hiro.yoshioka.sql.resource.IDBSequence;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.sql.resource.IDBTrigger;
import hiro.yoshioka.sql.resource.RecentryUsedResource;
import hiro.yoshioka.sql.resource.notes.NotesDBSchema;
import hiro.yoshioka.util.StringUtil;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class ResourceSorter extends ViewerSorter {
	/**
	 * These are public, non-final ints. setMode accepts any value, and only one equal to
	 * SORT_CATEGORY turns sorting on.
	 */
	public static int SORT_NOTHING = 0;
	public static int SORT_CATEGORY = 1;
	private int imode = SORT_NOTHING;

	public ResourceSorter() {

	}

	@Override
	public void sort(Viewer viewer, Object[] elements) {
		if (imode == SORT_CATEGORY) {
			super.sort(viewer, elements);
		}
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		// Two Notes schemas are ordered by their filePath property, each passed through
		// StringUtil.nvl before comparing.
		if(e1 instanceof NotesDBSchema && e2 instanceof NotesDBSchema){
			NotesDBSchema n1=(NotesDBSchema)e1;
			NotesDBSchema n2=(NotesDBSchema)e2;
			
			String s1="";
			String s2="";
			if(n1!=null){
				s1=StringUtil.nvl(n1.getProperties().getProperty("filePath"));
			}
			if(n2!=null){
				s2=StringUtil.nvl(n2.getProperties().getProperty("filePath"));
			}
			return s1.compareTo(s2);
		}
		
		return super.compare(viewer, e1, e2);
	}

	public int category(Object element) {
		return sort_category(element);
	}

	/**
	 * Lower numbers come first: index, dictionary and constraint roots (10 to 20), then columns
	 * (primary key 50, not null 55, others 58). After them come recently used 80, schemas 85 and
	 * unknown elements 100, then tables by kind (105 to 125), sequences 130 and triggers 140. The
	 * checks run in this order, so an element matching several types gets the first hit; for
	 * example, IDBTable is tested before IDBSchema.
	 */
	private int sort_category(Object element) {
		if (element instanceof DBIndexRoot) {
			return 10;
		}

		if (element instanceof DBDictionaryRoot) {
			return 15;
		}

		if (element instanceof DBConstraintRoot) {
			return 20;
		}

		if (element instanceof IDBTable) {
			IDBTable table = (IDBTable) element;
			if (table.isTable()) {
				return 105;
			} else if (table.isView()) {
				return 110;
			} else if (table.isFunction()) {
				return 115;
			} else if (table.isProcudeure()) {
				return 120;
			} else {
				return 125;
			}
		}

		if (element instanceof RecentryUsedResource) {
			return 80;
		}

		if (element instanceof IDBSchema) {
			return 85;
		}

		if (element instanceof IDBTrigger) {
			return 140;
		}

		if (element instanceof IDBSequence) {
			return 130;
		}

		if (element instanceof IDBColumn) {
			if (((IDBColumn) element).isPkey()) {
				return 50;
			}
			if (((IDBColumn) element).isNotNull()) {
				return 55;
			}
			return 58;
		}

		return 100;
	}

	/**
	 * The new mode takes effect on the next call to sort.
	 */
	public void setMode(int mode) {
		this.imode = mode;
	}

}
