/*
 * Builds the diagram viewer's right-click menu from actions looked up by id in a GEF action
 * registry. Undo and redo always go in the undo group, and delete joins the edit group only while
 * it is enabled.
 */
package hiro.yoshioka.gef.action;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.actions.ActionFactory;

public class SchemaContextMenuProvider extends ContextMenuProvider {

	private ActionRegistry actionRegistry;


	/**
	 * Class Constructor
	 * 
	 * @param viewer
	 * @param registry
	 */
	public SchemaContextMenuProvider( EditPartViewer viewer, ActionRegistry registry ) {

		super( viewer );
		setActionRegistry( registry );
	}

	/**
	 * GEF calls this each time the menu is about to show, so delete's enabled state is checked
	 * afresh on every opening.
	 */
	public void buildContextMenu( IMenuManager menu ) {

		GEFActionConstants.addStandardActionGroups( menu );
		IAction action;
		action = getActionRegistry().getAction( ActionFactory.UNDO.getId() );
		menu.appendToGroup( GEFActionConstants.GROUP_UNDO, action );
		action = getActionRegistry().getAction( ActionFactory.REDO.getId() );
		menu.appendToGroup( GEFActionConstants.GROUP_UNDO, action );
		action = getActionRegistry().getAction( ActionFactory.DELETE.getId() );
		// The registry must hold an action under each id, since getAction's result is used without
		// a null check.
		if ( action.isEnabled() ) {
			menu.appendToGroup( GEFActionConstants.GROUP_EDIT, action );
		}

	}

	/**
	 * Returns the actionRegistry.
	 * 
	 * @return ActionRegistry
	 */
	private ActionRegistry getActionRegistry() {

		return actionRegistry;
	}

	/**
	 * Sets the actionRegistry.
	 * 
	 * @param registry
	 *            The actionRegistry to set
	 */
	public void setActionRegistry( ActionRegistry registry ) {

		this.actionRegistry = registry;
	}

}
