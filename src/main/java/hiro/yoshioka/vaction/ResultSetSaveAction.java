/*
 * Serializes a ResultSetView into a .rst file in the ResourceMarker.rstFolder folder, naming the
 * file after the view's title.
 */
package hiro.yoshioka.vaction;

import hiro.yoshioka.ui.view.ResultSetView;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ResultSetSaveAction implements IViewActionDelegate {
	public static final String ID = "ResultSetSaveActionID";

	private ResultSetView fView;
	
	public void init(IViewPart view) {
		fView = (ResultSetView)view;
	}

	public void run(IAction action) {
		// Strips everything from the first dot onward and appends .rst, so "result.sql" becomes
		// "result.rst" and "a.b.c" becomes "a.rst"; a title with no dot is left unchanged, with no
		// extension added.
		String fn = fView.getTitle().replaceAll("[.].*",".rst");
		IFolder folder = ResourceMarker.getFolder(null, ResourceMarker.rstFolder);
		IFile file = ResourceMarker.createFile(folder, fn);
		// The workspace file is converted with ResourceMarker.cnvFile before serialize writes to
		// it.
		fView.serialize(ResourceMarker.cnvFile(file));
	}

	public void selectionChanged(IAction action, ISelection selection) {//nop
	}
}
