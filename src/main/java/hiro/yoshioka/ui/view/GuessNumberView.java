/*
 * Shows a number trick in an Eclipse view: instructions, a chart pairing every number from 00 to
 * 99 with a symbol, and a button that reveals the symbol. The reader picks a two-digit number and
 * subtracts its digit sum, which always gives a multiple of 9 (51 - 6 = 45). Every multiple of 9
 * on the chart shows the symbol at index fix, chosen once per view. The canvas paint listener
 * switches on mode: mode 1 draws a chart image built on the first paint, and the button sets mode
 * 2, blanks the canvas and writes the symbol into the text.
 */
package hiro.yoshioka.ui.view;

import hiro.yoshioka.util.StringUtil;

import java.text.DecimalFormat;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class GuessNumberView extends ViewPart{
    protected transient Log fLogger = LogFactory.getLog(getClass());
    Canvas fCanvas;
   // display charactor
   public static char[] DISPLAY_CHAR;
   static{

       DISPLAY_CHAR = new char[]{
           '\u2642',     //1
           '\u2640',     //2          
           '\u00A2',     //3
           '\uFF03',     //4
           '\u266A',     //5
           '\uFF0A',     //6
           '\uFF20',     //7
           '\u00A7',     //8
           '\u2606',     //9
           '\u03C8'      //10
       };
   }
   /**
    * Indexed in parallel with DISPLAY_CHAR, one entry per symbol; each value is passed to
    * getSystemColor to color that symbol's cells.
    */
   public static int[] colors = {2,9,6,12,4,8,5,15,3,11};
   /**
    * Pads to two digits, so 5 is drawn as "05".
    */
   static final DecimalFormat formatter = new DecimalFormat("00");
    Random rand = new Random();
    /**
     * Fixed for the life of this view, in the range 0 to DISPLAY_CHAR.length - 1.
     */
    int fix = rand.nextInt(DISPLAY_CHAR.length);
    public static final String ID = "GuessNumberViewID";
    /**
     * 1 draws the chart and 2 draws the blank answer; only the button changes it.
     */
    int mode = 1;
    public static final String[] message = new String[]{
        "Choose any two digit number, add together both digits and then subtract the total " +
                "from your original number.",
                "","When you have the final number look it up on the chart and find the relevant " +
                "symbol.","","For example if you choose 51:5+1=6 , 51 - 6 = 45 the symbols is...",    
                "I'll show you the symbol. you are thinking of ..."	           
    };
    Image image;
    /**
     * This is a callback that will allow us
     * to create the viewer and initialize it.
     */
    public void createPartControl(Composite parent) {
        try{
            parent.setLayout(new GridLayout());
            final Text t = new Text(parent, SWT.MULTI);
            // Joins the message entries with line separators, so each empty entry becomes a blank
            // line.
            for(int i=0;i<message.length;++i){
                if(i>0){
                    t.setText((t.getText() + StringUtil.LINE_SEPARATOR ));
                }
                t.setText(t.getText() + message[i]);
            }
            t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            fCanvas = new Canvas(parent,SWT.NONE);
            fCanvas.setLayoutData(new GridData(GridData.FILL_BOTH));
            fCanvas.addPaintListener(new PaintListener(){
                public void paintControl(PaintEvent e) {
                    switch(mode){
                    case 1:
                        second(e);
                        break;
                    case 2:
                        answer(e);
                        break;
                    default:
                        break;

                    }
                }
            });
            final Button bt = new Button(parent,SWT.PUSH);
            bt.setText("the symbol is ...");
            bt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            bt.addSelectionListener(new SelectionAdapter(){
                public void widgetSelected(SelectionEvent e) {
                    // Disabling the button means the reveal happens only once.
                    bt.setEnabled(false);
                    mode = 2;
                    // Repaints the canvas, which now runs answer because mode is 2.
                    fCanvas.redraw();
                    t.setText("The symbol is " + DISPLAY_CHAR[fix]);
                }      
            });
        }catch (RuntimeException e) {
            e.printStackTrace();
        }
    }  
    private void answer(PaintEvent e){
       // Fills with the GC's background color, which covers the chart.
       e.gc.fillRectangle(0,0,e.width,e.height);
    }
    private void init(PaintEvent e){
        int width = fCanvas.getBounds().width;
        int height = fCanvas.getBounds().height;
        // The image is at least 500 by 200 even if the canvas is smaller. Its size is fixed at the
        // first paint, so later resizes do not rebuild it.
        if(width<500){
            width = 500;
        }
        if(height<200){
            height = 200;
        }
        image = new Image(e.display,width,height);
        GC gc = new GC(image); 
        // Five rows of 20 cells give num 0 to 99; e.g. 45 sits at row 2, column 5, drawn at x 175,
        // y 48.
        for(int y=0,num=0;y<5;++y){
            for(int i=0;i<20;++i,++num){
                int index = 0;
                final StringBuffer buf = new StringBuffer(formatter.format(num));
                // multiples of 9 always show the symbol to be guessed
                if(num % 9 ==0){
                    // Zero also counts as a multiple of 9 here.
                    index = fix;
                }else{                     
                    // The random pick can also land on fix, so the symbol may appear on other
                    // numbers too.
                    index = rand.nextInt(DISPLAY_CHAR.length);
                }
               buf.append(":" + DISPLAY_CHAR[index]); 
               gc.setForeground(gc.getDevice().getSystemColor(colors[index]));
               gc.drawString(buf.toString(),35 * i,16 * (y+1));
                // Stops the row once 99 is drawn, the last two-digit number.
                if(num>=99){
                    break;
                }
            }
        }        
        // Only the GC is released; the image stays in the field for later paints.
        gc.dispose();
    }
    private void second(PaintEvent e){        
        // The chart is built only once, so the random symbols stay the same across repaints.
        if(image == null){
            init(e);
        }
        e.gc.drawImage(image,0,0);
    }
    @Override
    public void setPartName(String partName) {
        super.setPartName(partName);
    }
    /**
     * Passing the focus request to the viewer's control.
     */
    public void setFocus() {
        fCanvas.setFocus();
    }
}
