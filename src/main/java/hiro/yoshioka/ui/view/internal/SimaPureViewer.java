/*
 * Subclasses the combined JFace/Swing viewer so that its table viewer builds a row context menu
 * from the current result holder each time the menu opens. Updatable results with primary keys get
 * a delete item, Oracle session lists get a kill item, and Domino rows get items that open the
 * row's Notes or HTTP URL.
 */
package hiro.yoshioka.ui.view.internal;

import hiro.yoshioka.sdh.RDHTableViewer;
import hiro.yoshioka.sdh.ResultSetDataHolder;
import hiro.yoshioka.sdh2.ResultSetDataHolder2;
import hiro.yoshioka.sql.notes.AbsNotesRunner;
import hiro.yoshioka.ui.multispan.JFaceSwingBothViewer;
import hiro.yoshioka.util.ImageUtil;
import hiro.yoshioka.util.ProgramUtil;
import hiro.yoshioka.vaction.KillSessionAction;
import hiro.yoshioka.wolfdbmanager.Application;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;

public class SimaPureViewer extends JFaceSwingBothViewer {

	public SimaPureViewer(Composite parent, boolean swing_mode, boolean isVirtual, boolean supportDiff) {
		super(parent, swing_mode, isVirtual, supportDiff);
	}
	
	@Override
	protected RDHTableViewer createRDHTableViewer(Composite parent,boolean isVirtual) {
		RowMenuRDHTableViewer viewer=null;
		if(isVirtual){
			viewer = new RowMenuRDHTableViewer(parent,268536578);
		}else{
			viewer = new RowMenuRDHTableViewer(parent);
		}
		return viewer;
	}


/**
 * Inner rather than static, so menu actions can read the outer viewer's selection through
 * SimaPureViewer.this.
 */
class RowMenuRDHTableViewer extends RDHTableViewer{

	public RowMenuRDHTableViewer(Composite parent, int style) {
		super(parent, style);
	}
	
	public RowMenuRDHTableViewer(Composite parent) {
		super(parent);
	}
	
	public void menuAboutToShow(IMenuManager manager) {
		Action action=null;
		ResultSetDataHolder rdh= getRDH();
		if(rdh!=null){
			try{
				// Delete is offered only when the holder is for update, has result-set metadata
				// and at least one primary-key position.
				if(rdh.isForUpdate() && rdh.hasResultSetMetaData() && rdh.getPkPositions().length>0){
					manager.add(new Action("Delete selected records",ImageUtil.getImageDescriptor("action/clear_co.gif")) {
						public void run() {
							deleteSelectedRows();
						}
					});
				}

				// Database types without a case here add nothing beyond the delete item.
				switch(rdh.getDatabaseType()){
				case ORACLE:{
					// A session list (SID and SERIAL# columns) offers killing the selected sessions,
					// as KillSessionAction does on the Sessions view; the item runs the statements.
					if(!rdh.hasColumn("SID") || !rdh.hasColumn("SERIAL#") || !(rdh instanceof ResultSetDataHolder2)){
						break;
					}
					manager.add(new Action("Kill selected sessions") {
						public void run() {
					int[] sel = SimaPureViewer.this.getSelectionIndices();
							// An empty selection shows an error dialog and kills nothing.
							if(sel.length==0){
								Application.openDialog("error", "Please select session", MessageDialog.ERROR);
								return;
							}
							// The cast holds because the guard above breaks out unless rdh is a
							// ResultSetDataHolder2.
							KillSessionAction.kill(((ResultSetDataHolder2) rdh).getConnectionDisplayString(), rdh, sel);
						}
					});
					break;
				}
				case DOMINO:{
					// Domino items need at least one row; the Notes item also needs a Notes client
					// to be found.
					if( rdh != null && rdh.getRowCount() > 0 ){
						Program notesClient = ProgramUtil.getNotesProgram();
						if(notesClient != null){
							if(rdh.hasColumn(AbsNotesRunner.NotesURL)){
								action = new Action("Open Notes Client") {
									public void run() {
										Program.launch(rdh.getStringData(lastSelectedRow,AbsNotesRunner.NotesURL));
									}
								};
								manager.add(action);
							}
						}

						// The browser item does not depend on a Notes client being present.
						if(rdh.hasColumn(AbsNotesRunner.HttpURL)){
							action = new Action("Open Browser") {
								public void run() {
									Program.launch(rdh.getStringData(lastSelectedRow,AbsNotesRunner.HttpURL));
								}
							};
							manager.add(action);
						}
						break;
					}
				}
				}
			}catch(Exception e){
				// A failure shows an error dialog, and items already added stay in the menu.
				Application.openErrorDialog(null, "error", e);
			}
		}
	}
	
}
}
