/*
 * The pane a ScrollPanel's children are placed in. It passes its mouse events to the panel's
 * mouseListener and paints the panel's gradient and image only when SCROLL_MODE is 1, the opposite
 * of ScrollContent.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Graphics;

class ViewportPane extends ShadeableComponent
{

    public ViewportPane(ScrollPanel scrollpanel, Control control)
    {
        super(control);
        scrollPanel = scrollpanel;
        addMouseListener(scrollpanel.mouseListener);
    }

    public void onModeChanged(byte byte0)
    {
        enabled = model.getByte(SCROLL_MODE) == 1;
    }

    public void paintContent(Graphics g)
    {
        Dimension dimension = getSize();
        scrollPanel.paintGradient(g, 0, 0, dimension.width, dimension.height);
        scrollPanel.paintImage(g, 0, 0, dimension.width, dimension.height);
    }

    private final ScrollPanel scrollPanel;
}
