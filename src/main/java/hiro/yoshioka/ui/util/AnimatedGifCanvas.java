/*
 * Shows a GIF on a canvas. The constructor loads every frame with ImageLoader, and the paint
 * listener draws only the first frame. startAnimation submits an AnimationThread task to a
 * single-thread executor; the task layers frames in an off-screen image and copies each result
 * onto the canvas. The task and the control share isRunning, image and canvasGC, and the loop runs
 * until isRunning is cleared by stopAnimation, dispose or closing the shell. Closing the shell
 * also shuts the executor down, so a later startAnimation is rejected by the executor.
 */
package hiro.yoshioka.ui.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 *         アニメ画像表示用クラスです
 */
public class AnimatedGifCanvas extends Canvas{
	
	protected Log fLogger = LogFactory.getLog(getClass());
	
	int imageNumber;
	
	/**
	 * Standalone test window with a canvas and Start and Stop buttons that call startAnimation and
	 * stopAnimation; the loop dispatches events until the shell is disposed.
	 */
	public static void main(String[] args){
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("GIFCanvasTest");
		shell.setLayout(new GridLayout(3, false));
		
		//アニメーション画像＋スレッド変数の準備
		final AnimatedGifCanvas gifc1 = new AnimatedGifCanvas(shell, "D:/hoge/rajikon.gif");
		
		//アニメーション開始ボタン
		Button startButton1 = new Button(shell, SWT.PUSH);
		startButton1.setText("Start");
		startButton1.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e){
				gifc1.startAnimation();
			}
		});
		
		//アニメーション停止ボタン
		Button stopButton1 = new Button(shell, SWT.PUSH);
		stopButton1.setText("Stop");
		stopButton1.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e){
				gifc1.stopAnimation();
			}
		});

		shell.pack();
		shell.open();
		
		//イベントループ
		while(!shell.isDisposed()){
			if(!display.readAndDispatch())display.sleep();
		}
		
		display.dispose();
	}
	
	/**
	 * アニメーション実行中フラグ
	 */
	private boolean isRunning = false;

	/**
	 * GIF画像読み込み用変数
	 */
	private ImageLoader loader;

	/**
	 * Canvas用GC
	 */
	private GC canvasGC;
	/**
	 * Display
	 */
	private Display display;
	
	/**
	 * GIF画像自体の横幅
	 */
	private int width;
	
	/**
	 * GIF画像自体の縦幅
	 */
	private int height;

	/**
	 * アニメーション用スレッドの実行サービス
	 */
	ExecutorService executor = Executors.newSingleThreadExecutor();
	Future future;
	ImageData imageDataArray[];
	Image image;
	Image initialImage;
	
	/**
	 * コンストラクタ
	 * @param parent
	 * @param filename
	 */
	public AnimatedGifCanvas(Composite parent, String filename){
		super(parent, SWT.NONE);
		loader = new ImageLoader();
		
		//ここまでで、全アニメGIF画像の入ったImageData配列を読み込んでいる
		imageDataArray = loader.load(filename);


		// Logical screen size of the GIF, not of a single frame; it sizes the painted area, the
		// off-screen buffer and computeSize.
		width = loader.logicalScreenWidth;
		height = loader.logicalScreenHeight;
		display = parent.getDisplay();
		setBackground(parent.getBackground());
		// Long-lived GC on the canvas itself, used by the animation task to copy each finished
		// frame; released in dispose.
		canvasGC = new GC(this);
		// Static image of the first frame, repainted by the paint listener whenever the canvas
		// needs redrawing, independent of the animation.
		initialImage = new Image(display, loader.data[0]);
		addPaintListener(new PaintListener() {

			public void paintControl(PaintEvent e) {
				e.gc.setBackground(getBackground());
				e.gc.fillRectangle(0, 0, width, height);
				e.gc.drawImage(initialImage, 0, 0);
			}

		});
		Shell shell = parent.getShell();
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				// Clears the flag so a running loop ends after its current sleep, and stops the
				// executor from taking new tasks; doit stays true so the shell still closes.
				isRunning = false;
				executor.shutdown();
				e.doit = true;
			}
		});
	}

	//アニメーション用スレッドの実態
	class AnimationThread extends Thread {
		@Override
		public void run() {
			// Off-screen buffer the size of the logical screen, filled with the canvas background;
			// frames are layered here before each copy to the canvas.
			Image offScreenImage = new Image(
					display, loader.logicalScreenWidth, loader.logicalScreenHeight);
		    final GC offScreenImageGC = new GC(offScreenImage);
		    
		    Color bgcolor = canvasGC.getBackground();
		    offScreenImageGC.setBackground(bgcolor);
		    offScreenImageGC.fillRectangle(0, 0, loader.logicalScreenWidth, loader.logicalScreenHeight);
	        
		    try {
		        int imageDataIndex = 0;
		        ImageData imageData = imageDataArray[imageDataIndex];
		        if ((image != null) && (!image.isDisposed())) {
		        	image.dispose();
		        }
		        image = new Image(display, imageData);
		        // Each frame is drawn at its own x and y offset within the logical screen, since a
		        // GIF frame may cover only part of it.
		        offScreenImageGC.drawImage(image,
		                0,
		                0,
		                imageData.width,
		                imageData.height,
		                imageData.x,
		                imageData.y,
		                imageData.width,
		                imageData.height
		                );

		        int repeatCount = loader.repeatCount;
		        while(isRunning) {
		            
		            // Before the next frame is drawn, the current frame's area is handled by its
		            // disposal method: background fill clears it, fill-previous redraws the
		            // current frame image over it, and other methods leave the buffer as it is.
		            switch (imageData.disposalMethod) {
		                case SWT.DM_FILL_BACKGROUND:
		                    Color rgb = null;
		                    offScreenImageGC.setBackground(
		                            rgb!=null ? rgb
		                                      : bgcolor
		                            );
		                    offScreenImageGC.fillRectangle(
		                            imageData.x,
		                            imageData.y,
		                            imageData.width,
		                            imageData.height
		                            );
		                    break;
		                case SWT.DM_FILL_PREVIOUS:
		                    offScreenImageGC.drawImage(image,
		                            0,
		                            0,
		                            imageData.width,
		                            imageData.height,
		                            imageData.x,
		                            imageData.y,
		                            imageData.width,
		                            imageData.height
		                            );
		                    break;
		            }

		            // Wraps back to the first frame: with 4 frames the index runs 0, 1, 2, 3, 0
		            // and so on.
		            imageDataIndex = (imageDataIndex + 1)%(imageDataArray.length);
		            imageData = imageDataArray[imageDataIndex];
		            // Only one frame Image is held at a time; the previous one is released before
		            // the next is created.
		            if ((image != null) && (!image.isDisposed())) {
		            	image.dispose();
		            }
		            image = new Image(display, imageData);			            
		            offScreenImageGC.drawImage(image,
		                    0,
		                    0,
		                    imageData.width,
		                    imageData.height,
		                    imageData.x,
		                    imageData.y,
		                    imageData.width,
		                    imageData.height
		                    );
		            
		            canvasGC.drawImage(offScreenImage, 0, 0);
		            
		            try {
		                // GIF delays are in hundredths of a second, and the two adjustments set a
		                // floor of 30 ms. A delay of 0 gives 0, then 30. A delay of 2 gives 20,
		                // then 30. A delay of 1 gives 10, then 40. A delay of 5 stays at 50.
		                int ms = imageData.delayTime*10;
		                
		                if (ms < 20)ms += 30;
		                if (ms < 30) ms += 10;
		                
		                Thread.sleep(ms);
		            } catch (InterruptedException e) {
		            }

		            if (imageDataIndex == imageDataArray.length-1){
		            	repeatCount--;
		            }
		        }
		    } catch(Throwable ex) {
		    	fLogger.warn(ex);
		    } finally {
		    	// Releases the buffer, its GC and the last frame image whether the loop ended
		    	// normally or through an exception.
		    	if ((offScreenImage != null) && (!offScreenImage.isDisposed())) {
		    		offScreenImage.dispose();
		    	}
		    	if ((offScreenImageGC != null) && (!offScreenImageGC.isDisposed())) {
		    		offScreenImageGC.dispose();
		    	}
		    	if ((image != null) && (!image.isDisposed())) {
		    		image.dispose();
		    	}
		    }
		}
	}

	/**
	 * アニメーション開始のメソッド
	 */
	public synchronized void startAnimation(){
		// Prevents a second task from being submitted while one is marked running.
		if (isRunning) {
			return;
		}
		isRunning = true;
		future = executor.submit(new AnimationThread());
	}
	   
	/**
	 * アニメーション停止のメソッド
	 */
	public synchronized void stopAnimation(){
		fLogger.fatal(" stoppp.");
		// cancel(false) does not interrupt a task already running, so it ends at its next
		// isRunning check, after the current frame's sleep.
		isRunning = false;
		if ((future != null) && (!future.isCancelled())) {
			future.cancel(false);
		}
	}

	@Override
	public synchronized void dispose() {
		isRunning = false;
		if (image != null) {
			image.dispose();
		}
		if (canvasGC != null) {
			canvasGC.dispose();
		}
		initialImage.dispose();
		super.dispose();
	}
	   
	/**
	 * 表示する際のサイズを調整するメソッド
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed){
		// Hints are ignored; the preferred size always comes from the GIF's logical screen size.
		return super.computeSize(width, height, changed);
	}

}
