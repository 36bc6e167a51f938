/*
 * GEF editor for a .lst diagram of tables joined by column connections. setInput reads the Schema
 * from the file and attaches a property listener to it and its children. createPartControl places
 * a toolbar, with a connection combo and a max-rows spinner, above the graphical viewer, fills the
 * combo from the server's connection settings and registers this editor for connection events. The
 * chosen connection and row limit are copied into volatile fields so other threads read them
 * through getters without touching widgets. Dirty state combines the command stack with
 * fModelDirty; save writes XML through writeSchema and clears both. Scratch diagrams never count
 * as dirty, and saving one copies it under a new name and reopens the copy.
 */
package hiro.yoshioka.gef.editor;

import hiro.yoshioka.gef.action.SchemaContextMenuProvider;
import hiro.yoshioka.gef.dnd.DataEditDropTargetListener;
import hiro.yoshioka.gef.model.PropertyAwareObject;
import hiro.yoshioka.gef.model.Schema;
import hiro.yoshioka.gef.model.Table;
import hiro.yoshioka.gef.part.factory.SchemaEditPartFactory;
import hiro.yoshioka.gef.part.factory.TreeEditPartFactory;
import hiro.yoshioka.sql.SqlBasicListener;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.ConnectionSettingBean;
import hiro.yoshioka.sql.params.IConnectionPropertiesChangeListener;
import hiro.yoshioka.sql.params.PropetiesChangeType;
import hiro.yoshioka.sql.util.SQLUtil2;
import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.wolfdbmanager.Application;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.Statement;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EventObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.parts.ContentOutlinePage;
import org.eclipse.gef.ui.parts.GraphicalEditorWithFlyoutPalette;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * テーブル一覧(.lst)のエディタ。エクスプローラからテーブルをドロップし、カラム同士を結合で結び、
 * 条件を付けて、選んだテーブルのSELECTを実行する。図はXMLEncoderで.lstファイルに保存する。
 */
