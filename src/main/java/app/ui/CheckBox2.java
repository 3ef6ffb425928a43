/*
 * Draws a checkbox widget and flips the model's SELECTED flag on each mouse press. Painting layers
 * the gradient, the image, the styled text, the 13-pixel box at the padding offsets and the
 * border. setData refreshes the model and dispatches the checked or unchecked event when it
 * receives the SELECTED key.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * class for checkbox controls (variant 2)
 */
public class CheckBox2 extends Widget implements MouseListener {

    public CheckBox2(Control model) {
        super(model);
        addMouseListener(this);
    }

    protected void paintBackground(Graphics g) {
        Dimension dim = getSize();
        paintGradient(g, 0, 0, dim.width, dim.height);
        paintImage(g, 0, 0, dim.width, dim.height);
        model.getLayout(IntConstants.STYLED_TEXT).paint(g);
        final int[] paddings = model.getPaddings();
        // paddings[1] serves as the x offset and paddings[0] as the y offset of the box.
        drawCheckBox(g, paddings[1], paddings[0], model.getBoolean(IntConstants.SELECTED));
        paintBorder(g, dim.width, dim.height);
    }

    /**
     * Each fill is one pixel smaller or inset than the last, so only a one-pixel edge of each
     * earlier color stays visible around a 9-pixel light interior.
     */
    protected void drawCheckBox(Graphics g, int x, int y, boolean sel) {
        g.setColor(SystemColor.controlLtHighlight);
        g.fillRect(x, y, 13, 13);
        g.setColor(SystemColor.controlShadow);
        g.fillRect(x, y, 12, 12);
        g.setColor(SystemColor.control);
        g.fillRect(x+1, y+1, 11, 11);
        g.setColor(SystemColor.controlDkShadow);
        g.fillRect(x+1, y+1, 10, 10);
        g.setColor(SystemColor.controlLtHighlight);
        g.fillRect(x+2, y+2, 9, 9);
        // The mark is two V strokes one pixel apart vertically, from (x+4,y+6) down to (x+6,y+8)
        // and up to (x+10,y+4).
        if (sel) {
            g.setColor(SystemColor.controlDkShadow);
            g.drawLine(x+4, y + 6, x+6, y + 8);
            g.drawLine(x+6, y + 8, x+10, y + 4);
            g.drawLine(x+4, y + 7, x+6, y + 9);
            g.drawLine(x+6, y + 9, x+10, y + 5);
        }
    }

    /**
     * Reacts only to SELECTED. It fires 13 when the box is now checked and 14 when it is
     * unchecked.
     */
    public void setData(Object data) {
        if(data.equals(IntConstants.SELECTED)) {
            model.refresh();
            boolean flag = model.getBoolean(IntConstants.SELECTED);
            model.dispatcher.dispatch(flag ? 13:14, null, true);
        }
    }

    public void mousePressed(MouseEvent me) {
        boolean t = model.getBoolean(IntConstants.SELECTED);
        model.putBoolean(IntConstants.SELECTED, !t);
    }

    public void mouseReleased(MouseEvent me) {
    }

    public void mouseClicked(MouseEvent me) {
    }

    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
    }
}
