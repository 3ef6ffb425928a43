/*
 * The visible area of a ScrollPanel. It creates the ViewportPane and moves it so its offset
 * follows the scroll bar values. It paints the panel's gradient and image only when SCROLL_MODE is
 * 0.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

class ScrollContent extends ShadeableComponent
{

    ScrollContent(ScrollPanel scrollpanel, Control control)
    {
        super(control);
        scrollPanel = scrollpanel;
        // The viewport is stored in the panel before it is added here, so ScrollPanel.getViewport
        // returns it as soon as construction ends.
        ScrollPanel.setViewport(scrollPanel, new ViewportPane(scrollPanel, control));
        add(ScrollPanel.getViewport(scrollPanel));
    }

    public void update(Graphics g)
    {
    }

    public void validate()
    {
    }

    public void invalidate()
    {
    }

    public void onModeChanged(byte byte0)
    {
        // enabled gates painting in ShadeableComponent.paint. This pane draws in mode 0, while
        // ViewportPane draws in mode 1.
        enabled = model.getByte(SCROLL_MODE) == 0;
    }

    public void onResize(Rectangle rectangle)
    {
        updateScrollPosition(true);
    }

    // moves the viewport according to the scroll bar values
    public void updateScrollPosition(boolean resize)
    {
        int i = model.getInt(VIRTUAL_WIDTH);
        int j = model.getInt(VIRTUAL_HEIGHT);
        double d = 0.0D;
        double d1 = 0.0D;
        // Offset = (virtual size - visible size) / bar maximum * bar value. For example, virtual
        // height 1000, visible 400, maximum 600 and value 300 give 300, so the viewport sits at y
        // = -300. A missing bar leaves that offset at 0.
        if(ScrollPanel.getVerticalBar(scrollPanel) != null)
            d1 = (((double)j - (double)ScrollPanel.getContent(scrollPanel).getSize().height) / (double)ScrollPanel.getVerticalBar(scrollPanel).getMaximum()) * (double)ScrollPanel.getVerticalBar(scrollPanel).getValue();
        if(ScrollPanel.getHorizontalBar(scrollPanel) != null)
            d = (((double)i - (double)ScrollPanel.getContent(scrollPanel).getSize().width) / (double)ScrollPanel.getHorizontalBar(scrollPanel).getMaximum()) * (double)ScrollPanel.getHorizontalBar(scrollPanel).getValue();
        // The viewport is resized to the full virtual size only on resize; a plain scroll just
        // moves it.
        if(resize)
            ScrollPanel.getViewport(scrollPanel).setSize(i, j);
        ScrollPanel.getViewport(scrollPanel).setLocation(-(int)Math.round(d), -(int)Math.round(d1));
    }

    public void paintContent(Graphics g)
    {
        Dimension dimension = getSize();
        scrollPanel.paintGradient(g, 0, 0, dimension.width, dimension.height);
        scrollPanel.paintImage(g, 0, 0, dimension.width, dimension.height);
    }

    private final ScrollPanel scrollPanel;
}
