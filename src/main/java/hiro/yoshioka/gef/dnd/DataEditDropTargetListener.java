/*
 * Turns database resources dropped on a GEF viewer into a create request. The constructor
 * registers for DBResourceTransfer and gives a ScrollingGraphicalViewer to one shared
 * DataElementFactory. During the drag, updateTargetRequest records the latest drop location.
 * handleDrop hands the dropped resources and that point to the factory, asks the explorer view to
 * reload dropped tables that have no columns, and then lets the superclass run the request so the
 * factory builds the models.
 */
package hiro.yoshioka.gef.dnd;

import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.resource.DBResource;
import hiro.yoshioka.sql.resource.DBResourceTransfer;
import hiro.yoshioka.sql.resource.IDBTable;
import hiro.yoshioka.ui.view.ExplorerView;
import hiro.yoshioka.wolfdbmanager.Application;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.dnd.AbstractTransferDropTargetListener;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;

/**
 * ドラッグ&ドロップされたリソースを処理するDropTargetListenerです。
 * 
 * 
 */
public class DataEditDropTargetListener extends AbstractTransferDropTargetListener {

	/**
	 * One factory serves every request from this listener; handleDrop sets its resources and point
	 * before each drop runs.
	 */
	private DataElementFactory factory = new DataElementFactory();

	ScrollingGraphicalViewer vi;
	
	/**
	 * Latest drop location from updateTargetRequest; it stays null until the first update.
	 */
	Point lastPoint;
	
	public DataEditDropTargetListener(EditPartViewer viewer) {
		super(viewer, DBResourceTransfer.getInstance());
		// Only a ScrollingGraphicalViewer is given to the factory; for any other viewer the
		// factory's viewer stays unset.
		if (viewer instanceof ScrollingGraphicalViewer) {
			vi = (ScrollingGraphicalViewer) viewer;
			factory.setViewer(vi);
		}
	}
	
	@Override
	protected Request createTargetRequest() {
		CreateRequest request = new CreateRequest();
		request.setFactory(factory);
		return request;
	}

	@Override
	protected void handleDrop() {
		DBResource[] resources = (DBResource[]) getCurrentEvent().data;
		// Must run before super.handleDrop, because the superclass executes the create request
		// that calls the factory.
		factory.setPath(resources, lastPoint);
		if (resources != null) {
			ExplorerView ex = (ExplorerView) Application.findActiveView("ExplorerID");
			ConnectionProperties p = ex != null ? ex.getSelectedConnectionProperties() : null;
			for (DBResource res : resources) {
				// Tables are refreshed only when the explorer view was found.
				if (res instanceof IDBTable && ex != null) {
					IDBTable tbl = (IDBTable) res;
					System.out.println("droped:" + tbl);
					// Tables with zero loaded columns are reloaded through the explorer tree.
					if (tbl.getColumns().length == 0) {
						ex.refreshTableOnTree(p, tbl);
					}
				}
			}
		}
		super.handleDrop();
	}

	protected void updateTargetRequest() {
		// Stored so that handleDrop can give the factory the same point that the request carries.
		lastPoint = getDropLocation();
		((CreateRequest) getTargetRequest()).setLocation(lastPoint);
	}

}
