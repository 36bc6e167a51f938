/*
 * Shows the tables of a schema as a Zest graph of UML-like boxes and lets the user cycle through
 * layout algorithms. createPartControl builds the graph, a status label and a toolbar action.
 * setInput only stores the Schema. reset then rebuilds one node per table from createClassFigure1,
 * links tables by their non-foreign-key connections, applies a spring layout and resizes the
 * shell. The toolbar action calls switchLayout, which advances a static index shared by every
 * instance. createPartControl must run before reset or switchLayout, because both use graph and
 * layoutName.
 */
package hiro.yoshioka.ui.view;

import hiro.yoshioka.gef.autolayout.TableFigure;
import hiro.yoshioka.gef.model.AbstractConnectionModel;
import hiro.yoshioka.gef.model.Column;
import hiro.yoshioka.gef.model.FkConnectionModel;
import hiro.yoshioka.gef.model.Schema;
import hiro.yoshioka.gef.model.Table;
import hiro.yoshioka.sql.resource.xml.DBColumnValue;
import hiro.yoshioka.sql.resource.xml.DBTableValue;
import hiro.yoshioka.util.SQLDataType;
import hiro.yoshioka.wolfdbmanager.resource.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.draw2d.IFigure;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphConnection;
import org.eclipse.zest.core.widgets.GraphNode;
import org.eclipse.zest.core.widgets.IContainer;
import org.eclipse.zest.layouts.LayoutStyles;
import org.eclipse.zest.layouts.algorithms.AbstractLayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.GridLayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.RadialLayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.SpringLayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.TreeLayoutAlgorithm;

/**
 * <p>
 * DB内の各テーブル定義を、自動で設置します。
 * </p>
 * 
 */
public class TableListLayoutViewer extends ViewPart {

	public static final String ID = "TableListLayoutViewerID";

	Log fLogger = LogFactory.getLog(this.getClass());

	Schema schema;

	/**
	 * Keyed by Table so that connections can look up the node at each end; it stays null until
	 * reset runs with a schema set.
	 */
	HashMap<Table, GraphNode> map;

	Label layoutName;

	private Graph graph;

	/**
	 * The constructor hands the TableFigure to GraphNode as the node's data, and
	 * createFigureForModel returns that data as the drawn figure, so the node draws the table box
	 * instead of a default label.
	 */
	static class UMLNode extends GraphNode {

		IFigure customFigure = null;

		public UMLNode(IContainer graphModel, int style, IFigure figure) {
			super(graphModel, style, figure);
		}

		protected IFigure createFigureForModel() {
			return (IFigure) this.getData();
		}
	}

	/**
	 * テーブルとグラフノードの対応を返します。
	 * 
	 * @return
	 */

