/*
 * Writes all tables of the editor's schema into an Excel ER diagram file once ExcelERDiagramDialog
 * is confirmed, then opens the file. The dialog's useExternal flag chooses between ExERDWriter and
 * ERWriter, and both write to ERDiagram.xls in the xls resource folder. Every failure is logged
 * rather than shown to the user.
 */
package hiro.yoshioka.gef.action;

import hiro.yoshioka.gef.editor.SchemaDiagramEditor;
import hiro.yoshioka.gef.model.Table;
import hiro.yoshioka.job.ERWriter;
import hiro.yoshioka.job.ExERDWriter;
import hiro.yoshioka.job.ExcelERDiagramDialog;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;

import java.io.File;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

public class GEFERExcelAction extends Action {

    protected Log fLogger = LogFactory.getLog(this.getClass());

    SchemaDiagramEditor fTableSelectionEditor;
    Table fTableModels[];

    public GEFERExcelAction() {
	super("", AS_PUSH_BUTTON);
    }

    public void configureAction(String text, String toolTipText, ImageDescriptor image) {
	setText(text);
	setToolTipText(toolTipText);
	setImageDescriptor(image);
    }

    @Override
    public void run() {
	try {
	    ExcelERDiagramDialog dialog = new ExcelERDiagramDialog(Display.getCurrent().getActiveShell());
	    // Nothing is written unless the dialog returns OK.
	    if (dialog.open() == IDialogConstants.OK_ID) {

		List<Table> mc = fTableSelectionEditor.getSchema().getTables();
		// Takes every table in the schema, without the execute-select filter used by the other
		// actions.
		fTableModels = mc.toArray(new Table[mc.size()]);

		IFolder folder = ResourceMarker.getFolder(null, ResourceMarker.xlsFolder);
		// The file name is fixed, so each export writes to the same file.
		IFile file = ResourceMarker.createFile(folder, "ERDiagram.xls");
		File f = ResourceMarker.cnvFile(file);

		if (dialog.useExternal) {
		    ExERDWriter writer = new ExERDWriter(f);
		    writer.doWork(fTableModels);
		} else {
		    ERWriter writer = new ERWriter(f);
		    writer.doWork(fTableModels);
		}

		// If no program is associated with the file, it tries to open it with the scalc executable
		// at a fixed path.
		if (!Program.launch(f.getAbsolutePath())) {
		    Program.launch("/usr/lib/openoffice.org/program/scalc " + f.getAbsolutePath());
		}
	    }
	} catch (Throwable e) {
	    fLogger.error("", e);
	}
    }

    public void setEditor(SchemaDiagramEditor editor) {
	fTableSelectionEditor = editor;
    }
}
