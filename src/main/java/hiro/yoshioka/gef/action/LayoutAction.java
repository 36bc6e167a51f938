/*
 * A toolbar push button that shows the linked diagram editor's schema in a layout view. Its run
 * method closes that view, reopens it, and feeds it the editor's schema and viewer size. setEditor
 * must be called before run, because run reads the editor.
 */
package hiro.yoshioka.gef.action;

import hiro.yoshioka.gef.editor.SchemaDiagramEditor;
import hiro.yoshioka.gef.model.Table;
import hiro.yoshioka.ui.view.TableListLayoutViewer;
import hiro.yoshioka.wolfdbmanager.Application;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;

public class LayoutAction extends Action {
	protected Log fLogger = LogFactory.getLog( getClass() );
	static final String MESSAGE_TITLE = Messages.getString( "LayoutAction.ZEST_LAYOUT" );
	SchemaDiagramEditor fTableSelectionEditor;
	Table[] fTableModels;

	public LayoutAction() {

		super( "", IAction.AS_PUSH_BUTTON );
		setId( "LayoutActionID" );
	}


	public void configureAction( String text, String toolTipText, ImageDescriptor image ) {

		setText( text );
		setToolTipText( toolTipText );
		setImageDescriptor( image );
	}



	public void run() {

		try {
			// 既存のレイアウトビューを閉じて開き直す
			Application.closeView( MESSAGE_TITLE );
			TableListLayoutViewer viewer = (TableListLayoutViewer)Application.showView(
			        "TableListLayoutViewerID",
			        MESSAGE_TITLE,
			        true );
			viewer.setInput( fTableSelectionEditor.getSchema() );
			viewer.reset( fTableSelectionEditor.getViewerSize() );
		} catch ( Throwable e ) {
			// Any failure is logged and printed rather than passed to the caller. This includes an
			// unset editor or a view of another type at the cast.
			fLogger.warn( e );
			e.printStackTrace();
		}
	}


	public void setEditor( SchemaDiagramEditor editor ) {

		fTableSelectionEditor = editor;
	}

}
