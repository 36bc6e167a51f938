/*
 * An Eclipse text editor for SQL that puts a toolbar row above a folding source viewer and
 * reparses the text in the background after edits. The toolbar holds a connection combo, a
 * maximum-row spinner and a parse status label. Key releases, focus gains and text replacement all
 * go through resetParserDelay, which cancels any pending parse and schedules resetParser on a
 * single-thread executor, so a burst of typing collapses into one parse. resetParser builds or
 * reuses the cached parser through getUtil, posts status text to the UI thread and asks the
 * outline page to refresh; that refresh stores the error nodes and turns them into problem markers
 * on the edited file. The selected connection properties decide which parser factory is used, and
 * they are re-read whenever the combo changes or the connection settings notify this editor.
 */
package hiro.yoshioka.sql.ui.editor;

import hiro.yoshioka.ast.sql.AbsSimpleNode;
import hiro.yoshioka.ast.sql.IToken;
import hiro.yoshioka.ast.sql.mongo.MongoAstNode;
import hiro.yoshioka.ast.sql.mongo.MongoToken;
import hiro.yoshioka.ast.sql.util.IProposalableParserUtil;
import hiro.yoshioka.ast.sql.util.ParserUtil;
import hiro.yoshioka.ast.sql.util.ProposalParserFactory;
import hiro.yoshioka.ast.sql.view.ASTTreeContentProvider;
import hiro.yoshioka.ast.sql.view.ASTTreeLabelProvider;
import hiro.yoshioka.preferences.PreferenceUtil;
import hiro.yoshioka.sql.engine.SQLServerThread;
import hiro.yoshioka.sql.params.ConnectionProperties;
import hiro.yoshioka.sql.params.ConnectionSettingBean;
import hiro.yoshioka.sql.params.IConnectionPropertiesChangeListener;
import hiro.yoshioka.sql.params.PropetiesChangeType;
import hiro.yoshioka.util.ColorNameEnum;
import hiro.yoshioka.util.ColorUtil;
import hiro.yoshioka.util.StringUtil;
import hiro.yoshioka.wolfdbmanager.Application;
import hiro.yoshioka.wolfdbmanager.resource.ImageManager;
import hiro.yoshioka.wolfdbmanager.resource.ResourceMarker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextViewerExtension2;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.DefaultCharacterPairMatcher;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.MatchingCharacterPainter;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.internal.texteditor.TextEditorPlugin;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.ui.texteditor.MarkerUtilities;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * SQLを入力、解析、実行するエディタです。
 */
