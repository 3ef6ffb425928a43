package app.ui;

import java.awt.Rectangle;
import java.util.Vector;

/*
  class which holds all items of a row, and stores the rows height

 */
public class RowLayout {
    private Vector items;
    private Rectangle area;
    private int maxDescent;
    private int maxLeading;
    private int count;
    private final byte ALIGN_LEFT = 0;
    private final byte ALIGN_RIGHT = 1;
    private final byte ALIGN_CENTER = 2;
    private final byte ALIGN_JUSTIFY = 3;

    public RowLayout(Rectangle area) {
        maxDescent = 0;
        maxLeading = 0;
        count = 0;
        items = new Vector();
        this.area = area;
    }

    /**
     * add an item to this row
     * @param item the item to add
     */
    public void addItem(RowLayout2 item) {
        // maxDescent and maxLeading collect the largest values of the items. Both are
        // passed to every arrange call.
        items.addElement(item);
        maxDescent = Math.max(maxDescent, item.maxDescent);
        maxLeading = Math.max(maxLeading, item.maxLeading);
        ++count;
    }

    /**
     * Single use: items are cleared and area is nulled afterwards. area.height is written into the
     * caller's Rectangle. Returns the result of the last arrange call that assigns record.
     */
    public Layoutable layout(byte ALIGN, int height, int baseline) {
        Layoutable record = null;
        area.height = height;
        if(ALIGN==ALIGN_JUSTIFY) {
            // fall back to left alignment if the last cell of the last box is a newline
            RowLayout2 lbox = (RowLayout2)items.elementAt(items.size()-1);
            if(lbox.cells[lbox.cells.length-1].isNewline())
                ALIGN = ALIGN_LEFT;
        }
        switch(ALIGN) {
            case ALIGN_LEFT: {
                // compute a rectangle for each rectbox
                int x = area.x;
                for(int i=0; i<count; ++i) {
                    RowLayout2 box = (RowLayout2)items.elementAt(i);
                    record = box.arrange(x, area, baseline, maxDescent, maxLeading,0);
                    x += box.totalWidth;
                }
            }
            break;
            case ALIGN_RIGHT: {
                // Starts at the right edge of the area and steps left by each box width.
                int x = area.x+area.width;
                // compute a rectangle for each rectbox
                for(int i=count-1; i>=0; --i) {
                    RowLayout2 box = (RowLayout2)items.elementAt(i);
                    x -= box.totalWidth;
                    record = box.arrange(x, area, baseline, maxDescent, maxLeading,0);
                }
            }
            break;
            case ALIGN_CENTER: {
                // show recordboxes centered
                int sum = 0;
                for(int i=0; i<count; ++i)
                    sum += ((RowLayout2)items.elementAt(i)).totalWidth;
                // With a width of 100 and boxes totalling 60, x starts at area.x + 20. If the
                // boxes are wider than the area, x starts left of it.
                int x = area.x + (area.width-sum)/2;
                // compute a rectangle for each box
                for(int i=0; i<count; ++i) {
                    RowLayout2 box = (RowLayout2)items.elementAt(i);
                    record = box.arrange(x, area, baseline, maxDescent, maxLeading,0);
                    x += box.totalWidth;
                }
            }
            break;
            // Example: widths 20, 30 and 10, width 100, no all-space boxes. Then last = 3, sum = 60
            // and dif = 20. The boxes start at 0, 40 and 90, so the last one ends at the right
            // edge.
            case ALIGN_JUSTIFY: {
                // spread the boxes so that the last one ends at the right side
                int sum = 0;
                int last = 0; // number of boxes up to the last one that is not all spaces
                boolean empty = false;
                for(int i=count-1; i>=0; --i) {
                    RowLayout2 box = (RowLayout2)items.elementAt(i);
                    if(empty || !box.allSpaces()) {
                        empty = true;
                        last++;
                        sum += box.totalWidth;
                    }
                }
                for(int i=0; i<count; ++i) {
                    RowLayout2 box = (RowLayout2)items.elementAt(i);
                    if(box.allSpaces())
                        sum -= box.totalWidth;
                    else
                        break;
                }
                // The gap is kept as a float and rounded per box, so fractional spacing does not
                // accumulate as rounding error.
                float dif = last>1 ? (area.width-sum)/(last-1.0f) : 0;
                float x = area.x;
                boolean space = false;
                boolean second = false;
                for(int i=0; i<last; ++i) {
                    RowLayout2 box = (RowLayout2)items.elementAt(i);
                    if(!second && box.allSpaces())
                        box.arrange(Math.round(x), area, baseline, maxDescent, maxLeading,0);
                    else {
                        if(i==last-1 && second) {
                            space = true;
                            x = area.x+area.width-box.totalWidth;
                        }
                        second = true;
                        // Every placed box except the final one gets (int)dif+1 extra width; the
                        // final box, pinned to the right edge, gets none.
                        box.arrange(Math.round(x), area, baseline, maxDescent, maxLeading,space?0:(int)dif+1);
                        x += box.totalWidth+dif;
                    }
                }
                int xx = Math.round(x);
                for(int i=last; i<count; ++i) {
                    RowLayout2 box = (RowLayout2)items.elementAt(i);
                    record = box.arrange(xx, area, baseline, maxDescent, maxLeading,0);
                }
            }
            break;
            default:
                break;
        }
        items.removeAllElements();
        area = null;
        return record;
    }
}
