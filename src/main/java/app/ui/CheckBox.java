/*
 * Draws a small rounded indicator pixel by pixel in system colors, with a centre dot when
 * selected. Selecting it, by mouse press or by a model change, clears SELECTED on the other
 * controls of the same RADIO_GROUP.
 */
package app.ui;

import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;

public class CheckBox extends CheckBox2
{

    public CheckBox(Control control)
    {
        super(control);
    }

    /**
     * (i, j) is the top-left corner. Layers are drawn in order: highlight fill, then an outer and
     * an inner shadow arc along the top-left, then control-colour edges along the bottom-right.
     * The flag adds a 4x4 dot spanning offsets 5 to 8.
     */
    protected void drawCheckBox(Graphics g, int i, int j, boolean flag)
    {
        g.setColor(SystemColor.controlLtHighlight);
        g.fillRect(i + 3, j + 3, 9, 8);
        g.drawLine(i + 3, j + 11, i + 10, j + 11);
        g.drawLine(i + 5, j + 12, i + 8, j + 12);
        g.drawLine(i + 12, j + 5, i + 12, j + 8);
        g.setColor(SystemColor.controlShadow);
        g.drawLine(i + 9, j + 2, i + 10, j + 2);
        g.drawLine(i + 5, j + 1, i + 8, j + 1);
        g.drawLine(i + 3, j + 2, i + 4, j + 2);
        g.drawLine(i + 2, j + 3, i + 2, j + 4);
        g.drawLine(i + 1, j + 5, i + 1, j + 8);
        g.drawLine(i + 2, j + 9, i + 2, j + 10);
        g.setColor(SystemColor.controlDkShadow);
        g.drawLine(i + 9, j + 3, i + 10, j + 3);
        g.drawLine(i + 5, j + 2, i + 8, j + 2);
        g.drawLine(i + 3, j + 3, i + 4, j + 3);
        g.drawLine(i + 3, j + 3, i + 3, j + 4);
        g.drawLine(i + 2, j + 5, i + 2, j + 8);
        g.drawLine(i + 3, j + 9, i + 3, j + 9);
        g.setColor(SystemColor.control);
        g.drawLine(i + 10, j + 4, i + 10, j + 4);
        g.drawLine(i + 11, j + 5, i + 11, j + 8);
        g.drawLine(i + 10, j + 9, i + 10, j + 10);
        g.drawLine(i + 9, j + 10, i + 10, j + 10);
        g.drawLine(i + 5, j + 11, i + 8, j + 11);
        g.drawLine(i + 3, j + 10, i + 4, j + 10);
        if(flag)
        {
            g.setColor(SystemColor.controlDkShadow);
            g.drawLine(i + 6, j + 5, i + 7, j + 5);
            g.drawLine(i + 5, j + 6, i + 8, j + 6);
            g.drawLine(i + 5, j + 7, i + 8, j + 7);
            g.drawLine(i + 6, j + 8, i + 7, j + 8);
        }
    }

    public void setData(Object obj)
    {
        if(obj.equals(SELECTED))
        {
            // The model is refreshed before reading SELECTED.
            model.refresh();
            boolean flag = model.getBoolean(SELECTED);
            model.dispatcher.dispatch(flag ? 13 : 14, null, true);
            if(flag)
            {
                // deselect the other selected elements of the same group
                Control acontrol[] = getHostPanel().finisher.getTargets();
                // Only controls of CONTROL_ID type 12, other than this one, in the same
                // RADIO_GROUP and currently selected are written to. This avoids setting values
                // that are already false.
                for(int i = 0; i < acontrol.length; i++)
                    if(acontrol[i].getId(CONTROL_ID).type == 12 && acontrol[i] != model && acontrol[i].getString(RADIO_GROUP).equals(model.getString(RADIO_GROUP)))
                        if(acontrol[i].getBoolean(SELECTED))
                            acontrol[i].putBoolean(SELECTED, false);
            }
        }
    }

    public void mousePressed(MouseEvent mouseevent)
    {
        // A press only ever selects. Clicking an already selected control changes nothing, so it
        // is cleared only through another member of its group.
        if(!model.getBoolean(SELECTED))
            model.putBoolean(SELECTED, true);
    }
}