	public HashMap<Table, GraphNode> getLayoutInfo() {
		return map;
	}
	
	
	/**
	 * The caller's Point is changed in place. Errors while building are only printed, and the
	 * shell is resized even when schema is null or building fails.
	 */
	public void reset( Point viewerSize ) {
		
		fLogger.warn("reset:"+schema);

		try {
			
			if( schema!=null ) {

				// Old nodes are disposed before the map is replaced, so repeated resets do not
				// leave earlier nodes in the graph.
				if (map != null) {
					for (GraphNode old : map.values()) {
						old.dispose();
					}
				}
				map = new HashMap<Table, GraphNode>();

				List<Table> tlist = schema.getTables();

				for (int i = 0; i < tlist.size(); i++) {

					Table table = tlist.get(i);
					TableFigure n = createClassFigure1( table.getDBTable() );

					// 　要素作成
					GraphNode n1 = new UMLNode(graph, SWT.NONE, n);

					map.put(table, n1);
				}

				// Edges are built in a second pass because both end nodes must already be in the
				// map.
				for (int i = 0; i < tlist.size(); i++) {

					Table table = tlist.get(i);
					ArrayList<Column> cl = table.getColumns();

					for (int j = 0; j < cl.size(); j++) {
						Column column = cl.get(j);

						List<AbstractConnectionModel> scList = column
								.getSourceConnectionList();

						for (int k = 0; k < scList.size(); k++) {
							AbstractConnectionModel model = scList.get(k);
							Table targetTable = model.getTarget()
									.getParent();
							
							// 外部キーの接続は描画しない
							if(!(model instanceof FkConnectionModel)){
								GraphConnection gc = new GraphConnection(graph,
										SWT.NONE, map.get(table),
										map.get(targetTable));
								gc.setWeight(0);
							}
						}
					}
				}
				// configure the graph with prototype algorithm

				graph.setLayoutAlgorithm(new SpringLayoutAlgorithm(
						LayoutStyles.NO_LAYOUT_NODE_RESIZING), true);
				
				// layoutIndex is not reset here, so the next switchLayout advances from whatever
				// index was last used, not from the spring entry.
				layoutName.setText("LAYOUT:" + SpringLayoutAlgorithm.class.getName() );	
				
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Example: a viewerSize of 400x300 gives a shell of 420x320.
		viewerSize.x= viewerSize.x + 20;
		viewerSize.y= viewerSize.y + 20;
		
		getViewSite().getShell().setSize(viewerSize);

	}

	/**
	 * クラス図を作成します。
	 * 
	 * @param tableModel
	 * @return
	 */
	public static TableFigure createClassFigure1( DBTableValue tableModel ) {

		Image image = null;

		// The checks run in order, so an object flagged as both view and table gets the view icon;
		// anything unflagged falls back to the table icon.
		if (tableModel.isType_view()) {
			image = ImageManager.getImage("dbresource/04view.gif");
		} else if (tableModel.isType_function()) {
			image = ImageManager.getImage("dbresource/08function.gif");
		} else if (tableModel.isType_table()) {
			image = ImageManager.getImage("dbresource/03table.gif");
		} else if (tableModel.isType_procedure()) {
			image = ImageManager.getImage("dbresource/06procedure.gif");
		} else {
			image = ImageManager.getImage("dbresource/03table.gif");
		}

		// class label of the class figure
		org.eclipse.draw2d.Label classLabel1 = new org.eclipse.draw2d.Label(tableModel
				.getNameWithComment(20), image);

		TableFigure classFigure = new TableFigure(classLabel1);

		DBColumnValue[] cols = tableModel.getColumns();

		// Every column gets an icon image chosen by its data type.
		for (int j = 0; j < cols.length; j++) {
			// Date, date-time and time types are tested before string and numeric types; any other
			// type gets the generic column icon.
			SQLDataType dataType = cols[j].getType();

			if (dataType.isDateOrDateTimeOrTime()) {
				image = ImageManager.getImage("dbresource/50date.gif");
			} else if (dataType.isString()) {
				image = ImageManager.getImage("dbresource/51label.gif");
			} else if (dataType.isNumerics()) {
				image = ImageManager.getImage("dbresource/53number.gif");
			} else {
				image = ImageManager.getImage("dbresource/54column.gif");
			}

			// 主キー列は属性区画、それ以外はメソッド区画に置く
			if ( cols[j].isPkey() ) {
				org.eclipse.draw2d.Label lb = new org.eclipse.draw2d.Label(cols[j].getNameWithComment(20), image);
				classFigure.getAttributesCompartment().add(lb);

			} else {
				org.eclipse.draw2d.Label lb = new org.eclipse.draw2d.Label(cols[j].getNameWithComment(20), image);
				classFigure.getMethodsCompartment().add(lb);

			}
		}

		classFigure.setSize(-1,-1);
		return classFigure;

	}	

	/**
	 * パーツのメイン画面を構築します。
	 */

	@Override
	public void createPartControl(Composite parent) {
		
		fLogger.warn("create:"+schema);

		parent.setLayout(new GridLayout());

		// The graph takes all remaining space and the layout label sits below it at full width.
		graph = new Graph(parent, SWT.NONE);
		graph.setLayoutData(new GridData(GridData.FILL_BOTH));
		graph.setConnectionStyle(2);

		layoutName = new Label(parent, SWT.NONE);
		layoutName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		getViewSite().getActionBars().getToolBarManager().add(
				new Action("Switch layout", ImageManager.getImageDescriptor("action/90layout.gif")) {
					public void run() {
						switchLayout();
					}
				});

	}

	public void setInput(Schema schema2) {
		
		fLogger.warn("schema:"+schema2);
		
		// Nothing is redrawn here; the new schema appears only after reset is called.
		this.schema = schema2;

	}

	/**
	 * Starts at 0, the spring entry, which matches the algorithm reset applies.
	 */
	static int layoutIndex = 0;

	/**
	 * These instances are static, so all views share the same algorithm objects.
	 */
	static final AbstractLayoutAlgorithm[] algorithms = {
			new SpringLayoutAlgorithm(LayoutStyles.NO_LAYOUT_NODE_RESIZING),
			new TreeLayoutAlgorithm(LayoutStyles.NO_LAYOUT_NODE_RESIZING),
			new RadialLayoutAlgorithm(LayoutStyles.NO_LAYOUT_NODE_RESIZING),
			new GridLayoutAlgorithm(LayoutStyles.NO_LAYOUT_NODE_RESIZING) };

	public void switchLayout() {

		try {
			// Example: at index 3 the increment gives 4, which equals the length, so it wraps to 0
			// and the spring layout comes next.
			layoutIndex++;

			if (algorithms.length <= layoutIndex) {
				layoutIndex = 0;
			}

			graph.setLayoutAlgorithm(algorithms[layoutIndex], true);

			layoutName.setText("LAYOUT:" + algorithms[layoutIndex].getClass().getName() );

			// update forces the label and graph to repaint now rather than waiting for the event
			// loop.
			layoutName.update();
			
			graph.update();

		} catch (Exception e) {
			// On failure the index has already moved, so the label and the applied layout may not
			// match.
			e.printStackTrace();
		}
	}

	/**
	 * @see org.eclipse.ui.part.ViewPart#setFocus()
	 */
	
	public void setFocus() {
	}
}
