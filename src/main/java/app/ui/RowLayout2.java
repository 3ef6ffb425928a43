package app.ui;

import java.awt.Rectangle;
import java.util.Vector;

public class RowLayout2 {
    public int maxLeading=0;
    public int totalWidth=0;
    public int maxDescent=0;
    public int maxHeight=0;
    public Vector items;
    public Layoutable[] cells;
    public int count;

    public RowLayout2(){
        items=new Vector();
    }

    /**
     * Must run before arrange, allSpaces or the isTab and isNewline checks, because those read cells and
     * count from the last measurement.
     */
    public void measure(){
        totalWidth=0;
        maxHeight=0;
        maxDescent=0;
        maxLeading=0;
        count=items.size();
        cells=new Layoutable[count];
        for(int i=0;i<count;i++){
            cells[i]=(Layoutable)items.elementAt(i);
            totalWidth+=cells[i].getBounds().width;
            maxHeight=Math.max(maxHeight, cells[i].getBounds().height);
            maxDescent=Math.max(maxDescent, cells[i].getDescent());
            maxLeading=Math.max(maxLeading, cells[i].getLeading());
        }
    }

    public Layoutable arrange(int x, Rectangle row, int baseY, int descent, int leading, int align){
        // Each cell is bottom-aligned to the row's lower edge and placed left to right; for
        // example, widths 10 and 20 starting at x=5 land at x=5 and x=15.
        int baseline=row.y+row.height;
        for(int i=0;i<count;i++){
            Rectangle bounds=cells[i].getBounds();
            int cellY=baseline-bounds.height;
            bounds.y=cellY;
            cells[i].setBaseline(baseline-descent-leading);
            bounds.x=x;
            x+=bounds.width;
            // The cells are released after placement, so measure must run again before cells is
            // read.
            cells[i] = null;
        }
        // items must not be empty here, or elementAt(-1) throws.
        Layoutable last=(Layoutable)items.elementAt(items.size()-1);
        items.removeAllElements();
        return last;
    }

    /**
     * Stops at the first cell that is not a space; it returns true when there are no cells.
     */
    public boolean allSpaces(){
        for(int i=0;i<count;i++){
            if(!cells[i].isSpace()){
                return false;
            }
        }
        return true;
    }

    public boolean isTab(){
        return count==1&&cells[0].isTab();
    }

    public boolean isNewline(){
        return count==1&&cells[0].isNewline();
    }
}
