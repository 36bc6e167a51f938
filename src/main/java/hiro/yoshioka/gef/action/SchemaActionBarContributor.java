/*
 * Supplies the schema diagram editor's toolbar. buildActions registers GEF's undo, redo, delete
 * and zoom retarget actions plus this package's layout, execute, CSV export, flashback and ER
 * Excel actions, and contributeToToolBar then places them. setActiveEditor points each custom
 * action at the newly active editor. The GEF base class runs buildActions before the toolbar is
 * filled, so the fields read later are set by then.
 */
package hiro.yoshioka.gef.action;

import hiro.yoshioka.gef.editor.SchemaDiagramEditor;
import hiro.yoshioka.wolfdbmanager.resource.ImageManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.gef.ui.actions.ActionBarContributor;
import org.eclipse.gef.ui.actions.DeleteRetargetAction;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.RedoRetargetAction;
import org.eclipse.gef.ui.actions.UndoRetargetAction;
import org.eclipse.gef.ui.actions.ZoomComboContributionItem;
import org.eclipse.gef.ui.actions.ZoomInRetargetAction;
import org.eclipse.gef.ui.actions.ZoomOutRetargetAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;

public class SchemaActionBarContributor extends ActionBarContributor {

	protected transient Log fLogger = LogFactory.getLog( getClass() );
	GefCommonAction selectionAction;
	GEFCSVExportAction csvAction;

	GEFFlashBackAction flashAction;
	GEFERExcelAction fGEFERExcelAction;
	IEditorPart editor;
	LayoutAction layoutAction;


	protected void buildActions() {

		fLogger.info( "called..........." );
		// Retarget actions are stored in the registry under their ids and follow the handler the
		// active part supplies, which is how getAction finds undo and redo when the toolbar is
		// filled.
		addRetargetAction( new UndoRetargetAction() );
		addRetargetAction( new RedoRetargetAction() );
		addRetargetAction( new DeleteRetargetAction() );
		addRetargetAction( new ZoomInRetargetAction() );
		addRetargetAction( new ZoomOutRetargetAction() );
		/* ZestLayout Action */
		try {
			layoutAction = new LayoutAction();
			layoutAction.configureAction( "layout", "adjust layout",
			        ImageManager.getImageDescriptor( "action/90layout.gif" ) );
			addAction( layoutAction );
			// The execute and flashback actions get the page's active part at construction;
			// setActiveEditor supplies the editor later.
			selectionAction = new ExecuteDropDownAction( getPage().getActivePart() );
			selectionAction.setId( "com.realpersist.gef.action.GEFSelectionExecuteAction" );
			addAction( selectionAction );
			System.out.println( "make csvAction" );
			csvAction = new GEFCSVExportAction();
			csvAction.configureAction( "EXPORT",
			        Messages.getString( "SchemaActionBarContributor.outputCSV" ),
			        ImageManager.getImageDescriptor( "action/56export.gif" ) );
			csvAction.setId( "hiro.yoshioka.gef.action.GEFCSVExportAction" );
			addAction( csvAction );
			flashAction = new GEFFlashBackAction( getPage().getActivePart() );
			flashAction.configureAction( "FlashBack", "FlashBask",
			        ImageManager.getImageDescriptor( "dbresource/56time_obj.gif" ) );
			flashAction.setId( "hiro.yoshioka.gef.action.GEFFlashBackAction" );
			addAction( flashAction );
			// Unlike the others, this action is not passed to addAction; contributeToToolBar adds
			// the field directly.
			fGEFERExcelAction = new GEFERExcelAction();
			fGEFERExcelAction.configureAction( Messages.getString( "SchemaActionBarContributor.ERDiagram" ),
			        Messages.getString( "SchemaActionBarContributor.ERDiagram" ),
			        ImageManager.getImageDescriptor( "dbresource/70er.gif" ) );
			fGEFERExcelAction.setId( "hiro.yoshioka.gef.action.GEFERExcelAction" );
		} catch ( Throwable e ) {
			fLogger.warn( "", e );
		}
	}


	public void contributeToToolBar( IToolBarManager toolBarManager ) {

		toolBarManager.add( layoutAction );
		toolBarManager.add( new Separator() );
		toolBarManager.add( selectionAction );
		System.out.println( "toolBarManager.add csvAction=" + csvAction );
		toolBarManager.add( csvAction );
		// flashAction is the only custom action checked for null here and in setActiveEditor.
		if ( flashAction != null ) {
			toolBarManager.add( flashAction );
		}
		toolBarManager.add( fGEFERExcelAction );
		toolBarManager.add( getAction( GEFActionConstants.UNDO ) );
		toolBarManager.add( getAction( GEFActionConstants.REDO ) );
		toolBarManager.add( new Separator() );
		toolBarManager.add( getActionRegistry().getAction( GEFActionConstants.ZOOM_IN ) );
		toolBarManager.add( getActionRegistry().getAction( GEFActionConstants.ZOOM_OUT ) );
		toolBarManager.add( new Separator() );
		toolBarManager.add( new ZoomComboContributionItem( getPage() ) );
	}



	/**
	 * The field keeps the untyped part, while the local of the same name is the cast editor handed
	 * to each action. The cast throws ClassCastException for any other editor type.
	 */
	@Override
	public void setActiveEditor( IEditorPart part ) {

		System.out.println( "setActibveEditor" );
		editor = part;
		SchemaDiagramEditor editor = (SchemaDiagramEditor)part;
		layoutAction.setEditor( editor );
		selectionAction.setEditor( editor );
		csvAction.setEditor( editor );
		if ( flashAction != null ) {
			flashAction.setEditor( editor );
		}
		fGEFERExcelAction.setEditor( editor );
		// The custom actions are rewired before the base class moves the retarget handlers to the
		// new part.
		super.setActiveEditor( part );
	}


	/**
	 * Registers the platform Print command id so the editor can hook its handler to the global
	 * Print action.
	 */
	protected void declareGlobalActionKeys() {

		addGlobalActionKey( ActionFactory.PRINT.getId() );
	}

}
