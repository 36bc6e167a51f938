/*
 * Decides which elements a JFace tree viewer shows. Tables, views and synonyms can each be hidden
 * by flags that filterResource toggles. When a pattern is set, other resources must also match it
 * through contain. Connection elements always pass the pattern check.
 */
package hiro.yoshioka.sql.resource.view;

import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBResourceType;
import hiro.yoshioka.sql.resource.IDBResource;
import hiro.yoshioka.sql.resource.IDBTable;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class DBTreeFilter extends ViewerFilter {
	String _pattern;
	
	boolean hideTable
	,hideView
	,hideSysnonym
	;

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if( element instanceof IDBTable ){
			IDBTable t = (IDBTable)element;
			if( hideTable && t.isTable() ) return false;
			if( hideView && t.isView() ) return false;
			if( hideSysnonym && t.isSynonym() ) return false;
		}
		
		// A null pattern turns off text matching, so only the hide flags apply.
		if( _pattern==null ) return true;
		if( element instanceof ConnectionProperties ){
			ConnectionProperties res = (ConnectionProperties)element;
		}else if( element instanceof IDBResource ){
			IDBResource res = (IDBResource)element;
			return res.contain( _pattern );
		}
		return true;
	}

	public void setPattern(String pattern) {
		_pattern = pattern;
	}

	public void filterResource(DBResourceType type) {
		if( type==null ) return;
		switch( type ){
		case TABLE:
			// Each call toggles rather than sets, so two calls with TABLE restore the original
			// visibility.
			hideTable = !hideTable; break;
		case VIEW:
			hideView = !hideView; break;
		case SYNONYM:
			hideSysnonym = !hideSysnonym; break;
		}
	}

}
