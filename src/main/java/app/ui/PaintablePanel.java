/*
 * A widget whose background fills its full current size in three passes, with the gradient first,
 * then the image over it, and the border drawn last on top.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Graphics;

public class PaintablePanel extends Widget
{

    public PaintablePanel(Control control)
    {
        super(control);
    }

    protected void paintBackground(Graphics g)
    {
        Dimension dimension = getSize();
        paintGradient(g, 0, 0, dimension.width, dimension.height);
        paintImage(g, 0, 0, dimension.width, dimension.height);
        paintBorder(g, dimension.width, dimension.height);
    }
}