public class SQLEditor extends TextEditor implements
		IConnectionPropertiesChangeListener {
	/**
	 * The logger is resolved from the runtime class, so subclasses log under their own name;
	 * transient keeps it out of any serialized form.
	 */
	protected transient Log fLogger = LogFactory.getLog(this.getClass());

	/** コネクション表示用コンボ */
	private Combo connectionCombo;

	/** 現在選択されているコネクション設定 */
	private ConnectionProperties myConnectionPropeteis;

	/** 最大結果件数設定 */
	private Spinner maxRowSpinner;

	/** 現在、focusを持っているエディタ */
	private static int LATEST_FOCUSED_EDITOR;

	/** Painter for annotations */
	private AnnotationPainter.IDrawingStrategy projectionAnnotationDrawingStrategy;

	/** Painter in use */
	MatchingCharacterPainter painter;

	/** syntaxカラー用管理クラス */
	private SQLColorProvider colorManager;


	/** 前回パース時のText保持用 */
	private String preText = "";

	/** パースメッセージ領域 */
	private Label parseMessageLabel;

	/** parse実行用Executor */
	private ScheduledExecutorService fScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

	/** エラーがあったノードリスト */
	private AbsSimpleNode[] errorNodes;

	/** SQL編集後、SELECTの実行で流用できるフラグ */
	private boolean canUpdatableMode;

	/** parse実行予定 futureオブジェクト */
	private Future future;


	public SQLEditor() {
		super();
		colorManager = SQLColorProvider.getInstance();
		SQLSourceViewerConfiguration configuration = new SQLSourceViewerConfiguration(
				colorManager);
		// The configuration is installed in the constructor, before the part control exists. Its
		// completion processor gets the template store next, and it later receives connection
		// properties from setConnectionCombo, the combo listener and createPartControl.
		setSourceViewerConfiguration(configuration);

		// テンプレート設定
		configuration.getSQLCompletionProcessor().setTemplateStore(
				PreferenceUtil.getTemplateStore());

		setDocumentProvider(new SQLDocumentProvider());
		IPreferenceStore store = getPreferenceStore();
		store = TextEditorPlugin.getDefault().getPreferenceStore();
		boolean lineNumk = TextEditorPlugin.getDefault().getPreferenceStore()
				.getBoolean("lineNumberRuler");
		boolean printk = TextEditorPlugin.getDefault().getPreferenceStore()
				.getBoolean("printMargin");
	}



	protected ISourceViewer createSourceViewer(Composite parent,
			IVerticalRuler ruler, int styles) {
		// A ProjectionViewer is created because createPartControl casts the viewer to
		// ProjectionViewer to install folding; the true argument turns on the annotation overview.
		ISourceViewer viewer = new ProjectionViewer(parent, ruler,
				fOverviewRuler, true, styles);
		// Called so the decoration support is created and cached for this viewer; the returned
		// object is not needed here.
		getSourceViewerDecorationSupport(viewer);

		viewer.getTextWidget().addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Only releases whose modifier state is exactly Ctrl or exactly Command skip this
				// branch. Shift+Space, or any Ctrl+Shift combination, is handled here because its
				// mask equals neither value.
				if (e.stateMask != SWT.CTRL && e.stateMask != SWT.COMMAND) {
					if ((e.keyCode == SWT.BS || e.keyCode == ' ')) {
						// Backspace and space wait 2000 ms, twice the delay of a line break, so
						// deleting or separating words pushes the parse further out.
						resetParserDelay(2000);
					} else if ((e.keyCode == SWT.LF || e.keyCode == SWT.CR)) {
						// Enter uses the 1000 ms default delay.
						resetParserDelay();
					} else if (Character.isLetter(e.character)) {
						// A letter only clears canUpdatableMode and schedules nothing. Letters
						// alone never start a parse; separators, Enter, focus or the Ctrl keys
						// below do.
						canUpdatableMode = false;
					}
					return;
				}
				// This is reached only when the modifier is exactly Ctrl or Command. keyCode holds
				// the lowercase letter: r, v, x and z reschedule a parse after 1000 ms, and other
				// combinations do nothing.
				switch (e.keyCode) {
				case 'r':
				case 'v':
				case 'x':
				case 'z':
					resetParserDelay();
				}
			}
		});

		return viewer;

	}

	protected void editorContextMenuAboutToShow(IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);
		// The actions are rebuilt each time the menu opens, so each one captures the document,
		// connection properties and selection as they are at that moment.
		menu.add(new Separator());

		// SQL文字列をJava文字列に変換するアクションを設定する。
		SQL2JavaStringAction action = new SQL2JavaStringAction(
				getSourceViewer().getDocument(), true);
		menu.add(action);
		action = new SQL2JavaStringAction(getSourceViewer().getDocument(),
				false);
		menu.add(action);

		// KEYを大文字に変換する
		KeyBigAction bigAction = new KeyBigAction(getSourceViewer()
				.getDocument(), myConnectionPropeteis);
		menu.add(bigAction);

		// 選択した部分のSQLを実行するアクション
		StyledText stext = getSourceViewer().getTextWidget();
		// The action receives the selected text as it is now; with no selection this is an empty
		// string.
		ExecuteSelectedSQLAction executeAction = new ExecuteSelectedSQLAction(
				this, myConnectionPropeteis, stext.getSelectionText());
		menu.add(executeAction);
		// The statement for the plan is found from the start (x) of the selected range, which is
		// the caret position when nothing is selected.
		menu.add(new ExplainPlanAction(this, ParserUtil.getSQLStatementAt(getText(),
				getSourceViewer().getSelectedRange().x)));

		// 背景変更用アクション
		ChangeBackGroundImageAction backAction = new ChangeBackGroundImageAction(
				stext);
		menu.add(backAction);

	}

	public String getConnectionDisplayString() {
		// Returns the text shown in the combo, which is the key getConnectionPropertiesByDisplay
		// looks connections up by.
		return connectionCombo.getText();
	}
	
	/**
	 * コネクションコンボの設定を行う<br />
	 * 
	 * @param displays
	 * @param select
	 */
	public void setConnectionCombo(String[] displays, String select) {
		// コンボ内容設定
		connectionCombo.setItems(displays);
		// An empty or null select leaves the combo text as setItems left it, but the lookup below
		// still runs with that value.
		if (!StringUtil.isEmpty(select)) {
			connectionCombo.setText(select);
		}
		// The properties are looked up from select rather than from the combo text, then pushed
		// into the viewer configuration so it works against the same connection.
		myConnectionPropeteis = SQLServerThread.getSQLServer()
				.getConnectionSettingBean().getConnectionPropertiesByDisplay(
						select);
		((SQLSourceViewerConfiguration) getSourceViewerConfiguration())
				.setConnectionProperties(myConnectionPropeteis);
	}

	/**
	 * Builds an n-column GridLayout with every margin and spacing set to zero and columns of
	 * unequal width, so nested composites sit flush. Callers override single values afterwards, as
	 * createToolBar does.
	 */
	private GridLayout createGridLayout(int num) {
		GridLayout gl = new GridLayout(num, false);
		gl.horizontalSpacing = 0;
		gl.marginBottom = 0;
		gl.marginHeight = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginTop = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 0;
		return gl;
	}

	private void createToolBar(Composite parent) {
		Composite toolBar = new Composite(parent, SWT.NONE);
		// Six columns hold the five widgets created below in one row, in creation order: label,
		// combo, label, spinner, status label.
		GridLayout toolBarLayout = createGridLayout(6);
		toolBarLayout.marginLeft = 8;
		toolBarLayout.horizontalSpacing = 1;

		toolBar.setLayout(toolBarLayout);
		// FILL_HORIZONTAL lets the toolbar span the full width of the one-column parent grid.
		toolBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// DB一覧コンボ作成
		Label dbLabel = new Label(toolBar, SWT.BORDER);
		dbLabel.setText(Messages.getString("SQLEditor.LB_Connection"));

		// READ_ONLY limits the combo to picking one of the listed connection display strings.
		connectionCombo = new Combo(toolBar, SWT.READ_ONLY);
		GridData gd = new GridData();
		gd.widthHint = 150;
		connectionCombo.setLayoutData(gd);
		// Each change of the combo text re-resolves the connection properties, updates the viewer
		// configuration and notifies the registered IUpdate listeners.
		connectionCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				myConnectionPropeteis = SQLServerThread.getSQLServer()
						.getConnectionSettingBean()
						.getConnectionPropertiesByDisplay(
								connectionCombo.getText());
				((SQLSourceViewerConfiguration) getSourceViewerConfiguration())
						.setConnectionProperties(myConnectionPropeteis);
				callListner();
			}
		});

		// 最大結果行のスピナー
		Label rowLabel = new Label(toolBar, SWT.BORDER);
		rowLabel.setText(Messages.getString("SQLEditor.LB_MaxRow"));
		maxRowSpinner = new Spinner(toolBar, SWT.NONE);
		// The maximum is raised first because a Spinner's default maximum is 100, so setting 1000
		// before it would be clamped. The range is 0 to 1,000,000 rows, starting at 1000.
		maxRowSpinner.setMaximum(1000000);
		maxRowSpinner.setSelection(1000);
		gd = new GridData();
		gd.widthHint = 100;
		maxRowSpinner.setLayoutData(gd);

		// パースメッセージ表示ラベル
		parseMessageLabel = new Label(toolBar, SWT.BORDER);
		// The status label takes the remaining width; resetParser fills it through
		// asyncResetParsedMessage.
		parseMessageLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		parseMessageLabel.setText("");

	}

	/**
	 * エディタの部品の領域を作成する。
	 */
	public void createPartControl(Composite parent) {
		// The parent gets one column with no margins: the toolbar sits on the first row and the
		// editor composite fills the rest.
		GridLayout gl = createGridLayout(1);
		parent.setLayout(gl);

		// toolBar関連のコンポネントをコンポジットに作成する
		createToolBar(parent);

		// エディタの領域を作成する
		Composite editorComposite = new Composite(parent, SWT.NONE);
		editorComposite.setLayout(new FillLayout());
		editorComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The inherited text editor is built inside editorComposite, not parent, so the toolbar
		// stays outside the text area and FillLayout gives the viewer the whole composite.
		super.createPartControl(editorComposite);
		ISourceViewer sourceViewer = getSourceViewer();
		// The cast relies on the viewer from createSourceViewer being a ProjectionViewer, which
		// accepts painters.
		ITextViewerExtension2 extension = (ITextViewerExtension2) sourceViewer;

		// 括弧をハイライトする
		ICharacterPairMatcher matcher = new DefaultCharacterPairMatcher(
				new char[] { '(', ')', '{', '}', '[', ']' });
		// Highlights the partner of a bracket next to the caret for the three pairs listed. The
		// painter is kept in a field so dispose can release it.
		painter = new MatchingCharacterPainter(sourceViewer, matcher);
		painter.setColor(ColorUtil.getColor(ColorNameEnum.SELECTION));
		extension.addPainter(painter);

		// コードを折りたたみ可能にする
		ProjectionViewer projectionViewer = (ProjectionViewer) getSourceViewer();
		// Sets up folding; error, warning and info annotations inside a collapsed region are
		// summarized on its visible line.
		fProjectionSupport = new ProjectionSupport(projectionViewer,
				getAnnotationAccess(), getSharedColors());
		fProjectionSupport.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.error");
		fProjectionSupport.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.warning");
		fProjectionSupport.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.info");
		fProjectionSupport
				.setAnnotationPainterDrawingStrategy(projectionAnnotationDrawingStrategy);
		// The types and drawing strategy are configured first, then install attaches the support
		// to the projection viewer.
		fProjectionSupport.install();

		// DBの接続プロパティに変更があった場合は、このエディタに通知する。
		SQLServerThread.getSQLServer()
				.addConnectionPropertiesChangedListener(this);

		// 背景を設定する
		setTitleImage(ImageManager.getImageDescriptor(
				"action/edit_sql.png").createImage());
		StyledText stext = getSourceViewer().getTextWidget();
		final Image image = ImageManager.getSQLEditorImage();
		stext.setBackgroundImage(image);

		// フォーカスが当てられたら、リスナに通知してパースを予約する
		stext.addFocusListener(new FocusAdapter() {
			// Gaining focus notifies update listeners and schedules a parse 1000 ms out, so
			// switching to this editor refreshes actions and the outline for its own text and
			// connection.
			public void focusGained(FocusEvent e) {
				callListner();
				resetParserDelay();
				// The field is static and shared by every SQLEditor. Inside the anonymous adapter,
				// this refers to the FocusAdapter, so its hash code is what gets stored.
				LATEST_FOCUSED_EDITOR = this.hashCode();
			}
		});

		// Initial fill of the combo: the first connection is selected and resolved directly here.
		// With no connections the properties stay null, which makes resetParser and getUtil skip
		// parsing.
		ConnectionSettingBean bean = SQLServerThread.getSQLServer()
				.getConnectionSettingBean();
		// コンボ内容設定
		connectionCombo.setItems(bean.getDisplayStrings());
		if (connectionCombo.getItemCount() > 0) {
			connectionCombo.select(0);
			myConnectionPropeteis = bean
					.getConnectionPropertiesByDisplay(connectionCombo.getText());
			((SQLSourceViewerConfiguration) getSourceViewerConfiguration())
					.setConnectionProperties(myConnectionPropeteis);
		}

	}

	/**
	 * リソース破棄
	 */
	public void dispose() {
		// リスナ解除
		try {
			// Undoes the listener registration made in createPartControl and drops any scheduled
			// parse; failures here are printed and disposal continues.
			SQLServerThread.getSQLServer()
					.removeConnectionPropertiesChangedListener(this);
			cancelFuture();

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The bracket painter is released before the base class disposes the viewer.
		painter.dispose();
		super.dispose();
	}

	public String getText() {
		// Reads the whole document, which can differ from the widget text when regions are folded.
		return getSourceViewer().getDocument().get();
	}

	public void setText(String target) {
		// Any scheduled parse is cancelled before the document changes, and a new one is scheduled
		// 1000 ms after, so the next parse sees the replaced text.
		cancelFuture();
		try {
			getSourceViewer().getDocument().set(target);
		} catch (Exception e) {
			e.printStackTrace();
			fLogger.error(e);
		}
		resetParserDelay();
	}

	/**
	 * Created lazily by getAdapter on the first IContentOutlinePage request. While it stays null,
	 * resetParser skips the outline refresh and with it the error markers.
	 */
	private MyOutlinePage outlinePage;

	// SQLEditorがオブジェクトを持つ。
	private IProposalableParserUtil fParserUtil;

	/**
	 * Assigned in createPartControl; getAdapter checks it for null because adapters can be
	 * requested before that.
	 */
	private ProjectionSupport fProjectionSupport;

	public Object getAdapter(Class adapter) {
		if (IContentOutlinePage.class.equals(adapter)) {
			// One outline page exists per editor, and later requests return the same page.
			if (outlinePage == null) {
				outlinePage = new MyOutlinePage();
			}
			return outlinePage;
		}

		// Projection support gets the next chance to answer adapter requests for the viewer; the
		// inherited lookup is used only if it returns null.
		if (fProjectionSupport != null) {
			Object obj = fProjectionSupport.getAdapter(getSourceViewer(),
					adapter);
			if (obj != null)
				return obj;
		}
		return super.getAdapter(adapter);
	}

	class MyOutlinePage extends ContentOutlinePage implements Runnable {
		public void createControl(Composite parent) {
			super.createControl(parent);

			// A single wide, resizable column shows the AST labels. run fills the tree through
			// setInput, and the first four levels expand when input arrives.
			TreeColumn item = new TreeColumn(getTreeViewer().getTree(),
					SWT.NONE);
			item.setText("1retu");
			item.setResizable(true);
			item.setWidth(400);
			getTreeViewer().setContentProvider(new ASTTreeContentProvider());
			getTreeViewer().setLabelProvider(new ASTTreeLabelProvider());
			getTreeViewer().setAutoExpandLevel(4);
		}

		public void reset() {
			// Hands run to Application.exec, the same call asyncResetParsedMessage uses to reach
			// the label, instead of running it on the parser thread that calls reset.
			Application.exec(this);
		}

		public void selectionChanged(SelectionChangedEvent event) {
			super.selectionChanged(event);

			ISelection selection = event.getSelection();
			IStructuredSelection sel = (IStructuredSelection) selection;
			Object element = sel.getFirstElement();
			// Only AST nodes move the editor selection; other selected elements are ignored.
			if (element instanceof AbsSimpleNode) {
				StyledText stext = getSourceViewer().getTextWidget();
				try {
					// Mongo tokens carry absolute start and end offsets, so that range is used as
					// is.
					if (element instanceof MongoAstNode) {
						MongoAstNode mnode = (MongoAstNode) element;
						int offset = ((MongoToken) mnode.getFirstToken())
								.getStart();
						int endOffset = ((MongoToken) mnode.getFirstToken())
								.getEnd();
						selectAndReveal(offset, endOffset - offset);

					} else {
						IToken token = ((AbsSimpleNode) element).getFirstToken();
						IToken endToken = ((AbsSimpleNode) element).getLastToken();
						int offset = stext.getOffsetAtLine(token.getBeginLine() - 1);
						offset += token.getBeginColumn() - 1;
						int endOffset = stext.getOffsetAtLine(endToken.getEndLine() - 1);
						endOffset += (endToken.getEndColumn());
						selectAndReveal(offset, endOffset - offset);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}

		}

		/**
		 * Depth-first collection: a node flagged containErrorNode is added and its subtree is not
		 * searched further, so the list holds the topmost flagged nodes. A null node adds nothing.
		 */
		private void makeErrorNodeList(AbsSimpleNode node,
				ArrayList<AbsSimpleNode> list) {
			if (node == null)
				return;
			AbsSimpleNode[] sn = node.getChildren();
			if (node.containErrorNode) {
				list.add(node);
			} else {
				for (int i = 0; i < sn.length; i++) {
					makeErrorNodeList(sn[i], list);
				}

			}
		}

		public void run() {
			// Applicationの activeOutline が true のときのみ処理をおこなう
			if (Application.activeOutline()) {
				if (fParserUtil != null) {
					try {
						// errorNodes is shared with getErrorAtLine and stays null until this runs
						// for the first time.
						errorNodes = fParserUtil
								.getErrorNodes(fParserUtil.getRoot());
						ArrayList<AbsSimpleNode> list = new ArrayList<AbsSimpleNode>();
						makeErrorNodeList(fParserUtil.getRoot(), list);
						// Setting the root as input rebuilds the tree; when there is an error, the
						// path to the first error node is expanded so it is visible.
						getTreeViewer().setInput(fParserUtil.getRoot());
						if (errorNodes.length > 0) {
							getTreeViewer().setExpandedElements(
									fParserUtil.getNodesPaths(errorNodes[0]));
						}

						StyledText styledText = getSourceViewer()
								.getTextWidget();
						// The length of the widget text is the upper bound for marker end offsets
						// below.
						int maxLength = styledText.getText().length();

						// エラー領域をマーキングする
						FileEditorInput edInput = (FileEditorInput) getEditorInput();
						IFile file = edInput.getFile();
						// Problem markers, including subtypes at any depth, are deleted before new
						// ones are added, so markers do not pile up from one parse to the next.
						if (file.exists()) {
							// 既存のものをクリアする
							file.deleteMarkers(
									IMarker.PROBLEM, true,
									IResource.DEPTH_INFINITE);

							// マーキングを追加する
							int old = styledText.getTextLimit();
							for (int i = 0; i < errorNodes.length; i++) {
								IToken token = errorNodes[i].getFirstToken();
								IToken endToken = errorNodes[i].getLastToken();
								// Offsets are computed as in selectionChanged, turning 1-based
								// token lines and columns into 0-based widget offsets.
								int offset = styledText.getOffsetAtLine(token.getBeginLine()
										- 1);
								offset += token.getBeginColumn() - 1;
								int endOffset = styledText.getOffsetAtLine(endToken.getEndLine()
										- 1);
								endOffset += (endToken.getEndColumn());
								int length = endOffset - offset;

								// A marker is created only when endOffset lies in 1..maxLength; a
								// node ending outside that range gets none.
								if (endOffset > 0
										&& endOffset <= maxLength) {
									Map attributes = new HashMap();
									MarkerUtilities
											.setCharStart(attributes, offset);
									MarkerUtilities.setCharEnd(attributes,
											offset + length);
									int line = token.getBeginLine() - 1;
									MarkerUtilities
											.setLineNumber(
													attributes,
													line == -1 ? -1 : line + 1);
									MarkerUtilities
											.setMessage(
													attributes,
													errorNodes[i]
															.getErrorString());
									// Each marker is an error-severity problem whose message is
									// the node's error string.
									attributes
											.put(
													IMarker.SEVERITY,
													new Integer(
															IMarker.SEVERITY_ERROR));
									MarkerUtilities
											.createMarker(
													file,
													attributes,
													IMarker.PROBLEM);
								}
							}
						}
					} catch (Throwable e) {
						// Any failure, errors included, is printed here and not propagated out of
						// run.
						e.printStackTrace();
					}
				}
			}
		}

	}


	/**
	 * IUpdate objects notified by callListner; addUpdateListener keeps each at most once, compared
	 * with equals.
	 */
	private ArrayList<IUpdate> fExecuteActionList = new ArrayList<IUpdate>();

	public void addUpdateListener(IUpdate executeAction) {
		if (!fExecuteActionList.contains(executeAction)) {
			fExecuteActionList.add(executeAction);
		}
	}

	private void callListner() {
		// Calls update on each listener in registration order. The combo and focus listeners call
		// this from the UI thread, and resetParser calls it from the executor thread.
		for (int i = 0; i < fExecuteActionList.size(); i++) {
			fExecuteActionList.get(i).update();
		}
	}

	class MyExecutor implements Runnable {
		public void run() {
			// This task is submitted by resetParserDelay; it runs on the single executor thread,
			// so parses run one after another and never overlap.
			resetParser();
		}
	}


	public void addTextAfterCursol(String string) {
		ISourceViewer sourceViewer = getSourceViewer();
		StyledText styledText = sourceViewer.getTextWidget();
		int widgetOffset = styledText.getCaretOffset();
		// The caret is a widget offset; converting it to a document offset counts any text hidden
		// in folded regions.
		int modelOffset = widgetOffset2ModelOffset(sourceViewer, widgetOffset);
		String firstPart = sourceViewer.getDocument().get().substring(0,
				modelOffset);
		String secondPart = sourceViewer.getDocument().get()
				.substring(modelOffset);
		// setText replaces the whole document, cancelling and rescheduling the parse. For example,
		// document SELECT with the caret after SEL and string XY gives SELXYECT, with the caret
		// set to 3 + 2 = 5.
		setText(firstPart + string + secondPart);
		styledText.setCaretOffset(modelOffset + string.length());
	}

	public boolean isDirty() {
		// An editor whose title begins with s__ (compared case-sensitively here) never reports
		// unsaved changes; doSave compares the lower-cased title instead.
		if (this.getTitle().startsWith("s__")) {
			return false;
		} else {
			return super.isDirty();
		}
	}

	public void doSave(IProgressMonitor progressMonitor) {
		try {
			final IFile inputFile = ((FileEditorInput) getEditorInput())
					.getFile();
			// For s__ titles, saving means naming a copy. The original is saved and copied into
			// the project folder under the entered name, and this editor is replaced by one on the
			// copy.
			if (this.getTitle().toLowerCase().startsWith("s__")) {
				// s__始まりの場合は、名前入力後、ファイルをコピーする
				InputDialog dlg = new InputDialog(Display.getCurrent()
						.getActiveShell(), "Input File Name",
						"Input File Name", "", new IInputValidator() {
							public String isValid(String text) {
								// The validator rejects an empty name, and also a name whose file
								// with the ResourceMarker.sqlFolder extension already exists in
								// the original's directory, ignoring case; null means the name is
								// valid.
								if (text.length() == 0) {
									return "Name must not null";
								} else {
									File[] children = inputFile.getLocation()
											.toFile().getParentFile()
											.listFiles();
									for (int i = 0; i < children.length; i++) {
										if (children[i].getName()
												.equalsIgnoreCase(
														text
																+ "."
																+ ResourceMarker.sqlFolder)) {
											return "Already exists same file";
										}
									}

									return null;
								}
							}
						});

				// Cancelling the dialog saves nothing.
				if (dlg.open() == InputDialog.OK) {
					super.doSave(progressMonitor);
					IFolder folder = ResourceMarker.getMyProject().getFolder(
							ResourceMarker.sqlFolder);
					String fileName = dlg.getValue() + "."
							+ ResourceMarker.sqlFolder;
					final IFile copiedFile = folder.getFile(fileName);
					// The copy overwrites with force true, and its target lies in the project's
					// sqlFolder folder.
					inputFile.copy(copiedFile.getFullPath(), true,
							progressMonitor);
					Application.exec(new Runnable() {
						public void run() {
							IWorkbenchPage page = Application
									.getWorkbenchPage();
							// The connection name is read before closeEditor (which saves) closes
							// this editor. The new editor on the copy then gets the current
							// connection list with that name selected.
							String dispName = getConnectionDisplayString();
							page.closeEditor(SQLEditor.this, true);
							SQLEditor editor = (SQLEditor) Application
									.openNewEditor(copiedFile);
							editor.setConnectionCombo(SQLServerThread.getSQLServer().getConnectionSettingBean().getDisplayStrings(), dispName);
						}
					});

				}
			} else {
				// Any other title uses the normal save.
				super.doSave(progressMonitor);
			}
		} catch (Exception e) {
			// Failures from the dialog, the copy or the save are printed and not rethrown.
			e.printStackTrace();
		}
	}

	/**
	 * 前回のSQL文字列の変更から、一定時間(milli)後にメッセージ表示、アウトライン表示を行う。<br />
	 * 
	 * @param milli
	 */
	private void resetParserDelay(int milli) {
		// The previous pending parse is cancelled and a new one scheduled. For example, space at
		// t=0 schedules a parse for t=2000; Enter at t=500 cancels it and schedules one for
		// t=1500, so only one parse runs.
		cancelFuture();
		future = fScheduledExecutorService.schedule(new MyExecutor(), milli,
				TimeUnit.MILLISECONDS);
	}

	/**
	 * 前回のSQL文字列の変更から、一定時間経過後にメッセージ表示、アウトライン表示を行う。<br />
	 * 
	 */
	private void resetParserDelay() {
		// The default delay is 1000 ms; Enter, the Ctrl keys, focus gain and setText use it.
		resetParserDelay(1000);
	}

	/**
	 * パースを行う。<br />
	 * 内部キャッシュを更新し、アウトライン、エラーメッセージの表示を更新する。
	 */
	private void resetParser() {

		try {
			// Without a connection no parser factory can be chosen, so nothing is parsed;
			// listeners are still notified below.
			if (getConnectionProperties() != null) {
				ISourceViewer sourceViewer = getSourceViewer();
				String target = sourceViewer.getDocument().get();
				// Unchanged text returns before listeners are notified. getUtil also updates
				// preText when called elsewhere, so if another caller already parsed this text,
				// the status label and outline are not refreshed here.
				if (preText.equals(target)) {
					// 前回パースと同じ場合は何もしない
					return;
				}
				asyncResetParsedMessage(
						ColorUtil.getColor(ColorNameEnum.NULL), Messages
								.getString("SQLEditor.NOW_PARSING"));
				// The elapsed milliseconds cover getUtil (building and parsing) and the handoff of
				// the outline refresh, and they are formatted into the status message.
				long time = System.currentTimeMillis();
				IProposalableParserUtil pu = getUtil();

				if (outlinePage != null) {
					outlinePage.reset();
				}
				time = System.currentTimeMillis() - time;
				// A null util or a failed parse shows the failure message on the CHANGE color; on
				// success, passing null restores the label's default background.
				if (pu != null && pu.wasParseSuccess()) {
					asyncResetParsedMessage(null, String.format(Messages
							.getString("SQLEditor.PARSE_SUCCESS"), time));
				} else {
					asyncResetParsedMessage(
							ColorUtil.getColor(ColorNameEnum.CHANGE),
							String.format(Messages
									.getString("SQLEditor.PARSE_FAILUER"), time));
				}
			}
			// 状態変更を各UIリスナに通知する
			callListner();
		} catch (Throwable e) {
			// Any failure is printed and logged at trace level, so it never escapes into the
			// executor.
			e.printStackTrace();
			fLogger.trace("", e);

		}
	}

	/**
	 * パースメッセージを表示する。このメソッドは必ずUISubThreadから呼び出されるため、UIスレッドで実行する。<br />
	 * 
	 * @param message
	 */
	private void asyncResetParsedMessage(final Color bg, final String message) {
		// resetParser runs on the executor thread and SWT widgets may only be touched on the UI
		// thread, so the label update is passed to Application.exec.
		Application.exec(new Runnable() {
			public void run() {
				parseMessageLabel.setBackground(bg);
				parseMessageLabel.setText(message);
			}
		});

	}

	/**
	 * 内部キャッシュが無ければ新規作成し、あればキャッシュを返す
	 */
	public synchronized IProposalableParserUtil getUtil() {
		// Synchronized together with getUtil(boolean) on this editor, so a parse from the executor
		// and one from another caller do not interleave.
		return getUtil(false);
	}
	
	private ConnectionProperties getConnectionProperties(){
		return this.myConnectionPropeteis;
	}

	public synchronized IProposalableParserUtil getUtil(boolean force) {
		ConnectionProperties p = getConnectionProperties();
		if (p!= null) {
			ISourceViewer sourceViewer = getSourceViewer();

			String target = sourceViewer.getDocument().get();
			// change is true when the current text equals preText, the text of the last build.
			boolean change = preText.equals(target);
			// The cached parser is reused only when not forced, the text is unchanged and a parser
			// exists; otherwise a new one is built, even for identical text.
			if (!force && (change && fParserUtil != null)) {
				return fParserUtil;
			}
			// preText is recorded before parsing, so if parse throws, resetParser does not retry
			// the same text until it changes.
			preText = target;
			// The parser implementation is chosen by the connection's driver name and receives the
			// connection's DB root resource.
			ProposalParserFactory factory = ProposalParserFactory
					.createFactory(p.getDriverName());

			fParserUtil = factory.createParserUtil(target,
					 p.getDBRootResource());
			fParserUtil.parse();
		}
		// With no connection, this returns whatever parser was cached before, possibly null.
		return fParserUtil;
	}

	/**
	 * 指定した行のエラーノードのリストを取得
	 * 
	 * @param lineNumber
	 *            行番号
	 * @return エラーノードのリスト
	 */
	public List<AbsSimpleNode> getErrorAtLine(int lineNumber) {
		List<AbsSimpleNode> retList = new ArrayList<AbsSimpleNode>();
		// errorNodes must already have been set by the outline page's run.
		for (int i = 0; i < errorNodes.length; i++) {
			IToken token = errorNodes[i].getFirstToken();
			IToken endToken = errorNodes[i].getLastToken();
			int first = token.getBeginLine() - 1;
			int last = endToken.getEndLine();
			if (lineNumber == first) {
				retList.add(errorNodes[i]);
			}
		}
		return retList;
	}





	public int getMaxRowNum() {
		// Reads the spinner, so it must be called on the UI thread after createPartControl.
		return maxRowSpinner.getSelection();
	}

	public void setMaxRowNum(int rownum) {
		// The spinner adjusts values outside 0..1,000,000 to the nearest bound.
		maxRowSpinner.setSelection(rownum);
	}

	/**
	 * SQL編集後、SELECTの実行で流用できるフラグ
	 * 
	 * @param canUpdatableMode
	 */
	public void setCanUpdatableMode(boolean canUpdatableMode) {
		// The key listener clears this flag whenever a letter is typed.
		this.canUpdatableMode = canUpdatableMode;
	}

	public boolean isCanUpdatableMode() {
		return canUpdatableMode;
	}

	public void changed(PropetiesChangeType type, final ConnectionSettingBean bean){
		// For any change type, the combo is refilled, and the previously displayed connection is
		// kept selected and resolved again.
		setConnectionCombo(bean.getDisplayStrings(), 
				connectionCombo.getText());
	}

	/**
	 * parse実行予定 futureオブジェクトをキャンセルする
	 *
	 */
	private void cancelFuture(){
		// cancel(true) interrupts the parse if it is already running; a null or already cancelled
		// future is skipped.
		if(future != null && !future.isCancelled()){
			fLogger.trace("cancel:" + future);
			future.cancel(true);
		}
	}

}
