/*
 * Toolbar action labelled Save that uses the workbench's shared save icon. run hands the work to
 * Application.saveEditor, which saves the active editor.
 */
package hiro.yoshioka.ui.action;

import hiro.yoshioka.wolfdbmanager.Application;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * アクティブなエディタを保存するツールバーのアクションです。
 */
public class SaveAction extends Action {

	public SaveAction() {
		super("Save", PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ETOOL_SAVE_EDIT)); //$NON-NLS-1$
		setToolTipText("Save the active editor"); //$NON-NLS-1$
	}

	@Override
	public void run() {
		Application.saveEditor();
	}
}
