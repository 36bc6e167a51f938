/*
 * Shows a Zest graph in an SWT shell whose nodes are placed by a hand-written layout algorithm
 * rather than a built-in one. The first firstNodes entities are set out in one row across the top,
 * and the entities after them are stacked in columns, secondNodes[i] of them under top-row entity
 * 1+i. The field currentStep carries the entity index from the row loop into the column loops, so
 * column nodes are taken one after another straight after the row. main creates the five row nodes
 * first and then the 3, 2 and 1 branch nodes, matching the arguments 5 and {3,2,1}, and applies
 * the layout again whenever the shell is resized.
 */
package sample;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphConnection;
import org.eclipse.zest.core.widgets.GraphNode;
import org.eclipse.zest.layouts.LayoutEntity;
import org.eclipse.zest.layouts.algorithms.AbstractLayoutAlgorithm;
import org.eclipse.zest.layouts.dataStructures.InternalNode;
import org.eclipse.zest.layouts.dataStructures.InternalRelationship;

/**
 * 
 * ノードの座標を目的に応じて自由にレイアウトする例．
 *
 */
public class CustomLayout {

	/**
	 * 自作のレイアウトアルゴリズム．
	 */
	static class WisteriaLayoutAlgorithm extends AbstractLayoutAlgorithm{

		private int totalSteps;
		private int currentStep;

		/** 幅のノード数 */
		private int firstNodes;

		/** 各列の高さ方向にあるノード数 */
		private int[] secondNodes;

		/** 余白サイズ */
		private int expandDiv = 80;

		/**
		 * styles goes to the base class; the secondNodes array is stored as given, and its length
		 * is the number of columns.
		 */
		public WisteriaLayoutAlgorithm(int styles, int firstNodes, int[] secondNodes){
			super(styles);
			this.firstNodes = firstNodes;
			this.secondNodes = secondNodes;
		}

		/** 
		 * 有効な構成かをチェックする．
		 */
		protected boolean isValidConfiguration(boolean asynchronous, boolean continuous){
			return true;
		}


		/**
		 * 各発展系の子要素数を返します。
		 */
		private int numOfChildren(){
			return 3;
		}

		/**
		 * ノードの座標を計算します。<br/>
		 * 先頭の firstNodes 個のノードを横に並べ、<br/>
		 * 続くノードを secondNodes の数ずつ各列の下に縦に並べます。<br/>
		 */
		protected void applyLayoutInternal(InternalNode[] entitiesToLayout,
				InternalRelationship[] relationshipsToConsider,
				double boundsX, double boundsY, double boundsWidth,
				double boundsHeight) {

			// 余白分だけ領域を広げる
			boundsHeight += expandDiv; 
			// Both axes grow by expandDiv (80), so a 420-wide area is treated as 500 wide.
			boundsWidth += expandDiv;



			totalSteps  = entitiesToLayout.length;

			// With 500 width and 5 row nodes, distanceX is 100 and the row sits at x = 0, 100,
			// 200, 300, 400.
			double distanceX = boundsWidth / firstNodes ;
			double distanceY = boundsHeight / numOfChildren();

			int xLocation = 0;
			int yLocation = 0;

			fireProgressStarted(totalSteps);

			// 先頭のノードを横に並べる
			for (currentStep = 0; currentStep < firstNodes; ) {
				
				// 位置の設定.
				LayoutEntity layoutEntity = entitiesToLayout[currentStep].getLayoutEntity();
				layoutEntity.setLocationInLayout(xLocation, yLocation);

				// The cast drops the fraction at each step, so a spacing of 100.8 gives 100, 200,
				// 300 and the lost part builds up.
				xLocation = (int) (xLocation + distanceX );

				fireProgressEvent(currentStep, totalSteps);
				currentStep++;
			}

			// maxStep is the tallest column, so every column shares the same vertical spacing.
			int maxStep = 0;
			for(int i = 0 ; i  < secondNodes.length ;i++){
				if(maxStep < secondNodes[ i ]  ){
					maxStep = secondNodes[ i ];
				}
			}

			// 残りのノードを対応する列の下に縦に並べる
			for(int i = 0 ; i  < secondNodes.length ;i++){
				// Columns hang under entity 1+i, so the first row node gets no column; the
				// entities must number at least firstNodes plus the sum of secondNodes, and
				// secondNodes.length must be less than firstNodes.
				LayoutEntity refEntity = entitiesToLayout[1 + i].getLayoutEntity();

				// The column copies its anchor's x so its nodes line up directly beneath it.
				xLocation = (int) refEntity.getXInLayout() ;
				// With maxStep 3 and a height of 320, distanceY is 80 and column nodes go at y =
				// 80, 160, 240, leaving y = 0 to the row.
				distanceY = boundsHeight/(maxStep+1);
				yLocation = (int) distanceY;

				for(int j = 0 ; j  < secondNodes[ i ] ;j++){

					// 位置の設定.
					LayoutEntity layoutEntity = entitiesToLayout[currentStep].getLayoutEntity();
					layoutEntity.setLocationInLayout(xLocation, yLocation);

					yLocation = (int) (yLocation + distanceY );

					fireProgressEvent(currentStep, totalSteps);
					currentStep++;
				}
			}

			fireProgressEnded(totalSteps);

		}


