/*
 * Base for schema-diagram actions. It holds the editor and the table models that subclasses fill
 * in. The action is enabled only while the editor's connection properties report a live
 * connection.
 */
package hiro.yoshioka.gef.action;

import hiro.yoshioka.gef.editor.SchemaDiagramEditor;
import hiro.yoshioka.gef.model.Table;
import hiro.yoshioka.sql.params.ConnectionProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPart;

public abstract class GefCommonAction extends WorkbenchPartAction implements UpdateAction {

    protected Log fLogger = LogFactory.getLog(this.getClass());

    SchemaDiagramEditor fTableSelectionEditor;
    Table fTableModels[];

    /**
     * Runs update at construction, when no editor is set yet, so the action starts disabled.
     */
    public GefCommonAction(String title, ImageDescriptor desc, IWorkbenchPart part) {
	super(part, AS_PUSH_BUTTON);

	setText(title);
	setImageDescriptor(desc);
	update();
    }

    @Override
    public void update() {
	calculateEnabled();
	refresh();
    }

    /**
     * Re-runs update so the enabled state follows the new editor's connection.
     */
    public void setEditor(SchemaDiagramEditor editor) {
	fTableSelectionEditor = editor;
	System.out.println("calleddd setEditor[" + editor + "]");

	update();
    }

    /**
     * Returns false for a null editor, null properties or a disconnected connection.
     */
    protected boolean calculateEnabled() {
	boolean ret = false;
	if (fTableSelectionEditor != null) {
	    ConnectionProperties p = fTableSelectionEditor.getConnectionPropeteis();
	    if (p != null && p.isConnected()) {
		ret = true;
	    }
	}
	return ret;
    }

}