public class SchemaDiagramEditor extends GraphicalEditorWithFlyoutPalette implements
		ITabbedPropertySheetPageContributor, IConnectionPropertiesChangeListener, SqlBasicListener {

	protected static Log fLogger = LogFactory.getLog(SchemaDiagramEditor.class);

	/** 図 */
	private Schema fSchema;

	/** コネクション表示用コンボ */
	private Combo connectionCombo;

	/** 最大結果件数設定 */
	private Spinner maxRowSpinner;

	/** 現在選択されているコネクション設定(ジョブのスレッドからも読む) */
	private volatile ConnectionProperties myConnectionPropeteis;
	/**
	 * Text of the selected combo entry; stays empty until resetConnection runs.
	 */
	private volatile String fConnectionDisplay = "";
	/**
	 * Initial row limit, also used as the spinner's starting value.
	 */
	private volatile int fMaxRowNum = 1000;

	/** コマンドを通さない変更(プロパティの条件、並び順など)があったか */
	private boolean fModelDirty;

	/** テーブルと条件のプロパティ変更を聞いて、未保存にする */
	private final PropertyChangeListener fModelListener = new PropertyChangeListener() {
		// A CHILD event carries the added object as its new value; hooking it means later edits to
		// a newly added table also mark the editor dirty. Any other property whose name starts
		// with "_" marks it dirty, and the flag check fires PROP_DIRTY only on the first such
		// change. All other property names are ignored.
		public void propertyChange(PropertyChangeEvent evt) {
			if (PropertyAwareObject.CHILD.equals(evt.getPropertyName())) {
				if (evt.getNewValue() instanceof PropertyAwareObject) {
					hookModel((PropertyAwareObject) evt.getNewValue());
				}
			} else if (evt.getPropertyName().startsWith("_") && !fModelDirty) {
				fModelDirty = true;
				firePropertyChange(PROP_DIRTY);
			}
		}
	};

	public SchemaDiagramEditor() {
		// The edit domain supplies the command stack that commandStackChanged, isDirty and save
		// use.
		setEditDomain(new DefaultEditDomain(this));
	}

	protected void setInput(IEditorInput input) {
		super.setInput(input);
		// Only file-based inputs are accepted; any other input fails on this cast.
		IFile file = ((IFileEditorInput) input).getFile();
		setPartName(file.getName());
		// readSchema never returns null, so the loop below can read the children directly.
		fSchema = readSchema(ResourceMarker.cnvFile(file));
		hookModel(fSchema);
		// Only the schema and its direct children are hooked here; objects added later are hooked
		// through CHILD events.
		for (PropertyAwareObject o : fSchema.getChildren()) {
			hookModel(o);
		}
	}

	private void hookModel(PropertyAwareObject o) {
		// Removing before adding stops a second registration when the same object is hooked again,
		// for example once from setInput and again from a CHILD event.
		o.removePropertyChangeListener(fModelListener);
		o.addPropertyChangeListener(fModelListener);
	}

	/**
	 * .lstファイルから図を読む。空(新規)や読めないファイルは空の図になる
	 */
	static Schema readSchema(File file) {
		try {
			// A missing or zero-length file counts as a new diagram and gives an empty Schema
			// without parsing. A file holding some other object is logged and also gives an empty
			// one.
			if (file.isFile() && file.length() > 0) {
				Object o = SQLUtil2.readObjectXML(file);
				if (o instanceof Schema) {
					return (Schema) o;
				}
				fLogger.warn("not a diagram:" + file);
			}
		} catch (RuntimeException e) {
			fLogger.error(file, e);
		}
		return new Schema();
	}

	/**
	 * 図を.lstファイルに書く。Tableのカラムは公開フィールドでもあり、XMLEncoderがフィールドとして
	 * 扱うと書き落とすので、setColumnsで書く。
	 */
	static boolean writeSchema(File file, Schema schema) {
		// Stays null when opening the file fails, which the finally block checks before closing.
		XMLEncoder encoder = null;
		try {
			encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(file)));
			encoder.setPersistenceDelegate(Table.class, new DefaultPersistenceDelegate() {
				protected void initialize(Class<?> type, Object oldInstance, Object newInstance, Encoder out) {
					// The setColumns statement is written before the default initialization, so
					// every saved Table restores its columns when read back.
					out.writeStatement(new Statement(oldInstance, "setColumns", new Object[] { ((Table) oldInstance).getColumns() }));
					super.initialize(type, oldInstance, newInstance, out);
				}
			});
			encoder.writeObject(schema);
			return true;
		} catch (IOException e) {
			fLogger.error(file, e);
			return false;
		} finally {
			if (encoder != null) {
				encoder.close();
			}
		}
	}

	protected PaletteRoot getPaletteRoot() {
		// Uses the selected connection's properties, which are null before resetConnection first
		// runs.
		return new PaletteViewerCreator().createPaletteRoot(myConnectionPropeteis);
	}

	/**
	 * Zero margins and spacing let the toolbar and the viewer area sit flush against each other.
	 */
	private GridLayout createGridLayout(int num) {
		GridLayout gl = new GridLayout(num, false);
		gl.horizontalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 0;
		return gl;
	}

	private void createToolBar(Composite parent) {
		Composite toolBar = new Composite(parent, SWT.NONE);
		// Four columns place "Connection:", the combo, "Max rows:" and the spinner on a single
		// row.
		GridLayout toolBarLayout = createGridLayout(4);
		toolBarLayout.marginLeft = 8;
		toolBarLayout.horizontalSpacing = 1;
		toolBar.setLayout(toolBarLayout);
		toolBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		new Label(toolBar, SWT.BORDER).setText("Connection:");
		connectionCombo = new Combo(toolBar, SWT.READ_ONLY);
		GridData gd = new GridData();
		gd.widthHint = 150;
		connectionCombo.setLayoutData(gd);
		// Every text change, including select, setText and setItems calls from code, selects a new
		// set of connection properties.
		connectionCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				resetConnection();
			}
		});

		new Label(toolBar, SWT.BORDER).setText("Max rows:");
		maxRowSpinner = new Spinner(toolBar, SWT.NONE);
		// SWT's Spinner maximum defaults to 100, so it is raised before the initial value of 1000
		// is set; otherwise that value would be clamped.
		maxRowSpinner.setMaximum(1000000);
		maxRowSpinner.setSelection(fMaxRowNum);
		gd = new GridData();
		gd.widthHint = 100;
		maxRowSpinner.setLayoutData(gd);
		maxRowSpinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Copied into the volatile field so getMaxRowNum never has to read the widget from
				// another thread.
				fMaxRowNum = maxRowSpinner.getSelection();
			}
		});
	}

	public void createPartControl(Composite parent) {
		// The parent becomes a single-column grid: the toolbar on top and, below it, a composite
		// filling the rest that holds the palette and viewer.
		parent.setLayout(createGridLayout(1));
		createToolBar(parent);

		Composite editorComposite = new Composite(parent, SWT.NONE);
		editorComposite.setLayout(new FillLayout());
		editorComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		super.createPartControl(editorComposite);

		// If there are no connection settings, no item is selected and resetConnection looks up
		// the empty display string.
		ConnectionSettingBean bean = SQLServerThread.getSQLServer().getConnectionSettingBean();
		connectionCombo.setItems(bean.getDisplayStrings());
		if (connectionCombo.getItemCount() > 0) {
			connectionCombo.select(0);
		}
		resetConnection();

		// These registrations are undone in dispose.
		SQLServerThread.getSQLServer().addConnectionPropertiesChangedListener(this);
		SQLServerThread.getSQLServer().addConnectionListner(this);
	}

	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();
		ScalableFreeformRootEditPart root = new ScalableFreeformRootEditPart();
		viewer.setRootEditPart(root);
		viewer.setEditPartFactory(new SchemaEditPartFactory());

		getActionRegistry().registerAction(new ZoomInAction(root.getZoomManager()));
		getActionRegistry().registerAction(new ZoomOutAction(root.getZoomManager()));

		KeyHandler keyHandler = new GraphicalViewerKeyHandler(viewer);
		// Maps the Delete key to the DELETE action in the editor's action registry.
		keyHandler.put(KeyStroke.getPressed(SWT.DEL, 127, 0), getActionRegistry().getAction(ActionFactory.DELETE.getId()));
		viewer.setKeyHandler(keyHandler);

		SchemaContextMenuProvider provider = new SchemaContextMenuProvider(viewer, getActionRegistry());
		viewer.setContextMenu(provider);
		// Registering the menu with the site lets other contributions add items to it.
		getSite().registerContextMenu(provider, viewer);
	}

	protected void initializeGraphicalViewer() {
		super.initializeGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();
		// fSchema was read in setInput, which runs before the viewer is initialized.
		viewer.setContents(fSchema);
		viewer.addDropTargetListener(new DataEditDropTargetListener(viewer));
	}

	/**
	 * コネクションコンボの設定を行う
	 */
	public void setConnectionCombo(String[] displays, String select) {
		connectionCombo.setItems(displays);
		// With a read-only combo, setText only selects an existing item, so a select value missing
		// from displays leaves the combo with no selection.
		if (!StringUtil.isEmpty(select)) {
			connectionCombo.setText(select);
		} else if (displays.length > 0) {
			connectionCombo.select(0);
		}
		resetConnection();
	}

	private void resetConnection() {
		// Both volatile fields are written here on the UI thread; getters and other threads only
		// read them.
		fConnectionDisplay = connectionCombo.getText();
		myConnectionPropeteis = SQLServerThread.getSQLServer().getConnectionSettingBean()
				.getConnectionPropertiesByDisplay(fConnectionDisplay);
		updateToolBarActions();
	}

	/**
	 * ツールバーの実行系アクションの有効/無効を、コネクションの状態に合わせる
	 */
	private void updateToolBarActions() {
		// Returns early while the editor site is not yet set, so there are no action bars to
		// update.
		if (getEditorSite() == null) {
			return;
		}
		for (IContributionItem item : getEditorSite().getActionBars().getToolBarManager().getItems()) {
			if (item instanceof SubContributionItem) {
				// Editor action bars wrap their items in SubContributionItem, so each item is
				// unwrapped before its action is checked; only UpdateAction instances are
				// refreshed.
				item = ((SubContributionItem) item).getInnerItem();
			}
			if (item instanceof ActionContributionItem
					&& ((ActionContributionItem) item).getAction() instanceof UpdateAction) {
				((UpdateAction) ((ActionContributionItem) item).getAction()).update();
			}
		}
	}

	public ConnectionProperties getConnectionPropeteis() {
		return myConnectionPropeteis;
	}

	public String getConnectionDisplayString() {
		return fConnectionDisplay;
	}

	public int getMaxRowNum() {
		return fMaxRowNum;
	}

	public Schema getSchema() {
		return fSchema;
	}

	/**
	 * @return 図の表示領域の大きさ
	 */
	public Point getViewerSize() {
		// Size in pixels of the viewer's control, not the extent of the diagram.
		return getGraphicalViewer().getControl().getSize();
	}

	public void changed(PropetiesChangeType type, final ConnectionSettingBean bean) {
		// The update goes through Application.exec, and the disposed check covers an editor closed
		// before it runs. Passing the current combo text keeps the chosen connection if it is
		// still in the new list.
		Application.exec(new Runnable() {
			public void run() {
				if (!connectionCombo.isDisposed()) {
					setConnectionCombo(bean.getDisplayStrings(), connectionCombo.getText());
				}
			}
		});
	}

	public void connected() {
		// Connecting and disconnecting need the same work: refreshing which toolbar actions are
		// enabled.
		disconnected();
	}

	public void disconnected() {
		Application.exec(new Runnable() {
			public void run() {
				if (!connectionCombo.isDisposed()) {
					updateToolBarActions();
				}
			}
		});
	}

	public void setFocus() {
		super.setFocus();
		// Toolbar action enablement is refreshed each time this editor takes focus.
		updateToolBarActions();
	}

	public void commandStackChanged(EventObject event) {
		super.commandStackChanged(event);
		// Firing PROP_DIRTY after every command, undo or redo updates the editor's dirty marker.
		firePropertyChange(PROP_DIRTY);
	}

	public boolean isDirty() {
		// 使い捨て(s__)の図は未保存にならない
		if (getTitle().startsWith(Application.SCRACH)) {
			return false;
		}
		// Dirty if either an unsaved command or a change made outside the command stack is
		// pending.
		return fModelDirty || super.isDirty();
	}

	public void doSave(IProgressMonitor monitor) {
		try {
			final IFile inputFile = ((IFileEditorInput) getEditorInput()).getFile();
			// A scratch diagram is saved to its own file first, then copied into the lst folder
			// under the entered name. This editor then closes without saving, and the copy opens
			// with the same connection selected.
			if (getTitle().toLowerCase().startsWith(Application.SCRACH)) {
				// 使い捨ての図は、名前を入力させてlstフォルダに保存しなおす
				InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(), Messages.SchemaDiagramEditor_0,
						Messages.SchemaDiagramEditor_InputFileName, "", new IInputValidator() {
							public String isValid(String text) {
								// Rejects an empty name and a name whose file already exists. The
								// file name is built as the text plus "." plus
								// ResourceMarker.lstFolder, the same form used for the copy below.
								if (text.length() == 0) {
									return Messages.SchemaDiagramEditor_NameMustNotNull;
								}
								if (ResourceMarker.getFolder(null, ResourceMarker.lstFolder)
										.getFile(text + "." + ResourceMarker.lstFolder).exists()) {
									return Messages.SchemaDiagramEditor_AlreadyExists;
								}
								return null;
							}
						});
				if (dlg.open() != InputDialog.OK) {
					// Cancelling the dialog leaves everything unsaved.
					return;
				}
				save(inputFile, monitor);
				final IFile copiedFile = ResourceMarker.getFolder(null, ResourceMarker.lstFolder).getFile(
						dlg.getValue() + "." + ResourceMarker.lstFolder);
				inputFile.copy(copiedFile.getFullPath(), true, monitor);
				// Read before the editor closes, because the Runnable runs after this editor is
				// gone.
				final String dispName = getConnectionDisplayString();
				Application.exec(new Runnable() {
					public void run() {
						Application.getWorkbenchPage().closeEditor(SchemaDiagramEditor.this, false);
						SchemaDiagramEditor editor = (SchemaDiagramEditor) Application.openNewEditor(copiedFile);
						editor.setConnectionCombo(SQLServerThread.getSQLServer().getConnectionSettingBean()
								.getDisplayStrings(), dispName);
					}
				});
			} else {
				save(inputFile, monitor);
			}
		} catch (Exception e) {
			// Any failure is logged, the monitor is marked cancelled so the caller sees the save
			// did not complete, and an error dialog is shown.
			fLogger.error(e);
			if (monitor != null) {
				monitor.setCanceled(true);
			}
			MessageDialog.openError(getSite().getShell(), "Save", "Save failed: " + e.getMessage());
		}
	}

	private void save(IFile file, IProgressMonitor monitor) throws Exception {
		// A false result becomes an exception so doSave reports it, and the dirty state stays as
		// it was.
		if (!writeSchema(ResourceMarker.cnvFile(file), fSchema)) {
			throw new IllegalStateException("save failed:" + file);
		}
		// The file was written through java.io, so the workspace resource is refreshed to see the
		// new contents.
		file.refreshLocal(IResource.DEPTH_ZERO, monitor);
		// markSaveLocation clears the command-stack half of the dirty state and resetting
		// fModelDirty clears the other half; both must happen before PROP_DIRTY fires.
		getCommandStack().markSaveLocation();
		fModelDirty = false;
		firePropertyChange(PROP_DIRTY);
	}

	public String getContributorId() {
		return getSite().getId();
	}

	public Object getAdapter(Class type) {
		// Each request for an outline or property page creates a new instance; the zoom manager
		// comes from the root edit part set in configureGraphicalViewer.
		if (type == ZoomManager.class) {
			return ((ScalableFreeformRootEditPart) getGraphicalViewer().getRootEditPart()).getZoomManager();
		} else if (type == IContentOutlinePage.class) {
			return new OutlinePage();
		} else if (type == IPropertySheetPage.class) {
			return new TabbedPropertySheetPage(this);
		}
		return super.getAdapter(type);
	}

	public void dispose() {
		// Removes the two listeners added in createPartControl.
		SQLServerThread.getSQLServer().removeConnectionPropertiesChangedListener(this);
		SQLServerThread.getSQLServer().removeConnectionListener(this);
		super.dispose();
	}

	/**
	 * アウトライン。図のテーブルを木で見せ、選択を図と合わせる
	 */
	class OutlinePage extends ContentOutlinePage {
		OutlinePage() {
			// The outline is a GEF tree viewer sharing this editor's edit domain and schema; the
			// selection synchronizer keeps its selection matched with the diagram until dispose
			// removes it.
			super(new TreeViewer());
		}

		public void createControl(Composite parent) {
			getViewer().createControl(parent);
			getViewer().setEditDomain(getEditDomain());
			getViewer().setEditPartFactory(new TreeEditPartFactory());
			getViewer().setContents(fSchema);
			getSelectionSynchronizer().addViewer(getViewer());
		}

		public Control getControl() {
			return getViewer().getControl();
		}

		public void dispose() {
			getSelectionSynchronizer().removeViewer(getViewer());
			super.dispose();
		}
	}
}
