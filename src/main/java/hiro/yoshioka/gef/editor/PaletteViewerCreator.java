/*
 * Builds the editor palette in a fixed order. First comes a tool group with the selection tool,
 * which is the default, and the marquee tool. Next comes an optional drawer of two connection
 * tools. Last comes a drawer with the condition creation tool. The connection drawer is added only
 * when the connection's root resource supports joins; with no connection or no root resource it is
 * added anyway. A RuntimeException in that part is printed and skips only that drawer, so the
 * other entries are still built.
 */
package hiro.yoshioka.gef.editor;

import hiro.yoshioka.gef.model.ArrowConnectionModel;
import hiro.yoshioka.gef.model.CommonConditionModel;
import hiro.yoshioka.gef.model.LineConnectionModel;
import hiro.yoshioka.sql.params.ConnectionProperties;

import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.palette.CreationToolEntry;
import org.eclipse.gef.palette.MarqueeToolEntry;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.jface.resource.ImageDescriptor;

public class PaletteViewerCreator {

	private PaletteRoot paletteRoot;

	/**
	 * PaletteRootを作成します。
	 */
	public PaletteRoot createPaletteRoot(ConnectionProperties p) {
		PaletteRoot root = new PaletteRoot();
		PaletteGroup toolGroup = new PaletteGroup(Messages.PaletteViewerCreator_0);
		ToolEntry tool = new SelectionToolEntry();
		toolGroup.add(tool);
		// The selection tool becomes the tool that is active when the palette is reset.
		root.setDefaultEntry(tool);
		toolGroup.add(new MarqueeToolEntry());
		
		root.add(toolGroup);


		try{

			boolean supportJoin = true;
			// With a null connection or null root resource the flag stays true.
			if(p != null && p.getDBRootResource() != null) supportJoin = p.getDBRootResource().supportJoin();
	
			if(supportJoin==true){
				PaletteDrawer drawer = new PaletteDrawer(Messages.PaletteViewerCreator_1);
				ImageDescriptor descriptor = null;
				// The icon is loaded relative to SchemaDiagramEditor, and the same descriptor
				// serves as both small and large icon.
				descriptor = ImageDescriptor.createFromFile(
						SchemaDiagramEditor.class, "newConnection.gif");
				// SimpleFactory creates a new LineConnectionModel for each connection drawn with
				// this tool.
				ConnectionCreationToolEntry connxCreationEntry = new ConnectionCreationToolEntry(
						Messages.PaletteViewerCreator_3,
						Messages.PaletteViewerCreator_4,
						new SimpleFactory(LineConnectionModel.class), descriptor,
						descriptor);
				drawer.add(connxCreationEntry);
		
				descriptor = ImageDescriptor.createFromFile(
						SchemaDiagramEditor.class, "arrowConnection.gif");
				ConnectionCreationToolEntry arrowConnxCreationEntry = new ConnectionCreationToolEntry(
						Messages.PaletteViewerCreator_6,
						Messages.PaletteViewerCreator_7,
						new SimpleFactory(ArrowConnectionModel.class), descriptor,
						descriptor);
				drawer.add(arrowConnxCreationEntry);
		
				// The drawer is attached last, so a failure earlier in the block leaves the root
				// without it.
				root.add(drawer);
			}
		}catch(RuntimeException e){
			// Only this section is guarded; a failure loading the condition icon below is not
			// caught here.
			e.printStackTrace();
		}


		PaletteDrawer drawer = new PaletteDrawer(Messages.PaletteViewerCreator_8);
		// This icon is loaded relative to PaletteViewerCreator, not SchemaDiagramEditor.
		ImageDescriptor descriptor = ImageDescriptor.createFromFile(
				PaletteViewerCreator.class, "condition.gif");
		// Each use of this entry creates a new CommonConditionModel through SimpleFactory.
		CreationToolEntry creationEntry = new CreationToolEntry(
				Messages.PaletteViewerCreator_5, Messages.PaletteViewerCreator_11,
				new SimpleFactory(CommonConditionModel.class), descriptor,
				descriptor);
		drawer.add(creationEntry);
		root.add(drawer);

		return root;
	}

	public PaletteRoot getPaletteRoot() {
		return paletteRoot;
	}
}
