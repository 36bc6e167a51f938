/*
 * Wraps a numbered operation as a JFace action that works either on an RDHTableViewer or, when
 * there is none, on whichever AWT component holds focus in a frame. The two constructors set
 * separate fields, so the path run takes depends only on whether fView was set. On the viewer
 * path, run asks canDoOperation first and calls doOperation only when it is allowed. On the frame
 * path, run needs the frame to be focused and to have a focus owner, and it logs a warning and
 * stops otherwise.
 */
package hiro.yoshioka.vaction;

import hiro.yoshioka.sdh.RDHTableViewer;
import hiro.yoshioka.ui.multispan.SimaTable;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class ResultSetAction extends Action {
	protected transient Log fLogger = LogFactory.getLog(this.getClass());
	/**
	 * Set only by the first constructor; when it is non-null, run returns before touching frame.
	 */
	private RDHTableViewer fView;
	private int fOperation;
	
	private Frame frame;
	private SimaTable simaTable;
	
	public ResultSetAction(RDHTableViewer viewer,int operation) {
		fView = viewer;
		fOperation = operation;
	}
	public ResultSetAction(Frame frame, SimaTable simaTable, int operation) {
		this.frame = frame;
		this.simaTable = simaTable;
		fOperation = operation;
	}
	
	public void run() {
		if(fView != null) {
			if (fView.canDoOperation(fOperation)) {
				fView.doOperation(fOperation);
			}
			return;
		}
		
		// frame is set only by the second constructor, so this path expects that constructor to
		// have been used.
		if(!frame.isFocused()) {
			fLogger.warn(new StringBuilder().append("frame.isFocused[").append(frame.isFocused()).append("]").toString());
			return;
		}
		
		Component owner = frame.getFocusOwner();
		if(owner == null) {
			fLogger.warn(new StringBuilder().append("frame.isFocused[").append(frame.isFocused()).append("]/ owner[").append(owner).append("]").toString());
			return;
		}
		
		// 4: copy, 5: paste, 6: select all (sent as Ctrl+key to the focused component)
		switch(fOperation) {
			case 4:
				// The event is dispatched straight to the owner as a KEY_PRESSED with Ctrl held;
				// for example, operation 4 becomes Ctrl+C.
				owner.dispatchEvent(new KeyEvent(owner,KeyEvent.KEY_PRESSED,System.currentTimeMillis(),InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_C,'c'));
				break;
			case 5:
				owner.dispatchEvent(new KeyEvent(owner,KeyEvent.KEY_PRESSED,System.currentTimeMillis(),InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_V,'v'));
				break;
			case 6:
				owner.dispatchEvent(new KeyEvent(owner,KeyEvent.KEY_PRESSED,System.currentTimeMillis(),InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_A,'a'));
				break;
			// Any other operation code does nothing on the frame path.
			default:
				break;
		}
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
	}
	
	
}