		protected int getCurrentLayoutStep() {
			return 0;
		}

		/**
		 * totalSteps is set only in applyLayoutInternal, so this is 0 before the first layout.
		 */
		protected int getTotalNumberOfLayoutSteps() {
			return totalSteps;
		}

		protected void postLayoutAlgorithm(
				InternalNode[] entitiesToLayout,
				InternalRelationship[] relationshipsToConsider) {

		}
		List<InternalNode> firstList = new ArrayList<InternalNode>();
		Map<InternalNode, List<InternalNode> > secondMap = new HashMap<InternalNode, List<InternalNode>>();

		protected void preLayoutAlgorithm(
				InternalNode[] entitiesToLayout,
				InternalRelationship[] relationshipsToConsider, double x,
				double y, double width, double height) {



		}

		public void setLayoutArea(double x, double y, double width,
				double height) {

		}			
	}

	public static void main(String[] args) {
		Display d = new Display();
		Shell shell = new Shell(d);
		shell.setText("Custom Layout Example");
		shell.setLayout(new FillLayout());
		shell.setSize(500, 300);

		//Graphウィジェットを作成：
		final Graph g = new Graph(shell, SWT.NONE);

		//ツリーの作成
		GraphNode start = new GraphNode(g, SWT.NONE, "start");
		GraphNode node1 = new GraphNode(g, SWT.NONE, "node1-0");
		GraphNode node2 = new GraphNode(g, SWT.NONE, "node2-0");
		GraphNode node3 = new GraphNode(g, SWT.NONE, "node3-0");
		GraphNode end = new GraphNode(g, SWT.NONE, "end");

		new GraphConnection(g, SWT.NONE, start, node1);
		new GraphConnection(g, SWT.NONE, node1, node2);
		new GraphConnection(g, SWT.NONE, node2, node3);
		new GraphConnection(g, SWT.NONE, node3, end);

		GraphNode node1_1 = new GraphNode(g, SWT.NONE, "node1-1");
		GraphNode node1_2 = new GraphNode(g, SWT.NONE, "node1-2");
		GraphNode node1_3 = new GraphNode(g, SWT.NONE, "node1-3");
		new GraphConnection(g, SWT.NONE, node1, node1_1);
		new GraphConnection(g, SWT.NONE, node1_1, node1_2);
		new GraphConnection(g, SWT.NONE, node1_2, node1_3);

		GraphNode node2_1 = new GraphNode(g, SWT.NONE, "node2-1");
		GraphNode node2_2 = new GraphNode(g, SWT.NONE, "node2-2");
		GraphNode node3_1 = new GraphNode(g, SWT.NONE, "node3-1");
		new GraphConnection(g, SWT.NONE, node2, node2_1);
		new GraphConnection(g, SWT.NONE, node2_1, node2_2);

		new GraphConnection(g, SWT.NONE, node3, node3_1);


		//shellのサイズが変更されたらレイアウトを再生成する
		shell.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// A new layout is started only if none is running, so repeated resize events do
				// not start a layout in the middle of another.
				if (!g.getLayoutAlgorithm().isRunning()) {
					g.applyLayout();
				}
			}
		});

		//カスタムレイアウトの設定
		g.setLayoutAlgorithm(new WisteriaLayoutAlgorithm(SWT.NONE,5, new int[]{3,2,1} ), true);

		shell.open();

		// The SWT event loop runs until the shell is disposed, sleeping whenever there are no
		// events to dispatch.
		while (!shell.isDisposed()) {
			while (!d.readAndDispatch())
				d.sleep();
		}
	}
}
