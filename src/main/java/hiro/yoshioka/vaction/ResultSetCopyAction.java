/*
 * Copies the selected rows of a ResultSetView through its viewer. When nothing is selected, it
 * opens ImageDialog instead, which shows a message and an image on how to select rows.
 * ResultSetCopyWithHeadAction reuses the same dialog. The dialog is opened through
 * Application.exec, and runtime exceptions are printed rather than propagated.
 */
package hiro.yoshioka.vaction;

import hiro.yoshioka.ui.view.ResultSetView;
import hiro.yoshioka.util.ColorNameEnum;
import hiro.yoshioka.util.ColorUtil;
import hiro.yoshioka.util.FontNameEnum;
import hiro.yoshioka.util.FontUtil;
import hiro.yoshioka.wolfdbmanager.Application;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ResultSetCopyAction implements IViewActionDelegate {
	public static final String ID = "ResultSetCopyActionID";

	/**
	 * Set by init, which casts the view, so run expects init to have been called first with a
	 * ResultSetView.
	 */
	private ResultSetView fView;
	
	public void init(IViewPart view) {
		fView = (ResultSetView)view;
	}

	public void run(IAction action) {
		try {
			int[] sels = fView.getSelectionIndices();
			// A null array and an empty array both count as no selection.
			if(sels == null || sels.length == 0) {
				// The dialog is built inside the Runnable, so Display.getCurrent and the active
				// shell are read when Application.exec runs it.
				Application.exec(new Runnable() {
					public void run() {
						ImageDialog dialog = new ImageDialog(Display.getCurrent().getActiveShell());
						dialog.open();
					}
				});
			} else {
				fView.getViewer().copy();
			}
			
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		
	}
	
	/**
	 * A hint dialog with a message, a separator and an image.
	 */
	public static class ImageDialog extends Dialog {

		protected ImageDialog(Shell parentShell) {
			super(parentShell);
		}
	
		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			// Close is the only button and carries CANCEL_ID, so closing the dialog returns the
			// cancel code.
			createButton(parent,IDialogConstants.CANCEL_ID,IDialogConstants.CLOSE_LABEL,false);
		}
	
		@Override
		protected Control createDialogArea(Composite parent) {
			Composite c = new Composite(parent,SWT.NONE);
			// Font and foreground are set on the composite that holds the labels.
			c.setFont(FontUtil.getFont(FontNameEnum.Terminal_14));
			c.setForeground(ColorUtil.getColor(ColorNameEnum.CHANGE));
			c.setLayout(new GridLayout(1,true));
			Label lb = new Label(c,SWT.NONE);
			lb.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			lb.setText(Messages.getString("ResultSetCopyAction.Message")); //$NON-NLS-1$
			
			Label ll = new Label(c, SWT.HORIZONTAL | SWT.SEPARATOR);
			ll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			CLabel label = new CLabel(c,SWT.NONE);
			label.setLayoutData(new GridData(GridData.FILL_BOTH));		
			// The image file is resolved relative to this class's package, and createImage builds
			// a new image each time the dialog area is created.
			ImageDescriptor desc = ImageDescriptor.createFromFile(this.getClass(), "howToSelect.png"); //$NON-NLS-1$
			label.setImage(desc.createImage());
			return c;
		}
	}

	
}
